/*
 * Each tick walks the slot rules and queues clicks that fill or top up rule slots from other slots
 * of the same menu. With a container screen open it uses that menu and first moves an item that
 * breaks a slot's rule out of the slot; with no screen it uses the player's own inventory menu and
 * only hotbar slots. It does nothing in the creative inventory or while an item is on the cursor,
 * and it stops after the first slot that leaves the click simulator busy.
 */
package com.fenvivia.features;

import com.fenvivia.compat.MinecraftCompat;
import com.fenvivia.config.FenviViaConfig;
import com.fenvivia.interaction.ClickSimulator;
import com.fenvivia.inventory.InventoryScanner;
import com.fenvivia.inventory.SlotManager;
import com.fenvivia.inventory.SlotRole;
import com.fenvivia.inventory.SlotRule;
import com.fenvivia.ui.AutomationNotifier;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class AutoRefill {
	private final SlotManager slotManager;
	private final InventoryScanner inventoryScanner;
	private final ClickSimulator clickSimulator;
	private final FenviViaConfig config;
	private final AutomationNotifier automationNotifier;

	public AutoRefill(
			SlotManager slotManager,
			InventoryScanner inventoryScanner,
			ClickSimulator clickSimulator,
			FenviViaConfig config,
			AutomationNotifier automationNotifier
	) {
		this.slotManager = slotManager;
		this.inventoryScanner = inventoryScanner;
		this.clickSimulator = clickSimulator;
		this.config = config;
		this.automationNotifier = automationNotifier;
	}

	public void tick(Minecraft client) {
		Map<Integer, SlotRule> slotRules = slotManager.snapshot();
		if (!config.isAutoRefill() || slotRules.isEmpty()) {
			return;
		}

		if (client.player == null) {
			return;
		}
		if (MinecraftCompat.screen(client) instanceof CreativeModeInventoryScreen) {
			return;
		}

		AbstractContainerMenu menu;
		boolean backgroundHotbarMode = false;
		if (MinecraftCompat.screen(client) instanceof AbstractContainerScreen<?> containerScreen) {
			menu = containerScreen.getMenu();
		} else if (MinecraftCompat.screen(client) != null) {
			return;
		} else {
			// No screen open: only the hotbar is refilled from the player's own inventory.
			menu = client.player.inventoryMenu;
			backgroundHotbarMode = true;
		}

		// Clicks would act on the carried stack, so refill waits for an empty cursor and for
		// pending clicks to finish.
		if (!menu.getCarried().isEmpty() || clickSimulator.isBusy()) {
			return;
		}

		// A negative default threshold turns refill off for every slot, even those with their own
		// target count, because it returns before the loop.
		int threshold = config.getDefaultRefillThreshold();
		if (threshold < 0) {
			return;
		}

		// Copied into an effectively final local so the lambdas below can read it.
		boolean useBackgroundHotbarMode = backgroundHotbarMode;
		for (Map.Entry<Integer, SlotRule> entry : slotRules.entrySet()) {
			int playerSlotIndex = entry.getKey();
			SlotRule rule = entry.getValue();
			// Player slot indices below 9 are the hotbar, the only slots handled in background
			// mode.
			if (useBackgroundHotbarMode && playerSlotIndex >= 9) {
				continue;
			}
			inventoryScanner.findAccessiblePlayerSlot(menu, playerSlotIndex).ifPresent(targetSlot -> {
				// With the clear option on, an emptied refill slot loses its rule through the slot
				// manager instead of being refilled; tool, weapon and junk slots keep theirs.
				if (shouldClearEmptyRefillSlot(rule, targetSlot.stack())) {
					slotManager.clearEmptyRefillSlot(playerSlotIndex);
					return;
				}
				if (inventoryScanner.shouldCaptureRefillIdentity(rule, targetSlot.stack())) {
					inventoryScanner.rememberRefillIdentity(rule, targetSlot.stack());
				}
				// A mismatched item is moved to a relocation target instead of refilling; this
				// ends the slot's turn even when no target is found.
				if (!useBackgroundHotbarMode && inventoryScanner.isManualPlacementMismatch(targetSlot.stack(), rule)) {
					inventoryScanner.findRelocationTarget(menu, playerSlotIndex, targetSlot.stack()).ifPresent(destination -> {
						clickSimulator.queueRefill(
								menu.containerId,
								targetSlot.screenSlotIndex(),
								destination.screenSlotIndex(),
								true
						);
						automationNotifier.showMoved(client, playerSlotIndex, destination.playerSlotIndex(), targetSlot.stack());
					});
					return;
				}
				if (!needsRefill(targetSlot.stack(), rule, threshold)) {
					return;
				}
				inventoryScanner.findBestRefillCandidate(menu, playerSlotIndex, rule, targetSlot.stack()).ifPresent(candidate -> {
					clickSimulator.queueRefill(
							menu.containerId,
							candidate.screenSlotIndex(),
							targetSlot.screenSlotIndex(),
							targetSlot.stack().isEmpty()
					);
					automationNotifier.showRefill(client, playerSlotIndex, candidate.stack());
				});
			});
			// Stop after the first slot whose handling left clicks pending, so later slots wait
			// for a later tick.
			if (clickSimulator.isBusy()) {
				return;
			}
		}
	}

	/**
	 * True only when the option is on, the rule refills, the slot is empty and the role is not
	 * tool, weapon or junk.
	 */
	private boolean shouldClearEmptyRefillSlot(SlotRule rule, ItemStack stack) {
		return config.isClearEmptyRefillSlots()
				&& rule.isAutoRefill()
				&& stack.isEmpty()
				&& rule.getRole() != SlotRole.TOOL
				&& rule.getRole() != SlotRole.WEAPON
				&& rule.getRole() != SlotRole.JUNK;
	}

	/**
	 * The threshold is capped at max stack size minus one so a full stack never counts as low.
	 * Example: target 0, default 16, max 64 gives 16, so a stack of 16 refills and 17 does not;
	 * target 80 with max 64 gives 63, so any stack below full refills.
	 */
	private boolean needsRefill(ItemStack stack, SlotRule rule, int defaultThreshold) {
		if (rule.getRole() == SlotRole.JUNK) {
			return false;
		}
		if (stack.isEmpty()) {
			return rule.isAutoRefill()
					&& rule.getRole() != SlotRole.TOOL
					&& rule.getRole() != SlotRole.WEAPON
					&& rule.getRole() != SlotRole.JUNK;
		}
		// Unstackable items are never topped up; they are only filled when the slot is empty,
		// above.
		if (!stack.isStackable() || stack.getMaxStackSize() <= 1) {
			return false;
		}
		if (!rule.isAutoRefill()) {
			return false;
		}

		int refillThreshold = rule.getTargetCount() > 0
				? Math.min(rule.getTargetCount(), stack.getMaxStackSize() - 1)
				: Math.min(defaultThreshold, stack.getMaxStackSize() - 1);
		return refillThreshold >= 0
				&& stack.getCount() <= refillThreshold
				&& stack.getCount() < stack.getMaxStackSize();
	}
}
