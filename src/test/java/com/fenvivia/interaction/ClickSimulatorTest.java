/*
 * Runs queued slot clicks through a ClickSimulator one tick at a time and checks the inventory
 * between ticks. A move needs two pickups, a swap three, and the queue is dropped once the
 * container or the player is gone.
 */
package com.fenvivia.interaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvivia.TestGame;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Inventory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClickSimulatorTest {
	@TempDir
	Path gameDir;

	/**
	 * JUnit makes a new test instance per test method, so each test starts with an empty queue.
	 */
	private final ClickSimulator clicks = new ClickSimulator();

	@Test
	void moveIntoAnEmptySlotTakesTwoPickupsOneATick() {
		Minecraft client = game("give p9 bread 5").client();

		// The first argument is the container id, 0 for the player's own inventory menu; the chest
		// test passes the chest menu's id.
		clicks.queueRefill(0, 9, 10, true);
		clicks.tick(client);
		// After one tick the bread is on the cursor and not yet in slot 10.
		assertEquals("5 minecraft:bread", client.player.inventoryMenu.getCarried().toString());
		clicks.tick(client);

		assertEquals("5 minecraft:bread", inventory(client).getItem(10).toString());
		assertTrue(inventory(client).getItem(9).isEmpty());
		assertFalse(clicks.isBusy());
	}

	@Test
	void swapTakesThreePickupsAndQuickSortRunsTwoATick() {
		Minecraft client = game("give p9 bread 5", "give p10 stone 7").client();

		clicks.queueSortMove(0, 9, 10, false, true);
		clicks.tick(client);
		// Still busy after one tick, so the three pickups do not fit in one tick; the second tick
		// finishes the swap.
		assertTrue(clicks.isBusy());
		clicks.tick(client);

		assertEquals("7 minecraft:stone", inventory(client).getItem(9).toString());
		assertEquals("5 minecraft:bread", inventory(client).getItem(10).toString());
		assertFalse(clicks.isBusy());
	}

	@Test
	void queueIsDroppedWhenTheContainerChangesOrThePlayerLeaves() {
		TestGame game = game("setblock 0 64 0 chest", "look 0 64 0", "open", "give c0 bread 5");
		Minecraft client = game.client();
		clicks.queueRefill(client.player.containerMenu.containerId, 0, 1, true);
		game.type("close");

		clicks.tick(client);
		assertFalse(clicks.isBusy());

		clicks.queueRefill(0, 9, 10, true);
		game.type("leave");
		clicks.tick(client);
		assertFalse(clicks.isBusy());
	}

	private TestGame game(String... setup) {
		TestGame game = TestGame.joined(gameDir);
		game.type(setup);
		return game;
	}

	private static Inventory inventory(Minecraft client) {
		return client.player.getInventory();
	}
}
