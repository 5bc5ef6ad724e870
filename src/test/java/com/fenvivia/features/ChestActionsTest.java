/*
 * Checks the buttons added to chest screens and the restock, dump and junk passes they start.
 * Tests place a chest at 0 64 0, look at it and open it, then fill it with cN lines for chest
 * slots and pN lines for player slots. Rules come from two maps: the global slot rules keyed by
 * player slot, and the chest profile's rules keyed by chest slot. Where a test sets the role in
 * code, it closes and reopens the chest so the buttons show that role.
 */
package com.fenvivia.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvivia.TestGame;
import com.fenvivia.config.FenviViaConfig;
import com.fenvivia.core.FenviViaClient;
import com.fenvivia.inventory.SlotRole;
import com.fenvivia.inventory.SlotRule;
import com.fenvivia.storage.ChestProfile;
import com.fenvivia.storage.ChestRole;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.components.AbstractWidget;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChestActionsTest {
	/**
	 * The key under which the tests find the profile of the chest they open.
	 */
	private static final String CHEST = "minecraft:overworld@64";

	@TempDir
	Path gameDir;

	@Test
	void roleButtonCyclesAndSavesWhileTheActionButtonFollowsTheRole() {
		TestGame game = chest();

		// In the General role the action button has a blank label and is inactive.
		assertFalse(widget(game, " ").active);
		// The role button cycles General, Restock, Dump, Junk and back to General, and names each
		// new role on the action bar. Restock shows the down-arrow action.
		assertEquals(List.of("[actionbar] Chest role set to Restock"), game.type("click General"));
		assertEquals("↓", widget(game, "↓").getMessage().getString());
		game.type("click Restock", "click Dump");
		assertEquals(List.of("[actionbar] Chest role set to General"), game.type("click Junk"));
		assertEquals(ChestRole.GENERAL, profile().getRole());
		// The auto button turns on the profile's actions on open.
		game.type("click Auto: Off");
		assertTrue(profile().isAutoActionsOnOpen());
		// The first line is the role message from the General click, and the second is the action
		// starting.
		assertEquals(List.of("[actionbar] Chest action started"), game.type("click General", "click ↓").subList(1, 2));
	}

	@Test
	void restockFillsRuledSlotsFromUsableChestSlots() {
		TestGame game = chest("give c0 bread 10", "give c1 bread 30", "give c2 bread 30", "give c5 iron_pickaxe", "give p0 bread 2");
		config().setDefaultRefillThreshold(4);
		rule(config().getSlotRules(), 0, SlotRole.FOOD).setAutoRefill(true);
		rule(config().getSlotRules(), 1, SlotRole.TOOL);
		// Chest slot 1 is locked and chest slot 2 is marked junk under the chest's own rules, so
		// the pass may take from neither.
		rule(profile().getSlotRules(), 1, SlotRole.FOOD).setLocked(true);
		rule(profile().getSlotRules(), 2, SlotRole.JUNK);
		game.type("click General");

		// The 10 bread from chest slot 0 raise player slot 0 from 2 to 12, player slot 1 gets the
		// pickaxe for its tool rule, and chest slot 1 keeps its 30.
		game.type("click ↓", "tick 10");

		assertEquals("1 minecraft:iron_pickaxe", inventory(game, 1));
		assertEquals("12 minecraft:bread", inventory(game, 0));
		assertEquals("30 minecraft:bread", game.client().player.containerMenu.slots.get(1).getItem().toString());
		// The pass has ended, so bread falling back to 2 is not restocked again.
		game.type("give p0 bread 2", "tick 5");
		assertEquals("2 minecraft:bread", inventory(game, 0));
	}

	@Test
	void dumpSendsUnruledStacksToPartialStacksThenFittingRulesThenFreeSlotsOfKnownItems() {
		TestGame game = chest("give c0 stone 60", "give p9 stone 10", "give p10 bread 5", "give p11 dirt 4", "give p12 apple 3");
		profile().setRole(ChestRole.DUMP);
		rule(profile().getSlotRules(), 7, SlotRole.SPECIFIC_ITEM).setPreferredItemId("minecraft:bread");
		// Player slot 12 has a rule, so its apples stay where they are.
		rule(config().getSlotRules(), 12, SlotRole.FOOD);

		game.type("close", "open", "click ↑", "tick 20");

		// Stone first fills the partial 60-stack up to 64 and puts the other 6 into the next free
		// chest slot. Bread goes to chest slot 7, whose rule fits it. Dirt is absent from the
		// chest, so it stays in player slot 11.
		assertEquals("64 minecraft:stone", chestSlot(game, 0));
		assertEquals("6 minecraft:stone", chestSlot(game, 1));
		assertEquals("5 minecraft:bread", chestSlot(game, 7));
		assertEquals("4 minecraft:dirt", inventory(game, 11));
		assertEquals("3 minecraft:apple", inventory(game, 12));
	}

	@Test
	void junkMarkedStacksGoIntoAJunkChestAndStaleMarksAreDropped() {
		TestGame game = chest("give c4 rotten_flesh 10", "give p5 rotten_flesh 8", "give p6 bread 2");
		config().setAutoDepositJunk(true);
		profile().setRole(ChestRole.JUNK);
		// Player slots 5 and 6 are both marked as rotten flesh junk, but slot 6 holds bread.
		rule(config().getSlotRules(), 5, SlotRole.JUNK).setPreferredItemId("minecraft:rotten_flesh");
		rule(config().getSlotRules(), 6, SlotRole.JUNK).setPreferredItemId("minecraft:rotten_flesh");

		List<String> shown = game.type("close", "open", "click ↑", "tick 10");

		assertTrue(shown.contains("[actionbar] Deposited junk: Rotten Flesh"));
		// The 8 flesh merge onto the 10 in chest slot 4 instead of going to the empty slot 0. The
		// mark on slot 6 is dropped because its item doesn't match, and slot 5 ends empty.
		assertTrue(chestSlot(game, 0).startsWith("0 "));
		assertEquals("18 minecraft:rotten_flesh", chestSlot(game, 4));
		assertNull(config().getSlotRules().get(6));
		assertTrue(game.client().player.getInventory().getItem(5).isEmpty());
	}

	@Test
	void fullChestMovesNothingAndThePassEnds() {
		TestGame game = TestGame.joined(gameDir);
		// A barrel has 27 slots, and the loop below fills every one with a full stone stack.
		game.type("setblock 0 64 0 barrel", "look 0 64 0", "open");
		for (int slot = 0; slot < 27; slot++) {
			game.type("give c" + slot + " stone 64");
		}
		// The clicks go General to Restock to Dump, then the up arrow starts a dump with nowhere
		// to put the 3 stone.
		game.type("give p9 stone 3", "click General", "click Restock", "click ↑", "tick 5");

		assertEquals("3 minecraft:stone", inventory(game, 9));
		// Shrinking chest slot 0 to one stone after the pass has ended does not restart it.
		game.type("give c0 stone 1", "tick 5");
		assertEquals("3 minecraft:stone", inventory(game, 9));
	}

	@Test
	void shulkerBoxGetsNoChestButtons() {
		TestGame game = TestGame.joined(gameDir);
		game.type("setblock 0 64 0 shulker_box", "look 0 64 0", "open");

		// A shulker box gets only the two screen buttons, with no role, auto or action buttons.
		assertEquals(List.of("🧠", "O"), game.client().screen.widgets().stream().map(widget -> widget.getMessage().getString()).toList());
	}

	private TestGame chest(String... contents) {
		TestGame game = TestGame.joined(gameDir);
		game.type("setblock 0 64 0 chest", "look 0 64 0", "open");
		game.type(contents);
		return game;
	}

	/**
	 * Takes either rule map, so it can write a global rule or a chest profile rule.
	 */
	private static SlotRule rule(Map<Integer, SlotRule> rules, int slot, SlotRole role) {
		SlotRule rule = new SlotRule();
		rule.setRole(role);
		rules.put(slot, rule);
		return rule;
	}

	private static ChestProfile profile() {
		return config().getChestProfiles().get(CHEST);
	}

	private static FenviViaConfig config() {
		return FenviViaClient.getInstance().getConfig();
	}

	private static String inventory(TestGame game, int slot) {
		return game.client().player.getInventory().getItem(slot).toString();
	}

	private static String chestSlot(TestGame game, int slot) {
		return game.client().player.containerMenu.slots.get(slot).getItem().toString();
	}

	/**
	 * Matches the exact label, because the role and action buttons are told apart only by their
	 * whole text.
	 */
	private static AbstractWidget widget(TestGame game, String label) {
		return game.client().screen.widgets().stream().filter(widget -> widget.getMessage().getString().equals(label)).findFirst().orElseThrow();
	}
}
