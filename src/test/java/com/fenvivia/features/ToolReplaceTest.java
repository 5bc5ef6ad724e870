/*
 * Checks that a ruled tool slot left empty is refilled from the main inventory once a screen is
 * open. The replacement is the same item with the most durability left, chosen ahead of a
 * different tier.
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

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolReplaceTest {
	@TempDir
	Path gameDir;

	@Test
	void brokenToolIsReplacedBySameItemWithMostDurabilityBeforeAnotherTier() {
		TestGame game = TestGame.joined(gameDir);
		game.type("give p1 iron_pickaxe", "give p20 diamond_pickaxe", "give p21 iron_pickaxe damage=100", "give p22 iron_pickaxe damage=10");
		SlotRule rule = new SlotRule();
		rule.setRole(SlotRole.TOOL);
		FenviViaClient.getInstance().getConfig().getSlotRules().put(1, rule);
		// With no screen open, the emptied slot stays empty.
		game.type("tick", "give p1 air", "tick 3");
		assertTrue(game.client().player.getInventory().getItem(1).isEmpty());

		List<String> shown = game.type("open inventory", "tick 3");

		assertEquals(List.of("[screen] Crafting", "[actionbar] Replaced the tool in slot 2 with Iron Pickaxe"), shown);
		// The damage-10 iron pickaxe wins over the damage-100 one and over the diamond pickaxe: a
		// maximum of 250 minus 10 leaves 240.
		assertEquals(240, game.client().player.getInventory().getItem(1).getMaxDamage() - game.client().player.getInventory().getItem(1).getDamageValue());
	}
}
