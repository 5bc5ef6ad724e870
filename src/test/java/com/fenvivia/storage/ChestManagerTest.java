/*
 * Tests how ChestManager merges the profiles of two chest halves into one, its lock and refill
 * toggles on chest slots, and the keys ChestLocator builds for single, double and ender chests
 * from an opened screen.
 */
package com.fenvivia.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvivia.TestGame;
import com.fenvivia.config.ConfigManager;
import com.fenvivia.config.FenviViaConfig;
import com.fenvivia.inventory.SlotRole;

import java.nio.file.Path;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChestManagerTest {
	private static final String WORLD = "minecraft:overworld";

	@TempDir
	Path gameDir;

	@Test
	void profilesUnderEitherHalfAreMergedIntoTheDoubleChestKeyWithTheOpenedHalfWinning() {
		FabricLoader.getInstance().setGameDir(gameDir);
		FenviViaConfig config = new FenviViaConfig();
		ChestManager chests = new ChestManager(new ConfigManager(), config);
		chests.assignRoleVariant(WORLD, 200L, 1, SlotRole.FOOD, null);
		chests.assignRoleVariant(WORLD, 100L, 1, SlotRole.BLOCK, null);
		chests.assignRoleVariant(WORLD, 100L, 2, SlotRole.TOOL, null);
		chests.assignRole(WORLD, 100L, ChestRole.DUMP);

		// The target's key is block 50, and the two positions after it are 200 and 100, where the
		// earlier rules were stored.
		ChestLocator.ChestTarget opened = new ChestLocator.ChestTarget(ChestLocator.StorageKind.BLOCK, ChestLocator.key(WORLD, 50L), WORLD, 50L, 200L, 100L);
		ChestProfile merged = chests.getProfile(opened);

		// Fetching the profile folds both old profiles into the key for 50 and removes their own
		// entries from the config.
		assertEquals(Set.of(ChestLocator.key(WORLD, 50L)), config.getChestProfiles().keySet());
		// Slot 1 was set under both positions and the value from 200 wins; slot 2 and the DUMP
		// role exist only under 100 and are carried over.
		assertEquals(SlotRole.FOOD, merged.getSlotRules().get(1).getRole());
		assertEquals(SlotRole.TOOL, merged.getSlotRules().get(2).getRole());
		assertEquals(ChestRole.DUMP, merged.getRole());
		assertEquals(50L, merged.getBlockPos());
	}

	@Test
	void chestLockAndRefillTogglesFollowTheSlotContents() {
		FabricLoader.getInstance().setGameDir(gameDir);
		ChestManager chests = new ChestManager(new ConfigManager(), new FenviViaConfig());
		ChestLocator.ChestTarget chest = new ChestLocator.ChestTarget(ChestLocator.StorageKind.BLOCK, ChestLocator.key(WORLD, 7L), WORLD, 7L, 7L, null);
		ItemStack bread = new ItemStack(BuiltInRegistries.ITEM.getValue("bread").orElseThrow());

		// Refill on an empty chest slot with no rule gives false and stores nothing; with bread it
		// makes a SPECIFIC_ITEM rule bound to minecraft:bread.
		assertFalse(chests.toggleAutoRefill(chest, 0, ItemStack.EMPTY));
		assertNull(chests.getSlotRule(chest, 0));
		assertTrue(chests.toggleAutoRefill(chest, 0, bread));
		assertEquals("minecraft:bread", chests.getSlotRule(chest, 0).getRefillItemId());
		assertEquals(SlotRole.SPECIFIC_ITEM, chests.getSlotRule(chest, 0).getRole());

		assertTrue(chests.toggleLocked(chest, 1, ItemStack.EMPTY));
		assertFalse(chests.toggleLocked(chest, 1, ItemStack.EMPTY));
		assertNull(chests.getSlotRule(chest, 1));
	}

	@Test
	void locatorKeysSingleDoubleAndEnderChests() {
		TestGame game = TestGame.joined(gameDir);
		game.type("setblock 5 64 0 chest", "setblock 0 64 0 chest facing=north type=left", "setblock 1 64 0 chest facing=north type=right",
				"setblock 3 64 0 chest facing=north type=left", "setblock 7 64 0 ender_chest");

		// The expected keys pack x shifted left by 38 bits with y in the low bits, so 5 64 0 gives
		// 5<<38|64 and 0 64 0 gives 64.
		assertEquals(WORLD + "@" + (5L << 38 | 64), target(game, "5 64 0").profileKey());
		ChestLocator.ChestTarget right = target(game, "1 64 0");
		// Both halves of the double chest use the key of the half at 0 64 0, and the right half
		// links to it; the lone left-type chest at 3 64 0 has no link.
		assertEquals(WORLD + "@64", right.profileKey());
		assertEquals(64L, right.linkedBlockPos());
		assertEquals(WORLD + "@64", target(game, "0 64 0").profileKey());
		assertNull(target(game, "3 64 0").linkedBlockPos());
		assertEquals("ender@00000000-0000-0000-0000-000000000001", target(game, "7 64 0").profileKey());
	}

	private static ChestLocator.ChestTarget target(TestGame game, String position) {
		// The target is captured from the open chest screen and resolved before the screen is
		// closed.
		game.type("look " + position, "open");
		ChestLocator locator = new ChestLocator();
		locator.captureScreenTarget(game.client(), game.client().screen);
		ChestLocator.ChestTarget target = locator.resolveCurrentTarget(game.client());
		game.type("close");
		return target;
	}
}
