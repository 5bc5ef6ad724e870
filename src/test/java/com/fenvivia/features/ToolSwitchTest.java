/*
 * Checks automatic selection of the best hotbar tool while mining or fighting, and the return to
 * the earlier slot afterwards. hotbar() puts a sword, shovel, stone, iron pickaxe and diamond
 * pickaxe in slots 0 to 4, with stone and dirt blocks to look at. Each switch shows as a
 * carried-item packet line.
 */
package com.fenvivia.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvivia.TestGame;
import com.fenvivia.config.FenviViaConfig;
import com.fenvivia.core.FenviViaClient;
import com.fenvivia.inventory.SlotRole;
import com.fenvivia.inventory.SlotRule;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolSwitchTest {
	@TempDir
	Path gameDir;

	@Test
	void miningSelectsTheBestHotbarToolAndSwitchesBackAfterwards() {
		TestGame game = hotbar();

		// Mining stone picks the diamond pickaxe in slot 4 over the iron one.
		assertEquals(List.of("[packet] set carried item 4", "[actionbar] Switched to Diamond Pickaxe for Stone"),
				game.type("look 0 64 0", "key key.mouse.left down", "tick"));
		// Looking away restores slot 0, the slot held before the switch.
		assertEquals(List.of("[packet] set carried item 0"), game.type("look none", "tick"));
		assertEquals(List.of("[packet] set carried item 1", "[actionbar] Switched to Iron Shovel for Dirt"), game.type("look 1 64 0", "tick"));
		// Looking elsewhere, releasing the button and pressing H turns switching off, so mining
		// stone again sends no packet.
		game.type("look 5 64 5", "tick", "key key.mouse.left up", "key key.keyboard.h press", "tick");
		assertEquals(List.of(), game.type("look 0 64 0", "key key.mouse.left down", "tick"));
	}

	@Test
	void restoreGoesToTheFirstSlotAfterChainedSwitchesAndNotAfterAManualChange() {
		TestGame game = hotbar();
		game.type("look 0 64 0", "key key.mouse.left down", "tick", "look 1 64 0", "tick");
		// After switching to slot 4 for stone and then to slot 1 for dirt, looking away returns to
		// slot 0, not to slot 4.
		assertEquals(List.of("[packet] set carried item 0"), game.type("look none", "tick"));

		game.type("look 0 64 0", "tick", "select 2");
		// Choosing slot 2 by hand cancels the restore, so nothing is sent and slot 2 stays
		// selected.
		assertEquals(List.of(), game.type("look none", "tick"));
		assertEquals(2, game.client().player.getInventory().getSelectedSlot());
	}

	@Test
	void silkTouchPickaxeWinsOnAnEnderChestOnlyWhileThatIsOn() {
		TestGame game = hotbar();
		game.type("give p5 iron_pickaxe silk_touch", "setblock 2 64 0 ender_chest", "look 2 64 0", "key key.mouse.left down");

		// With the preference on, the silk touch pickaxe in slot 5 wins on the ender chest; with
		// it off, the diamond pickaxe in slot 4 does.
		assertEquals("[packet] set carried item 5", game.type("tick").getFirst());
		config().setPreferSilkTouchPickaxeForEnderChest(false);
		assertEquals("[packet] set carried item 4", game.type("tick").getFirst());
	}

	@Test
	void toolAtTheBreakThresholdWarnsAndIsPassedOver() {
		TestGame game = TestGame.joined(gameDir);
		// An iron pickaxe has 250 durability. Damage 224 leaves 26, above 10 percent, and damage
		// 225 leaves 25, exactly the default 10 percent threshold.
		game.type("give p0 iron_pickaxe damage=224", "give p1 iron_pickaxe damage=225", "give p2 wooden_pickaxe", "setblock 0 64 0 stone",
				"look 0 64 0", "key key.mouse.left down");

		// Slot 0 is selected and above the threshold, so nothing changes.
		assertEquals(List.of(), game.type("tick"));
		List<String> shown = game.type("select 1", "tick");
		// Selecting slot 1 raises the toast and moves back to slot 0, not to the wooden pickaxe.
		assertEquals("[toast] Tool about to break: Iron Pickaxe has 10% durability or less left", shown.get(1));
		assertEquals("[packet] set carried item 0", shown.get(2));
	}

	@Test
	void combatPrefersTheWeaponSlotWhenHurtAndMeleeWhenAttacking() {
		TestGame game = TestGame.joined(gameDir);
		config().setAutoCombatWeaponSwitch(true);
		game.type("give p0 stone 5", "give p1 bow", "give p2 iron_sword");
		SlotRule weapon = new SlotRule();
		weapon.setRole(SlotRole.WEAPON);
		config().getSlotRules().put(1, weapon);

		// When hurt, the client selects the bow in slot 1, the slot ruled as weapon.
		assertEquals(List.of("[world] the player is hurt", "[packet] set carried item 1"), game.type("hurt", "tick"));
		// Attacking a looked-at entity picks the sword in slot 2 for melee.
		assertEquals(List.of("[packet] set carried item 2"), game.type("look entity", "key key.mouse.left down", "tick"));
	}

	@Test
	void betterToolIsSwappedInFromTheMainInventoryWhenThatIsOn() {
		TestGame game = TestGame.joined(gameDir);
		config().setSwapInventoryToolsIntoHotbar(true);
		game.type("give p0 stone 5", "give p20 diamond_pickaxe", "setblock 0 64 0 stone", "look 0 64 0", "key key.mouse.left down");

		// The diamond pickaxe is swapped into the selected slot 0 and the stone goes to slot 20,
		// so no carried-item packet appears.
		assertEquals(List.of("[actionbar] Switched to Diamond Pickaxe for Stone"), game.type("tick 4"));
		assertEquals("1 minecraft:diamond_pickaxe", game.client().player.getInventory().getItem(0).toString());
		assertTrue(game.client().player.getInventory().getItem(20).toString().endsWith("stone"));
	}

	private TestGame hotbar() {
		TestGame game = TestGame.joined(gameDir);
		game.type("give p0 iron_sword", "give p1 iron_shovel", "give p2 stone 10", "give p3 iron_pickaxe", "give p4 diamond_pickaxe",
				"setblock 0 64 0 stone", "setblock 1 64 0 dirt");
		return game;
	}

	private static FenviViaConfig config() {
		return FenviViaClient.getInstance().getConfig();
	}
}
