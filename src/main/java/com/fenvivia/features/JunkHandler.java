/*
 * Moves stacks out of player slots marked with the JUNK role into an open container whose profile
 * has the JUNK role. It also drops JUNK marks whose slot no longer holds the marked item. tick
 * clears stale marks on every call with a player present, then checks the config flag, an idle
 * click simulator, an open ContainerScreen, an empty cursor, a resolved JUNK profile and a
 * requested pass. Each player stack that still matches its JUNK mark is sent to the best-scoring
 * container slot through the click simulator, and the loop stops for the tick once the simulator
 * is busy. A mark therefore lives only while its slot holds the marked item id.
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

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Handles deposit of junk items.
 * If a slot is marked as SlotRole.JUNK, items matching its preferred item
 * are deposited into a chest whose profile has the JUNK role.
 */
public final class JunkHandler {
    private final SlotManager slotManager;
    private final ChestLocator chestLocator;
    private final ChestManager chestManager;
    private final ChestActionController chestActionController;
    private final InventoryScanner inventoryScanner;
    private final ClickSimulator clickSimulator;
    private final FenviViaConfig config;
    private final AutomationNotifier automationNotifier;

    public JunkHandler(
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
        if (client.player == null) {
            return;
        }
        // Always clean up stale JUNK marks, even when auto-deposit is disabled
        clearStaleJunkMarks(client.player.getInventory());
        if (!config.isAutoDepositJunk() || clickSimulator.isBusy()) {
            return;
        }
        if (!(MinecraftCompat.screen(client) instanceof ContainerScreen screen)) {
            return;
        }
        if (!screen.getMenu().getCarried().isEmpty()) {
            return;
        }

        ChestProfile profile = resolveOpenChestProfile(client);
        if (profile == null || profile.getRole() != ChestRole.JUNK) {
            return;
        }
        chestActionController.ensureAutoRequest(client, ChestRole.JUNK, profile.isAutoActionsOnOpen());
        boolean actionRequested = chestActionController.isRequested(client, ChestRole.JUNK);
        if (!actionRequested) {
            return;
        }

        boolean queuedWork = false;

        // Deposit all items from player inventory that match marked JUNK slots and their preferred items
        for (InventoryScanner.StackView source : inventoryScanner.getAccessiblePlayerStacks(screen)) {
            // A stack qualifies only when its slot rule has the JUNK role and the stack's registry
            // id equals the rule's preferred id. Item components are not compared here.
            if (!isMarkedJunk(source.playerSlotIndex(), source.stack())) {
                continue;
            }

            // Move Junk item to chest
            findBestJunkDepositTarget(screen, profile, source.stack()).ifPresent(destination -> {
                // The move runs from the marked player slot into the chosen container slot. The
                // flag tells the simulator whether that destination is empty.
                clickSimulator.queueRefill(
                        screen.getMenu().containerId,
                        source.screenSlotIndex(),
                        destination.screenSlotIndex(),
                        destination.stack().isEmpty()
                );
                automationNotifier.showJunkDeposit(client, source.stack());
            });

            // Stopping here skips finishPass, so the JUNK request stays open and the next idle
            // tick resumes by rescanning from the first player stack.
            if (clickSimulator.isBusy()) {
                queuedWork = true;
                return;
            }
        }

        if (actionRequested) {
            chestActionController.finishPass(client, ChestRole.JUNK, queuedWork);
        }
    }

    private ChestProfile resolveOpenChestProfile(Minecraft client) {
        ChestLocator.ChestTarget target = chestLocator.resolveCurrentTarget(client);
        if (target == null) {
            return null;
        }
        return chestManager.getProfile(target);
    }

