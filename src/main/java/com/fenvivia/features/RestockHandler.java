/*
 * Tops up player slots that carry slot rules from an open container whose profile has the RESTOCK
 * role. tick takes a snapshot of the player slot rules and checks the config flag, an idle click
 * simulator, an open ContainerScreen, an empty cursor, a RESTOCK profile, a requested pass and a
 * non-negative default threshold. For each rule it may clear an emptied auto-refill rule, may
 * record the slot's item identity through the scanner, decides whether the slot is low, and if so
 * queues one move from the best matching chest stack. The tick ends early once the simulator is
 * busy, and finishPass runs only after a full walk.
 */
package com.fenvivia.features;

import com.fenvivia.compat.MinecraftCompat;
import com.fenvivia.config.FenviViaConfig;
import com.fenvivia.interaction.ClickSimulator;
import com.fenvivia.inventory.InventoryScanner;
import com.fenvivia.inventory.SlotManager;
import com.fenvivia.inventory.SlotRole;
import com.fenvivia.inventory.SlotRule;
import com.fenvivia.storage.ChestLocator;
import com.fenvivia.storage.ChestManager;
import com.fenvivia.storage.ChestProfile;
import com.fenvivia.storage.ChestRole;
import com.fenvivia.ui.AutomationNotifier;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.world.item.ItemStack;

public final class RestockHandler {
    private final SlotManager slotManager;
    private final ChestLocator chestLocator;
    private final ChestManager chestManager;
    private final ChestActionController chestActionController;
    private final InventoryScanner inventoryScanner;
    private final ClickSimulator clickSimulator;
    private final FenviViaConfig config;
    private final AutomationNotifier automationNotifier;

    public RestockHandler(
            SlotManager slotManager,
            ChestLocator chestLocator,
            ChestManager chestManager,
            ChestActionController chestActionController,
            InventoryScanner inventoryScanner,
            ClickSimulator clickSimulator,
            FenviViaConfig config,
            AutomationNotifier automationNotifier
    ) {
        this.slotManager = slotManager;
        this.chestLocator = chestLocator;
        this.chestManager = chestManager;
        this.chestActionController = chestActionController;
        this.inventoryScanner = inventoryScanner;
        this.clickSimulator = clickSimulator;
        this.config = config;
        this.automationNotifier = automationNotifier;
    }

    public void tick(Minecraft client) {
        // Slots without rules are never touched. An empty rule set ends the tick before any other
        // check.
        Map<Integer, SlotRule> slotRules = slotManager.snapshot();
        if (!config.isAutoRestock() || slotRules.isEmpty() || clickSimulator.isBusy()) {
            return;
        }
        if (client.player == null || !(MinecraftCompat.screen(client) instanceof ContainerScreen screen)) {
            return;
        }
        if (!screen.getMenu().getCarried().isEmpty()) {
            return;
        }

        ChestProfile profile = resolveOpenChestProfile(client);
        if (profile == null || profile.getRole() != ChestRole.RESTOCK) {
            return;
        }
        chestActionController.ensureAutoRequest(client, ChestRole.RESTOCK, profile.isAutoActionsOnOpen());
        boolean actionRequested = chestActionController.isRequested(client, ChestRole.RESTOCK);
        if (!actionRequested) {
            return;
        }

        // A negative default threshold stops restocking for the whole tick, including empty tool
        // slots and rules with their own target count.
        int threshold = config.getDefaultRefillThreshold();
        if (threshold < 0) {
            return;
        }

        boolean queuedWork = false;

        for (Map.Entry<Integer, SlotRule> entry : slotRules.entrySet()) {
            int playerSlotIndex = entry.getKey();
            SlotRule rule = entry.getValue();
            // Rules whose player slot is not reachable from this screen are skipped.
            inventoryScanner.findAccessiblePlayerSlot(screen, playerSlotIndex).ifPresent(targetSlot -> {
                // When the config enables it, an emptied auto-refill slot loses its rule instead
                // of being refilled. Tool, weapon and junk slots keep theirs. This return leaves
                // only the lambda, so the loop continues with the next rule.
                if (shouldClearEmptyRefillSlot(rule, targetSlot.stack())) {
                    slotManager.clearEmptyRefillSlot(playerSlotIndex);
                    return;
                }
                // Identity is captured before the threshold check, so it is recorded even on ticks
                // where the slot needs no refill.
                if (inventoryScanner.shouldCaptureRefillIdentity(rule, targetSlot.stack())) {
                    inventoryScanner.rememberRefillIdentity(rule, targetSlot.stack());
                }
                if (!needsRestock(targetSlot.stack(), rule, threshold)) {
                    return;
                }

                // The move runs from the chest slot into the player slot. The flag tells the
                // simulator whether the player slot is empty.
                findBestChestCandidate(screen, profile, rule, targetSlot.stack()).ifPresent(candidate -> {
                    clickSimulator.queueRefill(
                            screen.getMenu().containerId,
                            candidate.screenSlotIndex(),
                            targetSlot.screenSlotIndex(),
                            targetSlot.stack().isEmpty()
                    );
                    automationNotifier.showRefill(client, playerSlotIndex, candidate.stack());
                });
            });

            if (clickSimulator.isBusy()) {
                queuedWork = true;
                return;
            }
        }

        if (actionRequested) {
            chestActionController.finishPass(client, ChestRole.RESTOCK, queuedWork);
        }
    }

