/*
 * Queues slot-click plans and replays them against the open container a few clicks per game tick,
 * so a multi-step move is spread over ticks. tick must be called each client tick. It starts a new
 * plan only when the cursor holds nothing. It drops all pending work if the player or game mode is
 * gone, or if the open container's id no longer matches the plan's syncId.
 */
package com.fenvivia.interaction;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

import net.minecraft.client.Minecraft;
import net.minecraft.world.inventory.ContainerInput;

public final class ClickSimulator {
	private static final int DEFAULT_ACTIONS_PER_TICK = 1;
	private static final int QUICK_SORT_ACTIONS_PER_TICK = 2;

	private final Queue<ClickPlan> queue = new ArrayDeque<>();
	private ClickPlan activePlan;
	private int activeStepIndex;

	public void queue(ClickPlan plan) {
		queue.add(Objects.requireNonNull(plan, "plan"));
	}

	public void queueRefill(int syncId, int fromSlot, int toSlot, boolean targetEmpty) {
		queueRefill(syncId, fromSlot, toSlot, targetEmpty, DEFAULT_ACTIONS_PER_TICK);
	}

	public void queueSortMove(int syncId, int fromSlot, int toSlot, boolean targetEmpty, boolean quickSort) {
		queueRefill(syncId, fromSlot, toSlot, targetEmpty, quickSort ? QUICK_SORT_ACTIONS_PER_TICK : DEFAULT_ACTIONS_PER_TICK);
	}

	/**
	 * Moving into an empty slot takes two pickups. Moving into an occupied slot needs a third
	 * pickup on the source to put back the stack that was picked up from the target, so a move
	 * from slot 5 to 9 becomes clicks 5, 9, 5.
	 */
	private void queueRefill(int syncId, int fromSlot, int toSlot, boolean targetEmpty, int actionsPerTick) {
		if (targetEmpty) {
			queue(new ClickPlan(
				syncId,
				List.of(ClickAction.pickup(fromSlot), ClickAction.pickup(toSlot)),
				actionsPerTick
			));
		} else {
			queue(new ClickPlan(
				syncId,
				List.of(ClickAction.pickup(fromSlot), ClickAction.pickup(toSlot), ClickAction.pickup(fromSlot)),
				actionsPerTick
			));
		}
	}

	/**
	 * The click budget comes from whichever plan is active, and the count carries over when a plan
	 * finishes mid-tick. For example, with two-per-tick plans of three steps, tick one clicks
	 * steps 1 and 2. Tick two clicks step 3 and then, if the cursor is empty, the next plan's
	 * first step.
	 */
	public void tick(Minecraft client) {
		if (client.player == null || client.gameMode == null) {
			clear();
			return;
		}

		int actionsThisTick = 0;
		while (activePlan == null || actionsThisTick < activePlan.actionsPerTick()) {
			if (activePlan == null) {
				// Checked only between plans, because mid-plan the cursor is expected to hold the
				// picked-up stack.
				if (!client.player.containerMenu.getCarried().isEmpty()) {
					return;
				}

				if (queue.isEmpty()) {
					return;
				}

				activePlan = queue.poll();
				activeStepIndex = 0;
			}

			if (activePlan == null) {
				return;
			}

			// A closed or switched container discards every queued plan, not just the active one.
			if (client.player.containerMenu.containerId != activePlan.syncId()) {
				clear();
				return;
			}

			ClickAction step = activePlan.steps().get(activeStepIndex);
			client.gameMode.handleContainerInput(activePlan.syncId(), step.slotId(), step.button(), step.input(), client.player);
			actionsThisTick++;
			activeStepIndex++;

			if (activeStepIndex >= activePlan.steps().size()) {
				activePlan = null;
				activeStepIndex = 0;
			}
		}
	}

	public void clear() {
		queue.clear();
		activePlan = null;
		activeStepIndex = 0;
	}

	public boolean isBusy() {
		return activePlan != null || !queue.isEmpty();
	}

	public record ClickAction(int slotId, int button, ContainerInput input) {
		public static ClickAction pickup(int slotId) {
			return new ClickAction(slotId, 0, ContainerInput.PICKUP);
		}
	}

	public record ClickPlan(int syncId, List<ClickAction> steps, int actionsPerTick) {
		public ClickPlan {
			// List.copyOf gives the plan its own unmodifiable list; an empty list would make
			// get(0) in tick throw.
			steps = List.copyOf(Objects.requireNonNull(steps, "steps"));
			if (steps.isEmpty()) {
				throw new IllegalArgumentException("Click plan must contain at least one step");
			}
			if (actionsPerTick <= 0) {
				throw new IllegalArgumentException("Click plan actionsPerTick must be positive");
			}
		}
	}
}
