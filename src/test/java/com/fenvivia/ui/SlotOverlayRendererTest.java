/*
 * Checks what the overlay draws for ruled inventory slots: a fill, an outline and letter badges, a
 * tooltip only while the modifier is held, and an on/off button whose state is saved. The rule
 * helper writes straight into the client's live config.
 */
package com.fenvivia.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvivia.TestGame;
import com.fenvivia.config.FenviViaConfig;
import com.fenvivia.core.FenviViaClient;
import com.fenvivia.inventory.SlotRole;
import com.fenvivia.inventory.SlotRule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SlotOverlayRendererTest {
	@TempDir
	Path gameDir;

	@Test
	void ruledSlotsGetFillOutlineAndBadgesAndTheModifierShowsTheTooltip() {
		TestGame game = TestGame.joined(gameDir);
		rule(9, SlotRole.FOOD, null, false, false);
		game.type("open inventory", "hover p9");

		List<String> plain = game.type("render");
		assertTrue(plain.contains("[render] fill 133,121 to 149,137 #3A4FB36C"));
		assertTrue(plain.contains("[render] outline 132,120 18x18 #FFF3E39A"));
		// Neighbouring slots sit 18 pixels apart, so the first badges of slots 9, 10 and 11 fall
		// at x = 135, 153 and 171.
		assertTrue(plain.contains("[render] text \"F\" at 135,121 #FFF5F7FA"));
		assertTrue(plain.stream().noneMatch(line -> line.startsWith("[tooltip]")));

		List<String> held = game.type("key key.keyboard.left.control down", "render");
		assertTrue(held.containsAll(List.of("[tooltip] Slot 10", "[tooltip] Tag: Food")));
	}

	@Test
	void badgeAndColourFollowVariantThenLockThenRole() {
		TestGame game = TestGame.joined(gameDir);
		rule(9, SlotRole.TOOL, "pickaxe", true, false);
		rule(10, SlotRole.FOOD, null, true, false);
		rule(11, SlotRole.UTILITY, null, false, true);
		game.type("open inventory");

		List<String> drawn = game.type("render");

		// Slot 9 is a locked pickaxe tool and shows P, so the variant letter beats L; slot 10,
		// locked food, shows L instead of F.
		assertTrue(drawn.contains("[render] text \"P\" at 135,121 #FFF5F7FA"));
		assertTrue(drawn.contains("[render] fill 133,121 to 149,137 #4542444A"));
		assertTrue(drawn.contains("[render] text \"L\" at 153,121 #FFF5F7FA"));
		assertTrue(drawn.contains("[render] fill 169,121 to 185,137 #3A20B7A8"));
		assertTrue(drawn.contains("[render] text \"U\" at 171,121 #FFF5F7FA"));
		// An auto-refilled slot gets a second badge, R, 9 pixels right of its role letter.
		assertTrue(drawn.contains("[render] text \"R\" at 180,121 #FFF5F7FA"));
	}

	@Test
	void overlayButtonTurnsTheOverlayOffAndOnAndSavesIt() throws IOException {
		TestGame game = TestGame.joined(gameDir);
		rule(9, SlotRole.FOOD, null, false, false);
		game.type("open inventory");

		// The button is clicked by its label, which reads O while the overlay is on and - while it
		// is off.
		assertEquals(List.of("[actionbar] Slot overlay: Off"), game.type("click O"));
		assertTrue(Files.readString(gameDir.resolve("config/fenvivia.json")).contains("\"showSlotOverlay\": false"));
		assertFalse(game.type("render").contains("[render] fill 133,121 to 149,137 #3A4FB36C"));
		game.type("click -");
		assertTrue(game.type("render").contains("[render] fill 133,121 to 149,137 #3A4FB36C"));
	}

	private static void rule(int slot, SlotRole role, String variant, boolean locked, boolean autoRefill) {
		SlotRule rule = new SlotRule();
		rule.setRole(role);
		rule.setRoleVariantId(variant);
		rule.setLocked(locked);
		rule.setAutoRefill(autoRefill);
		config().getSlotRules().put(slot, rule);
	}

	private static FenviViaConfig config() {
		return FenviViaClient.getInstance().getConfig();
	}
}
