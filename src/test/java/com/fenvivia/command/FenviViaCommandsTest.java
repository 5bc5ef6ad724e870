/*
 * Drives the /fenvivia command in a joined game and checks the chat lines each subcommand prints.
 * Each test types into a fresh game on its own temp dir and compares only the lines shown since
 * that typing, so the join and welcome output never reach the assertions.
 */
package com.fenvivia.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvivia.TestGame;
import com.fenvivia.config.FenviViaConfigScreen;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FenviViaCommandsTest {
	@TempDir
	Path gameDir;

	@Test
	void controlsSubcommandPrintsItsLinesWithTheBoundKeys() {
		List<String> shown = TestGame.joined(gameDir).type("/fenvivia controls");

		// Ten lines in all, and the key names in them come from the current bindings, so rebinding
		// a control changes these expected strings.
		assertEquals(10, shown.size());
		assertTrue(shown.contains("[chat] Hold Left Control and right-click a slot to open its tag menu."));
		assertTrue(shown.contains("[chat] Press Middle Button in an inventory or chest screen to sort it."));
		assertTrue(shown.contains("[chat] Press H to turn automatic tool switching on or off."));
		// No line may still carry a raw translation key or an unfilled %s placeholder.
		assertTrue(shown.stream().noneMatch(line -> line.contains("fenvivia.") || line.contains("%s")));
	}

	@Test
	void unknownSubcommandGetsTheGameErrorLine() {
		List<String> shown = TestGame.joined(gameDir).type("/fenvivia stats");

		// The command parser rejects an unknown subcommand itself and gives the game's two-line
		// error, with the marker placed after the bad word.
		assertEquals(List.of("[chat] Incorrect argument for command", "[chat] fenvivia stats<--[HERE]"), shown);
	}

	@Test
	void statusFollowsChangedSettings() {
		TestGame game = TestGame.joined(gameDir);
		// One press of H and a tick turn automatic tool switching from its default On to Off
		// before status is asked for.
		game.type("key key.keyboard.h press", "tick");

		List<String> shown = game.type("/fenvivia status");

		assertTrue(shown.contains("[chat] Auto tool switch: Off"));
		assertTrue(shown.contains("[chat] Tool break warning: 10% durability left"));
		assertTrue(shown.contains("[chat] Tool switch toggle key: H"));
	}

	@Test
	void configWithoutModMenuGivesTheLinkAndOpensAfterChatClosed() {
		TestGame game = TestGame.joined(gameDir);

		List<String> shown = game.type("/fenvivia config");

		assertTrue(shown.getFirst().endsWith("<https://modrinth.com/mod/modmenu>"));
		// The command does not open the screen while it runs; the next tick opens it, and Done
		// closes it back to no screen.
		assertNull(game.client().screen);
		game.type("tick");
		assertInstanceOf(FenviViaConfigScreen.class, game.client().screen);
		game.type("click Done");
		assertNull(game.client().screen);
	}

	@Test
	void configWithModMenuOnlySaysTheScreenOpened() {
		// The second argument turns on the mod-menu flag for this start, which cuts the reply down
		// to a single line.
		TestGame game = TestGame.start(gameDir, true);
		game.type("join", "tick");

		List<String> shown = game.type("/fenvivia config");

		assertEquals(1, shown.size());
		assertFalse(shown.getFirst().contains("Mod Menu"));
	}
}
