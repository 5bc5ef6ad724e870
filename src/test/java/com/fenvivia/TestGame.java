package com.fenvivia;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/**
 * Starts the stand-in game on a game dir, as the README's start does, and types lines into it.
 */
public final class TestGame {
	private final Main game;
	/**
	 * Size of the client's shown log when the last type call began; shownSinceMark slices from
	 * here.
	 */
	private int mark;

	private TestGame(Main game) {
		this.game = game;
	}

	public static TestGame start(Path gameDir) {
		return start(gameDir, false);
	}

	public static TestGame start(Path gameDir, boolean modMenu) {
		return new TestGame(Main.start(gameDir, modMenu, false));
	}

	/** Joins a world and lets the first tick (the welcome) pass. */
	public static TestGame joined(Path gameDir) {
		TestGame game = start(gameDir);
		// One tick after joining lets the welcome pass, so tests that mark afterwards do not see
		// it.
		game.type("join", "tick");
		return game;
	}

	/** Types the lines and returns what the game showed for them. */
	public List<String> type(String... lines) {
		// The mark is taken before any line runs, so the result holds only output from these
		// lines.
		mark = game.client().shown().size();
		for (String line : lines) {
			game.run(line);
		}
		return shownSinceMark();
	}

	public List<String> shownSinceMark() {
		List<String> shown = game.client().shown();
		// Lines starting with "> " are left out of the result. The copy keeps the returned list
		// fixed while the log keeps growing.
		return List.copyOf(shown.subList(mark, shown.size())).stream().filter(line -> !line.startsWith("> ")).toList();
	}

	public Minecraft client() {
		return game.client();
	}
}
