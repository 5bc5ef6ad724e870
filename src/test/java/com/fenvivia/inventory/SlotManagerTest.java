/*
 * Exercises SlotManager's lock and refill toggles and role changes on a fresh config for each
 * test, checking which rule fields each call sets or clears. The last test checks that REFILLABLE
 * rules in an existing config file are rewritten when the game starts.
 */
package com.fenvivia.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvivia.TestGame;
import com.fenvivia.config.ConfigManager;
import com.fenvivia.config.FenviViaConfig;
import com.fenvivia.core.FenviViaClient;
import com.fenvivia.storage.ChestProfile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SlotManagerTest {
	@TempDir
	Path gameDir;

	private SlotManager slots;

	@BeforeEach
	void setUp() {
		// The game dir points at the temp folder, so anything the manager saves lands there.
		FabricLoader.getInstance().setGameDir(gameDir);
		slots = new SlotManager(new ConfigManager(), new FenviViaConfig());
	}

	@Test
	void lockOnAnEmptySlotIsALockedRuleThatUnlockingRemoves() {
		assertTrue(slots.toggleLocked(3, ItemStack.EMPTY));
		assertEquals(SlotRole.LOCKED, slots.getRule(3).getRole());
		assertNull(slots.getRule(3).getLockedItemId());
		// Unlocking a rule that existed only for the lock removes the rule entirely.
		assertFalse(slots.toggleLocked(3, ItemStack.EMPTY));
		assertNull(slots.getRule(3));
	}

	@Test
	void lockOnARuledFilledSlotRemembersTheItemAndUnlockKeepsTheRole() {
		slots.assignRole(3, SlotRole.FOOD);
		assertTrue(slots.toggleLocked(3, stack("bread")));
		assertEquals("minecraft:bread", slots.getRule(3).getLockedItemId());
		// When the rule had a role of its own, unlocking keeps the role and forgets only the
		// locked item.
		assertFalse(slots.toggleLocked(3, stack("bread")));
		assertEquals(SlotRole.FOOD, slots.getRule(3).getRole());
		assertNull(slots.getRule(3).getLockedItemId());
	}

	@Test
	void autoRefillNeedsAnItemOrARuleAndBindsTheItem() {
		// An empty slot with no rule gives false and no rule, since there is no item to bind.
		assertFalse(slots.toggleAutoRefill(4, ItemStack.EMPTY));
		assertNull(slots.getRule(4));

		assertTrue(slots.toggleAutoRefill(4, stack("bread")));
		SlotRule rule = slots.getRule(4);
		assertEquals(SlotRole.SPECIFIC_ITEM, rule.getRole());
		assertEquals("minecraft:bread", rule.getPreferredItemId());
		// The signature is the item id, a pipe, then the stack's component text.
		assertEquals("minecraft:bread|" + stack("bread").getComponents(), rule.getRefillItemSignature());

		assertFalse(slots.toggleAutoRefill(4, stack("bread")));
		assertNull(rule.getRefillItemSignature());
		// Turning refill off drops the signature but keeps the refill item id.
		assertEquals("minecraft:bread", rule.getRefillItemId());

		slots.toggleLocked(5, ItemStack.EMPTY);
		// An empty stack gives false even though slot 5 has a locked rule; the apple then replaces
		// the LOCKED role with SPECIFIC_ITEM and clears the lock.
		assertFalse(slots.toggleAutoRefill(5, ItemStack.EMPTY));
		assertTrue(slots.toggleAutoRefill(5, stack("apple")));
		assertFalse(slots.getRule(5).isLocked());
		assertEquals(SlotRole.SPECIFIC_ITEM, slots.getRule(5).getRole());
	}

	@Test
	void roleChangesClearStaleFields() {
		slots.bindSpecificItem(6, "minecraft:bread");
		slots.assignRoleVariant(6, SlotRole.TOOL, "pickaxe");
		assertNull(slots.getRule(6).getPreferredItemId());
		assertEquals("pickaxe", slots.getRule(6).getRoleVariantId());

		// The variant is dropped when the new role is FOOD; LOCKED as a role sets the lock flag,
		// and switching to BLOCK clears it.
		slots.assignRoleVariant(6, SlotRole.FOOD, "pickaxe");
		assertNull(slots.getRule(6).getRoleVariantId());

		slots.assignRole(6, SlotRole.LOCKED);
		assertTrue(slots.getRule(6).isLocked());
		slots.assignRole(6, SlotRole.BLOCK);
		assertFalse(slots.getRule(6).isLocked());
	}

	@Test
	void legacyRefillableRulesAreMigratedWhenTheConfigLoads() throws IOException {
		Path file = gameDir.resolve("config/fenvivia.json");
		Files.createDirectories(file.getParent());
		Files.writeString(file, """
				{"slotRules": {"1": {"role": "REFILLABLE", "preferredItemId": "minecraft:bread"}, "2": {"role": "REFILLABLE"}},
				 "chestProfiles": {"minecraft:overworld@64": {"slotRules": {"0": {"role": "REFILLABLE"}}}}}
				""");

		// Rules with a preferred item become auto-refilled SPECIFIC_ITEM rules for that item and
		// the rest become UTILITY, chest profiles included; the file is then saved without the old
		// role.
		TestGame.start(gameDir);

		FenviViaConfig config = FenviViaClient.getInstance().getConfig();
		SlotRule bound = config.getSlotRules().get(1);
		assertEquals(SlotRole.SPECIFIC_ITEM, bound.getRole());
		assertTrue(bound.isAutoRefill());
		assertEquals("minecraft:bread", bound.getRefillItemId());
		assertEquals(SlotRole.UTILITY, config.getSlotRules().get(2).getRole());
		ChestProfile chest = config.getChestProfiles().get("minecraft:overworld@64");
		assertEquals(SlotRole.UTILITY, chest.getSlotRules().get(0).getRole());
		assertFalse(Files.readString(file).contains("REFILLABLE"));
	}

	private static ItemStack stack(String id) {
		// A stack of 3; a missing registry entry fails the test through orElseThrow.
		return new ItemStack(BuiltInRegistries.ITEM.getValue(id).orElseThrow(), 3);
	}
}
