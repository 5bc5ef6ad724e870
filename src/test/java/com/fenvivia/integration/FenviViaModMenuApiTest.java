/*
 * Checks that the Mod Menu entry opens the config screen over the current screen and that Done
 * returns to it.
 */
package com.fenvivia.integration;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.fenvivia.TestGame;
import com.fenvivia.config.FenviViaConfigScreen;

import java.nio.file.Path;

import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FenviViaModMenuApiTest {
	@TempDir
	Path gameDir;

	@Test
	void modMenuEntryOpensTheConfigScreenOverTheScreenItIsGiven() {
		TestGame game = TestGame.joined(gameDir);
		game.type("open inventory");
		Screen inventory = game.client().screen;

		game.type("modmenu");
		assertInstanceOf(FenviViaConfigScreen.class, game.client().screen);
		game.type("click Done");
		// assertSame requires the same inventory screen instance, not a newly built one.
		assertSame(inventory, game.client().screen);
	}
}
