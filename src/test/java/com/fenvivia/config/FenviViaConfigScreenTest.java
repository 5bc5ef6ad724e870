/*
 * Exercises the settings screen opened by /fenvivia config: toggles that save and relabel, the
 * link to the controls screen, the sliders and the wheel-scrolled content. openConfig joins a
 * game, runs the command and one tick so the screen is up. widget finds a control by the start of
 * its label, because labels end with the current value.
 */
package com.fenvivia.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvivia.TestGame;
import com.fenvivia.core.FenviViaClient;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FenviViaConfigScreenTest {
	@TempDir
	Path gameDir;

	@Test
	void toggleIsSavedAndRelabelled() throws IOException {
		TestGame game = openConfig();

		// The toggle starts On, and one click both writes false to the file and relabels the
		// button.
		game.type("click Slot overlay: On");

		assertTrue(Files.readString(gameDir.resolve("config/fenvivia.json")).contains("\"showSlotOverlay\": false"));
		assertEquals("Slot overlay: Off", widget(game, "Slot overlay").getMessage().getString());
	}

	@Test
	void controlsGuideOpensTheControlsScreenAndBackReturns() {
		TestGame game = openConfig();
		Screen config = game.client().screen;
		assertTrue(game.type("render").containsAll(List.of(
				"[render] text \"FenviVia\" at 189,14 #FFFFFFFF", "[render] text \"FenviVia Settings\" at 162,28 #FFFFFFFF")));
		// Controls Guide lies below the first view, so the content is scrolled down 20 notches
		// first; widgets out of view can't be clicked.
		game.type("scroll 200,150 -20", "click Controls Guide");

		assertInstanceOf(FenviViaControlsScreen.class, game.client().screen);
		assertTrue(game.type("render").containsAll(List.of("[render] text \"Controls\" at 189,20 #FFFFFFFF",
				"[render] text \"Press H to turn automatic tool switching on or off\" at 53,178 #FFF5F7FA")));
		game.type("click Back");
		// Back returns the very same config screen instance, not a new one.
		assertSame(config, game.client().screen);
	}

	@Test
	void sliderTakesTheWholeValueUnderTheClickClampedToItsTrack() {
		TestGame game = openConfig();
		// Ten notches bring both sliders into view, and the clicks below aim 10 pixels under each
		// slider's top edge.
		game.type("scroll 200,150 -10");
		AbstractWidget threshold = widget(game, "Refill threshold");
		AbstractWidget warning = widget(game, "Tool break warning");
		int thresholdY = threshold.getY() + 10;
		int warningY = warning.getY() + 10;

		// A click at the right edge gives the top value 63, and a click at the left edge, before
		// the track begins, clamps to 0.
		game.type("click " + (threshold.getX() + threshold.getWidth() - 1) + "," + thresholdY);
		assertEquals(63, config().getDefaultRefillThreshold());
		game.type("click " + (threshold.getX() + 1) + "," + thresholdY);
		assertEquals(0, config().getDefaultRefillThreshold());
		// 161/4 is 40 in integer math, so the click lands 44 pixels in. The offsets treat the
		// track as starting 4 pixels in and 161 pixels long, so this is a quarter of the way, read
		// as 25 percent.
		game.type("click " + (warning.getX() + 4 + 161 / 4) + "," + warningY);
		assertEquals(25, config().getToolBreakWarningThresholdPercent());
		assertEquals("Tool break warning: 25%", warning.getMessage().getString());
	}

	@Test
	void wheelScrollsOnlyWithinTheContentAndHidesWhatLeavesTheView() {
		TestGame game = openConfig();
		AbstractWidget overlay = widget(game, "Slot overlay");
		Screen screen = game.client().screen;

		// Scrolling up at the top moves nothing and reports the event as unhandled.
		assertFalse(screen.mouseScrolled(200, 150, 0, 1));
		game.type("scroll 200,150 -1");
		// One notch down moves the content 18 pixels, from the overlay toggle's starting y of 128
		// to 110.
		assertEquals(128 - 18, overlay.getY());
		// A hundred notches overshoot and the content stops at its bottom; one more notch returns
		// false and leaves y unchanged.
		game.type("scroll 200,150 -100");
		int bottom = overlay.getY();
		assertFalse(screen.mouseScrolled(200, 150, 0, -1));
		assertEquals(bottom, overlay.getY());
		// The toggle has scrolled out of view, so it is neither drawn nor clickable, and a click
		// on its old box leaves the setting true.
		assertFalse(overlay.visible || overlay.active);
		game.type("click " + (overlay.getX() + 5) + "," + (overlay.getY() + 5));
		assertTrue(config().isShowSlotOverlay());

		// Re-initialising at 1000 pixels tall lets all the content fit, so the wheel has nothing
		// to move and the swap toggle is active.
		screen.init(game.client(), 427, 1000);
		assertFalse(screen.mouseScrolled(200, 150, 0, -1));
		assertTrue(widget(game, "Swap before tool breaks").active);
	}

	private TestGame openConfig() {
		TestGame game = TestGame.joined(gameDir);
		game.type("/fenvivia config", "tick");
		assertInstanceOf(FenviViaConfigScreen.class, game.client().screen);
		return game;
	}

	private static FenviViaConfig config() {
		return FenviViaClient.getInstance().getConfig();
	}

	private static AbstractWidget widget(TestGame game, String labelStart) {
		return game.client().screen.widgets().stream()
				.filter(widget -> widget.getMessage().getString().startsWith(labelStart))
				.findFirst()
				.orElseThrow();
	}
}
