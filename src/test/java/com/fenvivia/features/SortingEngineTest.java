/*
 * Checks the sort action on the player inventory and on an open chest, and the refill of ruled
 * slots that happens before a sort. Tests put rules straight into the global slot rules and press
 * the sort button or middle-click. They then tick long enough for the moves to finish before
 * listing the slots.
 */
package com.fenvivia.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvivia.TestGame;
import com.fenvivia.core.FenviViaClient;
import com.fenvivia.inventory.SlotRole;
import com.fenvivia.inventory.SlotRule;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SortingEngineTest {
	@TempDir
	Path gameDir;

	@Test
	void sortButtonLaysOutTheMainInventoryAroundLockedAndRuledSlots() {
		TestGame game = TestGame.joined(gameDir);
		game.type("give p0 dirt 3", "give p9 stone 20", "give p10 bread 10", "give p11 diamond_pickaxe", "give p12 stone 50",
				"give p13 arrow 16", "give p14 bread 60", "give p15 oak_log 5", "give p16 iron_sword", "give p17 apple 3",
				"give p18 bow", "give p20 stone 64", "give p21 torch 7", "give p33 ender_pearl 2");
		// Slot 21 is locked, so its torches must stay; slot 35 is ruled for weapons but not
		// locked.
		rule(21, SlotRole.LOCKED, true);
		rule(35, SlotRole.WEAPON, false);

		// The second shown line is the Sorted message; the first comes from opening the inventory.
		assertEquals(List.of("[actionbar] Sorted"), game.type("open inventory", "click 🧠").subList(1, 2));
		game.type("tick 80");

		// Hotbar slot 0 is untouched. Stone merges 20+50+64 into 64, 64 and 6, bread merges 10+60
		// into 64 and 6, and everything is packed from slot 9 upward. The sword goes to its weapon
		// slot 35, and the torch stays locked in 21.
		assertEquals(List.of("p0: 3 minecraft:dirt", "p9: 3 minecraft:apple", "p10: 64 minecraft:bread", "p11: 6 minecraft:bread",
				"p12: 5 minecraft:oak_log", "p13: 64 minecraft:stone", "p14: 64 minecraft:stone", "p15: 6 minecraft:stone",
				"p16: 1 minecraft:diamond_pickaxe", "p17: 1 minecraft:bow", "p18: 16 minecraft:arrow", "p19: 2 minecraft:ender_pearl",
				"p21: 7 minecraft:torch", "p35: 1 minecraft:iron_sword"), inventory(game));
		// Sorting an inventory that is already sorted shows nothing.
		assertEquals(List.of(), game.type("click 🧠", "tick"));
	}

	@Test
	void middleClickOverAChestSlotSortsTheChestUnderItsOwnRules() {
		TestGame game = TestGame.joined(gameDir);
		// Holding left control while scrolling over chest slot 3 changes that chest slot's setup.
		// The expected layout keeps 30 stone in chest slot 3, apart from the 10 in slot 2.
		game.type("setblock 0 64 0 chest", "look 0 64 0", "open", "give c0 stone 10", "give c1 bread 5", "give c2 stone 30",
				"give c5 apple 2", "give p9 dirt 4", "key key.keyboard.left.control down", "scroll c3 1", "key key.keyboard.left.control up");

		// A middle click over a chest slot sorts the chest, and show prints each chest slot as a
		// [show] cN line.
		game.type("click c2 middle", "tick 40", "show");
		List<String> chest = game.client().shown().stream().filter(line -> line.startsWith("[show] c")).toList();

		assertEquals(List.of("[show] c0: 2 minecraft:apple", "[show] c1: 5 minecraft:bread", "[show] c2: 10 minecraft:stone", "[show] c3: 30 minecraft:stone"), chest);
		// The player's dirt is untouched, so only the chest was sorted.
		assertEquals("4 minecraft:dirt", game.client().player.getInventory().getItem(9).toString());
	}

	@Test
	void ruledEmptySlotIsFilledFromTheMainInventoryBeforeSorting() {
		TestGame game = TestGame.joined(gameDir);
		game.type("give p20 bread 9", "give p25 iron_pickaxe", "give p3 diamond_pickaxe");
		// Hotbar slot 2 is empty but carries a tool rule.
		rule(2, SlotRole.TOOL, false);

		game.type("open inventory", "click 🧠", "tick 20");

		// The slot is filled with the iron pickaxe from main slot 25, the diamond pickaxe stays in
		// hotbar slot 3, and the bread is packed down to slot 9.
		assertEquals("1 minecraft:iron_pickaxe", game.client().player.getInventory().getItem(2).toString());
		assertEquals("1 minecraft:diamond_pickaxe", game.client().player.getInventory().getItem(3).toString());
		assertEquals("9 minecraft:bread", game.client().player.getInventory().getItem(9).toString());
	}

	private static void rule(int slot, SlotRole role, boolean locked) {
		SlotRule rule = new SlotRule();
		rule.setRole(role);
		rule.setLocked(locked);
		Map<Integer, SlotRule> rules = FenviViaClient.getInstance().getConfig().getSlotRules();
		rules.put(slot, rule);
	}

	private static List<String> inventory(TestGame game) {
		var inventory = game.client().player.getInventory();
		return java.util.stream.IntStream.range(0, 36)
				.filter(slot -> !inventory.getItem(slot).isEmpty())
				.mapToObj(slot -> "p" + slot + ": " + inventory.getItem(slot))
				.toList();
	}
}
