/*
 * Each client tick, moves stacks out of player slots that carry no slot rule into the open
 * container, but only when that container's saved profile has the DUMP role. tick first checks the
 * config flag, an idle click simulator, an open ContainerScreen and an empty cursor. It then
 * resolves the chest profile through the locator and manager and asks the action controller
 * whether a dump pass is requested. Each dumpable stack is scored against every container slot,
 * and the best slot gets one queued move and a notification. Once the simulator reports busy the
 * tick stops, and the remaining stacks wait for later ticks.
 */
package com.fenvivia.features;

import com.fenvivia.compat.MinecraftCompat;
import com.fenvivia.config.FenviViaConfig;
import com.fenvivia.interaction.ClickSimulator;
import com.fenvivia.inventory.InventoryScanner;
import com.fenvivia.inventory.SlotManager;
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
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/**
 * Deposits items from the player into a chest whose profile has the DUMP role.
 *
 * Only items in player slots without a slot rule are dumped.
 */
public final class DumpHandler {
    private final SlotManager slotManager;
    private final ChestLocator chestLocator;
    private final ChestManager chestManager;
    private final ChestActionController chestActionController;
    private final InventoryScanner inventoryScanner;
    private final ClickSimulator clickSimulator;
    private final FenviViaConfig config;
    private final AutomationNotifier automationNotifier;

    public DumpHandler(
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
        if (!config.isAutoDump() || clickSimulator.isBusy()) {
            return;
        }
        if (client.player == null || !(MinecraftCompat.screen(client) instanceof ContainerScreen screen)) {
            return;
        }
        // A non-empty cursor stack would interfere with the queued slot clicks, so the pass waits
        // until the cursor is empty.
        if (!screen.getMenu().getCarried().isEmpty()) {
            return;
        }

        ChestProfile profile = resolveOpenChestProfile(client);
        if (profile == null || profile.getRole() != ChestRole.DUMP) {
            return;
        }
        // The profile's act-on-open flag goes to the controller before the request is read.
        // Without a requested DUMP pass nothing moves.
        chestActionController.ensureAutoRequest(client, ChestRole.DUMP, profile.isAutoActionsOnOpen());
        boolean actionRequested = chestActionController.isRequested(client, ChestRole.DUMP);
        if (!actionRequested) {
            return;
        }

        boolean queuedWork = false;

        // Scan accessible player stacks for items that may be dumped
        for (InventoryScanner.StackView source : inventoryScanner.getAccessiblePlayerStacks(screen)) {
            if (source.stack().isEmpty()) {
                continue;
            }
            if (!canDumpSource(source.playerSlotIndex())) {
                continue;
            }

            // If no container slot scores above 0, the stack stays in the player inventory.
            // Otherwise the move runs from the player slot to the chosen container slot, and the
            // last argument says whether that slot is empty.
            findBestDumpTarget(screen, profile, source.stack()).ifPresent(destination -> {
                clickSimulator.queueRefill(
                        screen.getMenu().containerId,
                        source.screenSlotIndex(),
                        destination.screenSlotIndex(),
                        destination.stack().isEmpty()
                );
                automationNotifier.showDumpDeposit(client, source.stack());
            });

            // Returning here leaves finishPass uncalled, so the request stays open and the next
            // idle tick rescans from the first stack.
            if (clickSimulator.isBusy()) {
                queuedWork = true;
                return;
            }
        }

        if (actionRequested) {
            // Reached only after every accessible stack was checked without the simulator turning
            // busy, which closes this role's pass.
            chestActionController.finishPass(client, ChestRole.DUMP, queuedWork);
        }
    }

    /**
     * Returns null when no chest target is resolved for the current screen; tick treats that like
     * a chest without the DUMP role.
     */
    private ChestProfile resolveOpenChestProfile(Minecraft client) {
        ChestLocator.ChestTarget target = chestLocator.resolveCurrentTarget(client);
        if (target == null) {
            return null;
        }
        return chestManager.getProfile(target);
    }

