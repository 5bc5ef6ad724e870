/*
 * Drives the slot role controller through a joined test game: mouse-wheel cycling, the right-click
 * context menu, disabled entries on empty slots, and rules kept per chest. Each test types input
 * lines, compares the chat lines they return, then reads the rules back from the client's live
 * config, where slot index n is announced as slot n+1 (rule 9 is "Slot 10").
 */
package com.fenvivia.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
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

class SlotRoleControllerTest {
	@TempDir
	Path gameDir;

	@Test
	void wheelCyclesPlayerSlotRolesBothWaysAndSaysSo() throws IOException {
		TestGame game = inventoryWithModifier("give p9 bread 5");

		// Slot 9 holds bread, so scrolling down from no role reaches Specific item and then Tool,
		// and scrolling up steps back; the empty slot 10 skips Specific item and goes straight to
		// Tool, then up through Utility, Block and Food.
		assertEquals(List.of("[chat] Slot 10 tagged as Specific item"), game.type("scroll p9 -1"));
		assertEquals(List.of("[chat] Slot 10 tagged as Tool"), game.type("scroll p9 -1"));
		assertEquals(List.of("[chat] Slot 10 tagged as Specific item"), game.type("scroll p9 1"));
		assertEquals(List.of("[chat] Slot 11 tagged as Tool"), game.type("scroll p10 -1"));
		assertEquals(List.of("[chat] Slot 11 tagged as Utility", "[chat] Slot 11 tagged as Block", "[chat] Slot 11 tagged as Food"),
				game.type("scroll p10 1", "scroll p10 1", "scroll p10 1"));
		assertEquals("minecraft:bread", rule(9).getPreferredItemId());
		// The role reaches the config file under its enum name with no explicit save call in the
		// test.
		assertTrue(Files.readString(gameDir.resolve("config/fenvivia.json")).contains("\"role\": \"SPECIFIC_ITEM\""));
	}

	@Test
	void menuEntriesApplyAndMiddleClickClears() {
		TestGame game = inventoryWithModifier("give p9 iron_pickaxe");

		// Tag and Tool lead to nested entries, and Pickaxe sets the role and its variant together.
		game.type("click p9 right");
		clickEntry(game, "Tag");
		clickEntry(game, "Tool");
		assertEquals(List.of("[chat] Slot 10 tagged as Tool (Pickaxe)"), clickEntry(game, "Pickaxe"));
		assertEquals("pickaxe", rule(9).getRoleVariantId());

		game.type("click p9 right");
		assertEquals(List.of("[chat] Auto-refill turned on for slot 10"), clickEntry(game, "Auto-refill"));
		game.type("click p9 right");
		clickEntry(game, "Lock");
		assertTrue(rule(9).isLocked() && rule(9).isAutoRefill());

		// The middle click removes the whole rule, including the lock and auto-refill flags set
		// above.
		assertEquals(List.of("[chat] Cleared the rule for slot 10"), game.type("click p9 middle"));
		assertNull(rule(9));
	}

	@Test
	void emptyUnruledSlotCannotBindOrRefill() {
		TestGame game = inventoryWithModifier();
		game.type("click p9 right");
		// On an empty slot with no rule, entries that need an item are listed but disabled, and
		// clicking one sends no chat and creates no rule.
		assertFalse(entry(game, "Auto-refill").enabled());
		clickEntry(game, "Tag");

		assertFalse(entry(game, "Specific item").enabled());
		assertFalse(entry(game, "Junk").enabled());
		assertEquals(List.of(), clickEntry(game, "Specific item"));
		assertNull(rule(9));
	}

	@Test
	void chestSlotRulesLiveInTheChestProfile() {
		TestGame game = TestGame.joined(gameDir);
		game.type("setblock 0 64 0 chest facing=north type=left", "setblock 1 64 0 chest facing=north type=right",
				"setblock 5 64 0 ender_chest", "look 0 64 0", "open", "key key.keyboard.left.control down");

		// Chest slot index 30 is announced as slot 31; the other half of the double chest
		// continues the same cycle to Weapon, so both halves share one profile.
		assertEquals(List.of("[chat] Chest slot 31 tagged as Tool"), game.type("scroll c30 -1"));
		game.type("close", "look 1 64 0", "open");
		assertEquals(List.of("[chat] Chest slot 31 tagged as Weapon"), game.type("scroll c30 -1"));
		game.type("close", "look 5 64 0", "open", "scroll c2 -1");

		// The expected order needs the profile map to iterate in creation order: the double chest
		// first, then the ender chest, keyed by an id instead of a position.
		assertEquals(List.of("minecraft:overworld@64", "ender@00000000-0000-0000-0000-000000000001"),
				List.copyOf(config().getChestProfiles().keySet()));
		assertEquals(SlotRole.WEAPON, config().getChestProfiles().get("minecraft:overworld@64").getSlotRules().get(30).getRole());
	}

	private TestGame inventoryWithModifier(String... setup) {
		TestGame game = TestGame.joined(gameDir);
		game.type(setup);
		game.type("open inventory", "key key.keyboard.left.control down");
		return game;
	}

	private static List<String> clickEntry(TestGame game, String label) {
		// The layout is fetched on every call because a click can replace the entries. Rows start
		// 4 pixels below the menu top and each entry adds its own height; if the first entry were
		// 12 high, the second would be clicked at y()+21.
		SlotRoleController.ContextMenuLayout layout = SlotRoleController.getInstance().getContextMenuLayout(game.client());
		int rowY = layout.y() + 4;
		for (SlotRoleController.MenuEntry entry : layout.entries()) {
			if (entry.label().getString().equals(label)) {
				return game.type("click " + (layout.x() + 10) + "," + (rowY + 5));
			}
			rowY += entry.height();
		}
		throw new AssertionError("no menu entry " + label);
	}

	private static SlotRoleController.MenuEntry entry(TestGame game, String label) {
		return SlotRoleController.getInstance().getContextMenuLayout(game.client()).entries().stream()
				.filter(entry -> entry.label().getString().equals(label))
				.findFirst()
				.orElseThrow();
	}

	private static FenviViaConfig config() {
		return FenviViaClient.getInstance().getConfig();
	}

	private static SlotRule rule(int slot) {
		return config().getSlotRules().get(slot);
	}
}
