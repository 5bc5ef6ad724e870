/*
 * Covers the client's welcome on joining and its toggle key, and reads config/fenvivia.json as
 * text to see what each action saved. A second TestGame.start on the same dir reads the file the
 * first start wrote, and that is how persistence across starts is checked.
 */
package com.fenvivia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvivia.TestGame;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FenviViaClientTest {
	@TempDir
	Path gameDir;

	@Test
	void welcomeIsShownOncePerVersion() throws IOException {
		TestGame game = TestGame.start(gameDir);

		List<String> first = game.type("join", "tick", "tick");

		// Of five lines from join and two ticks, the welcome is the second. The version seen is
		// then saved, so neither a rejoin nor a fresh start on the same dir shows the welcome
		// again.
		assertEquals("[chat] Welcome to FenviVia 1.0.0!", first.get(1));
		assertEquals(5, first.size());
		assertTrue(Files.readString(config()).contains("\"lastSeenWelcomeVersion\": \"1.0.0\""));
		assertEquals(List.of("[world] left", "[world] joined minecraft:overworld"), game.type("leave", "join", "tick"));
		assertEquals(List.of("[world] joined minecraft:overworld"), TestGame.start(gameDir).type("join", "tick"));
	}

	@Test
	void noWelcomeWhenTurnedOff() throws IOException {
		TestGame.start(gameDir);
		// The first start writes the default file, and the flag is edited before a second start
		// loads it.
		Files.writeString(config(), Files.readString(config()).replace("\"showWelcomeMessage\": true", "\"showWelcomeMessage\": false"));

		assertEquals(List.of("[world] joined minecraft:overworld"), TestGame.start(gameDir).type("join", "tick"));
	}

	@Test
	void eachToggleKeyPressIsSavedAndTwoInOneTickEndWhereTheyBegan() throws IOException {
		TestGame game = TestGame.joined(gameDir);

		assertEquals(List.of("[actionbar] Auto tool switch: Off"), game.type("key key.keyboard.h press", "tick"));
		assertTrue(Files.readString(config()).contains("\"autoToolSwitch\": false"));
		// Two presses in one tick go Off to On to Off, so the saved value ends false again.
		game.type("key key.keyboard.h press", "key key.keyboard.h press", "tick");
		assertTrue(Files.readString(config()).contains("\"autoToolSwitch\": false"));
	}

	private Path config() {
		return gameDir.resolve("config/fenvivia.json");
	}
}