    private boolean canDumpSource(int playerSlotIndex) {
        SlotRule rule = slotManager.getRule(playerSlotIndex);
        // Slots with any rule are kept; only unmarked slots are dumped.
        return rule == null;
    }

    /**
     * Picks the container slot with the highest dumpPriority, where a score of 0 means the slot is
     * unusable. When several slots tie, the stream's max returns the first one.
     */
    private Optional<InventoryScanner.ContainerStackView> findBestDumpTarget(
            ContainerScreen screen,
            ChestProfile profile,
            ItemStack sourceStack
    ) {
        Map<Integer, SlotRule> chestRules = profile.getSlotRules();
        // Acceptance depends only on the chest's rules and contents, so it is computed once per
        // source stack rather than once per candidate slot.
        boolean chestAcceptsItem = chestAcceptsItem(screen, chestRules, sourceStack);
        return inventoryScanner.getContainerStacks(screen).stream()
                .filter(candidate -> dumpPriority(
                        candidate,
                        chestRules.get(candidate.containerSlotIndex()),
                        sourceStack,
                        chestAcceptsItem
                ) > 0)
                .max(Comparator.comparingInt(candidate -> dumpPriority(
                        candidate,
                        chestRules.get(candidate.containerSlotIndex()),
                        sourceStack,
                        chestAcceptsItem
                )));
    }

    private boolean chestAcceptsItem(Map<Integer, SlotRule> chestRules, ItemStack sourceStack) {
        return chestRules.values().stream().anyMatch(rule -> inventoryScanner.matchesTaggedRule(sourceStack, rule));
    }

    /**
     * The chest accepts an item when any of its slot rules matches it as a tagged rule, or when
     * some container slot already holds the same item with the same components. For example, a
     * chest with no rules but one stack of cobblestone accepts more cobblestone.
     */
    private boolean chestAcceptsItem(ContainerScreen screen, Map<Integer, SlotRule> chestRules, ItemStack sourceStack) {
        if (chestAcceptsItem(chestRules, sourceStack)) {
            return true;
        }
        return inventoryScanner.getContainerStacks(screen).stream()
                .map(InventoryScanner.ContainerStackView::stack)
                .anyMatch(stack -> !stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, sourceStack));
    }

    /**
     * Scores are 4 for a same-item partial stack with room. Empty slots score 3 when the rule
     * locks this item id, 2 when it prefers it, and 1 for any other matching rule or for an
     * unruled slot in a chest that accepts the item. Everything else scores 0.
     */
    private int dumpPriority(
            InventoryScanner.ContainerStackView candidate,
            SlotRule chestRule,
            ItemStack sourceStack,
            boolean chestAcceptsItem
    ) {
        ItemStack chestStack = candidate.stack();
        if (!chestStack.isEmpty()) {
            if (!ItemStack.isSameItemSameComponents(chestStack, sourceStack)) {
                return 0;
            }
            // Unstackable items and full stacks, such as 64 of 64, score 0. A partial stack
            // ignores its slot rule and outranks every empty slot.
            return chestStack.isStackable() && chestStack.getCount() < chestStack.getMaxStackSize() ? 4 : 0;
        }
        if (chestRule == null) {
            // An unruled empty slot takes the item only if the chest already accepts it, so
            // dumping does not start new item types in free space.
            return chestAcceptsItem ? 1 : 0;
        }
        if (!inventoryScanner.matchesTaggedRule(sourceStack, chestRule)) {
            return 0;
        }

        // A lock on a different item id falls through to the preferred-id check instead of
        // rejecting the slot.
        if (chestRule.isLocked() && chestRule.getLockedItemId() != null
                && chestRule.getLockedItemId().equals(itemId(sourceStack))) {
            return 3;
        }
        if (chestRule.getPreferredItemId() != null
                && chestRule.getPreferredItemId().equals(itemId(sourceStack))) {
            return 2;
        }
        return 1;
    }

    /**
     * Registry key as text, the form that the rules' locked and preferred ids are compared
     * against.
     */
    private String itemId(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }
}