    /**
     * Stale slots are collected first and cleared after the loop, so no rule is removed while the
     * entry set from getSlotRules is still being iterated.
     */
    private void clearStaleJunkMarks(Inventory inventory) {
        List<Integer> staleSlots = new ArrayList<>();
        for (Map.Entry<Integer, SlotRule> entry : slotManager.getSlotRules().entrySet()) {
            if (entry.getValue().getRole() != SlotRole.JUNK) {
                continue;
            }

            int playerSlotIndex = entry.getKey();
            // Rule keys are read directly as Inventory indices here, the same numbering that
            // isMarkedJunk receives from the scanner.
            ItemStack currentStack = inventory.getItem(playerSlotIndex);
            // For example, a slot marked JUNK for one item id that is now empty or holds a
            // different item fails isMarkedJunk and loses its mark.
            if (!isMarkedJunk(playerSlotIndex, currentStack)) {
                staleSlots.add(playerSlotIndex);
            }
        }

        for (int staleSlot : staleSlots) {
            slotManager.clearRule(staleSlot);
        }
    }

    private boolean isMarkedJunk(int playerSlotIndex, ItemStack stack) {
        SlotRule rule = slotManager.getRule(playerSlotIndex);
        if (rule == null || rule.getRole() != SlotRole.JUNK) {
            return false;
        }
        if (stack.isEmpty()) {
            return false;
        }
        String preferredItemId = rule.getPreferredItemId();
        // A JUNK mark without a preferred item id can never match, so clearStaleJunkMarks also
        // treats it as stale and removes it.
        if (preferredItemId == null || preferredItemId.isBlank()) {
            return false;
        }
        String currentItemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        return preferredItemId.equals(currentItemId);
    }

    private Optional<InventoryScanner.ContainerStackView> findBestJunkDepositTarget(
            ContainerScreen screen,
            ChestProfile profile,
            ItemStack sourceStack
    ) {
        // Every container slot is scored; slots scoring 0 are dropped and the highest remaining
        // score wins.
        Map<Integer, SlotRule> chestRules = profile.getSlotRules();
        return inventoryScanner.getContainerStacks(screen).stream()
                .filter(candidate -> junkPriority(
                        candidate,
                        chestRules.get(candidate.containerSlotIndex()),
                        sourceStack
                ) > 0)
                .max(Comparator.comparingInt(candidate -> junkPriority(
                        candidate,
                        chestRules.get(candidate.containerSlotIndex()),
                        sourceStack
                )));
    }

    /**
     * Unlike dumping, junk may always go into an unruled empty slot (score 1), with no need for
     * the chest to already accept it. A partial stack of the same item scores one higher than the
     * matching empty-slot case, so topping up wins over empty slots. For example, a locked partial
     * stack scores 4, the same as a locked empty slot, and the max then keeps the earlier one.
     */
    private int junkPriority(
            InventoryScanner.ContainerStackView candidate,
            SlotRule chestRule,
            ItemStack sourceStack
    ) {
        ItemStack chestStack = candidate.stack();
        if (!chestStack.isEmpty()) {
            if (!ItemStack.isSameItemSameComponents(chestStack, sourceStack)) {
                return 0;
            }
            // Only a same-item stack with room is a target. Its slot rule then sets the score: 2
            // when unruled, 0 when the tagged rule does not match, 4 when locked to this id, 3
            // when preferred, and 2 for any other matching rule.
            if (chestStack.isStackable() && chestStack.getCount() < chestStack.getMaxStackSize()) {
                if (chestRule == null) {
                    return 2;
                }
                if (!inventoryScanner.matchesTaggedRule(sourceStack, chestRule)) {
                    return 0;
                }
                // Calling equals on the stack's id means a null locked or preferred id simply
                // fails to match instead of throwing.
                if (chestRule.isLocked() && itemId(sourceStack).equals(chestRule.getLockedItemId())) {
                    return 4;
                }
                if (itemId(sourceStack).equals(chestRule.getPreferredItemId())) {
                    return 3;
                }
                return 2;
            }
            return 0;
        }

        // An unruled empty slot is always usable but ranks lowest. For example, with one unruled
        // empty slot and an unruled partial stack of the item, the partial stack wins, 2 over 1.
        if (chestRule == null) {
            return 1;
        }
        if (!inventoryScanner.matchesTaggedRule(sourceStack, chestRule)) {
            return 0;
        }
        if (chestRule.isLocked() && itemId(sourceStack).equals(chestRule.getLockedItemId())) {
            return 4;
        }
        if (itemId(sourceStack).equals(chestRule.getPreferredItemId())) {
            return 3;
        }
        return 2;
    }

    private String itemId(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }
}
