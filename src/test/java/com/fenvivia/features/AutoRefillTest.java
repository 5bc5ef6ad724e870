/*
 * Checks automatic refill of ruled inventory slots from other stacks in the player's inventory.
 * Each test joins a game, fills slots with give lines and puts SlotRule entries straight into the
 * live config's slot rules, then runs ticks for refill to act. Hotbar slots are refilled with no
 * screen open, while main inventory slots wait until one is open.
 */
package com.fenvivia.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvivia.TestGame;
import com.fenvivia.config.FenviViaConfig;
import com.fenvivia.core.FenviViaClient;
import com.fenvivia.inventory.SlotRole;
import com.fenvivia.inventory.SlotRule;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutoRefillTest {
	@TempDir
	Path gameDir;

	@Test
	void hotbarSlotIsToppedUpAtItsThresholdAndRefilledWhenEmptyWithNoScreenOpen() {
		TestGame game = TestGame.joined(gameDir);
		// With a threshold of 4, slot 0 holding 5 bread is left alone until it drops to 4.
		config().setDefaultRefillThreshold(4);
		game.type("give p0 bread 5", "give p20 bread 30", "give p21 bread 40");
		refillRule(0, SlotRole.SPECIFIC_ITEM, "minecraft:bread");

		assertEquals(List.of(), game.type("tick 3"));
		// At 4 the slot is topped up with the 30-bread stack, giving 34. Messages number slots
		// from 1, so slot 0 shows as slot 1.
		assertEquals(List.of("[actionbar] Refilled slot 1 with Bread"), game.type("give p0 bread 4", "tick 3"));
		assertEquals("34 minecraft:bread", inventory(game).getItem(0).toString());
		// Once emptied, the slot takes the whole remaining 40-bread stack.
		game.type("give p0 air", "tick 3");
		assertEquals("40 minecraft:bread", inventory(game).getItem(0).toString());
	}

	@Test
	void mainInventorySlotsWaitForAScreenAndAWrongItemIsMovedOut() {
		TestGame game = TestGame.joined(gameDir);
		game.type("give p9 apple 2", "give p20 apple 10", "give p1 stone 3");
		refillRule(9, SlotRole.FOOD, null);
		refillRule(1, SlotRole.TOOL, null);
		// Slot 9 is in the main inventory, so it stays empty while no screen is open.
		game.type("give p9 air", "tick 3");
		assertTrue(inventory(game).getItem(9).isEmpty());

		List<String> shown = game.type("open inventory", "tick 8");

		// Opening the inventory lets both rules act. Slot 9 takes the 10 apples from slot 20, and
		// the stone, which doesn't suit the tool rule on slot 1, is moved to slot 10.
		assertEquals(List.of("[screen] Crafting", "[actionbar] Refilled slot 10 with Apple", "[actionbar] Moved Stone from slot 2 to slot 11"), shown);
		assertEquals("10 minecraft:apple", inventory(game).getItem(9).toString());
		assertEquals("3 minecraft:stone", inventory(game).getItem(10).toString());
	}

	@Test
	void refillTakesAnUnruledSourceWithTheStrongestMatchAndTheSmallestStack() {
		TestGame game = TestGame.joined(gameDir);
		game.type("give p0 bread 1", "give p9 bread 2", "give p10 apple 1", "give p11 bread 20", "give p12 bread 5");
		refillRule(0, SlotRole.FOOD, null);
		// Slot 9 has a rule of its own, so its 2 bread are not used as a source, even though that
		// is the smallest bread stack.
		rule(9, SlotRole.FOOD);
		game.type("tick");
		game.type("give p0 air", "tick 3");

		// Bread beats the single apple, and the 5-stack beats the 20-stack, so the slot gets
		// exactly 5.
		assertEquals("5 minecraft:bread", inventory(game).getItem(0).toString());
		assertEquals("2 minecraft:bread", inventory(game).getItem(9).toString());
	}

	@Test
	void thresholdIsCappedBelowAFullStack() {
		TestGame game = TestGame.joined(gameDir);
		game.type("give p0 ender_pearl 16", "give p20 ender_pearl 1");
		// A target of 100 is capped below the 16-pearl stack size. A full 16 is left untouched,
		// and 15 is topped up to 16 with the one spare pearl.
		refillRule(0, SlotRole.SPECIFIC_ITEM, "minecraft:ender_pearl").setTargetCount(100);

		game.type("tick 3");
		assertEquals(16, inventory(game).getItem(0).getCount());
		game.type("give p0 ender_pearl 15", "tick 3");
		assertEquals(16, inventory(game).getItem(0).getCount());
	}

	@Test
	void emptiedRefillSlotLosesItsRuleWhenThatIsOnExceptForTools() {
		TestGame game = TestGame.joined(gameDir);
		// All three ruled slots are empty, and a single tick applies the clearing.
		config().setClearEmptyRefillSlots(true);
		refillRule(3, SlotRole.UTILITY, null);
		refillRule(4, SlotRole.FOOD, null);
		refillRule(5, SlotRole.TOOL, null);
		rule(4).setLocked(true);

		game.type("tick");

		// The unlocked utility rule is dropped outright, the locked food rule stays but loses
		// refill, and the tool rule keeps refill.
		assertNull(rule(3));
		assertEquals(SlotRole.FOOD, rule(4).getRole());
		assertEquals(false, rule(4).isAutoRefill());
		assertTrue(rule(5).isAutoRefill());
	}

	private static SlotRule refillRule(int slot, SlotRole role, String item) {
		SlotRule rule = rule(slot, role);
		rule.setPreferredItemId(item);
		rule.setAutoRefill(true);
		return rule;
	}

	private static SlotRule rule(int slot, SlotRole role) {
		SlotRule rule = new SlotRule();
		rule.setRole(role);
		config().getSlotRules().put(slot, rule);
		return rule;
	}

	private static SlotRule rule(int slot) {
		return config().getSlotRules().get(slot);
	}

	private static FenviViaConfig config() {
		return FenviViaClient.getInstance().getConfig();
	}

	private static Inventory inventory(TestGame game) {
		return game.client().player.getInventory();
	}
}
