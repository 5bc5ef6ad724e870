/*
 * Checks that AutomationNotifier skips a repeated action-bar line for ten ticks and shows nothing
 * while feedback is off.
 */
package com.fenvivia.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenvivia.TestGame;
import com.fenvivia.config.FenviViaConfig;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutomationNotifierTest {
	@TempDir
	Path gameDir;

	@Test
	void identicalLineWithinTenTicksIsNotRepeated() {
		TestGame game = TestGame.joined(gameDir);
		FenviViaConfig config = new FenviViaConfig();
		AutomationNotifier notifier = new AutomationNotifier(config);

		notifier.showSort(game.client());
		notifier.showSort(game.client());
		game.type("tick 9");
		notifier.showSort(game.client());
		game.type("tick");
		notifier.showSort(game.client());
		config.setShowAutomationFeedback(false);
		notifier.showSort(game.client());

		// Calls come at ticks 0, 0, 9, 10 and 10: the second and third are skipped, the fourth
		// shows again, and the fifth runs with feedback off, giving 2 lines.
		assertEquals(2, game.client().shown().stream().filter(line -> line.equals("[actionbar] Sorted")).count());
		assertEquals(List.of(), game.type("tick 20"));
	}
}