    private ChestProfile resolveOpenChestProfile(Minecraft client) {
        ChestLocator.ChestTarget target = chestLocator.resolveCurrentTarget(client);
        if (target == null) {
            return null;
        }
        return chestManager.getProfile(target);
    }

    private boolean shouldClearEmptyRefillSlot(SlotRule rule, ItemStack stack) {
        return config.isClearEmptyRefillSlots()
                && rule.isAutoRefill()
                && stack.isEmpty()
                && rule.getRole() != SlotRole.TOOL
                && rule.getRole() != SlotRole.WEAPON
                && rule.getRole() != SlotRole.JUNK;
    }

    private boolean needsRestock(ItemStack stack, SlotRule rule, int defaultThreshold) {
        if (rule.getRole() == SlotRole.JUNK) {
            // Junk items are never pulled back from the chest
            return false;
        }
        if (stack.isEmpty()) {
            // An empty tool or weapon slot always asks for a refill; other empty slots ask only
            // when auto-refill is on.
            return rule.getRole() == SlotRole.TOOL || rule.getRole() == SlotRole.WEAPON || rule.isAutoRefill();
        }
        if (!stack.isStackable() || stack.getMaxStackSize() <= 1) {
            return false;
        }
        if (!rule.isAutoRefill()) {
            return false;
        }
        // The threshold is the rule's target count if it is positive, otherwise the default,
        // capped at max stack size minus one. For example, with target 0, default 16 and max 64,
        // the threshold is 16, so a count of 16 refills and 17 does not. A target of 100 with max
        // 16 caps at 15.
        int refillThreshold = rule.getTargetCount() > 0
                ? Math.min(rule.getTargetCount(), stack.getMaxStackSize() - 1)
                : Math.min(defaultThreshold, stack.getMaxStackSize() - 1);
        return refillThreshold >= 0
                && stack.getCount() <= refillThreshold
                && stack.getCount() < stack.getMaxStackSize();
    }

    private Optional<ChestStackView> findBestChestCandidate(
            AbstractContainerScreen<?> screen,
            ChestProfile profile,
            SlotRule rule,
            ItemStack targetStack
    ) {
        Map<Integer, SlotRule> chestRules = profile.getSlotRules();
        // Candidates are container slots with no rule or an unlocked non-junk rule, holding a
        // non-empty stack that the scanner accepts as a refill for this target and rule. Ties on
        // the scanner's priority fall to refillSourcePreference.
        return inventoryScanner.getContainerStacks(screen).stream()
                .filter(candidate -> isUsableRestockSource(chestRules.get(candidate.containerSlotIndex())))
                .map(candidate -> new ChestStackView(candidate.screenSlotIndex(), candidate.stack()))
                .filter(candidate -> !candidate.stack().isEmpty())
                .filter(candidate -> inventoryScanner.matchesAutomaticRefillCandidate(candidate.stack(), targetStack, rule))
                .max(Comparator
                        .comparingInt((ChestStackView candidate) -> inventoryScanner.automaticRefillCandidatePriority(
                                candidate.stack(),
                                targetStack,
                                rule
                        ))
                        .thenComparingInt(candidate -> refillSourcePreference(candidate.stack())));
    }

    /**
     * Locked chest slots and JUNK chest slots are never drawn from, so reserved and junk stock
     * stays in the chest.
     */
    private boolean isUsableRestockSource(SlotRule chestRule) {
        return chestRule == null || (!chestRule.isLocked() && chestRule.getRole() != SlotRole.JUNK);
    }

    /**
     * Damageable items prefer the most remaining durability, so 250 left beats 100 left. Stackable
     * items score their negated count, so a stack of 5 beats 32 and small leftovers are used up
     * first.
     */
    private int refillSourcePreference(ItemStack stack) {
        if (stack.isDamageableItem()) {
            return stack.getMaxDamage() - stack.getDamageValue();
        }
        if (stack.isStackable()) {
            return -stack.getCount();
        }
        return 0;
    }

    /**
     * Pairs a screen slot index with its stack so that a candidate can be carried through the
     * filtering and ranking.
     */
    private record ChestStackView(int screenSlotIndex, ItemStack stack) {
    }
}
