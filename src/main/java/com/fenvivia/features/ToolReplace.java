/*
 * Client-side inventory automation driven once per tick through tick(). It refills empty tool or
 * weapon rule slots from other player stacks while a container screen is open. It also changes the
 * selected hotbar slot to a better tool while the player attacks a block, and to a weapon while
 * the player fights. Each tick it first stores copies of stacks that match their slot's role in
 * rememberedStacks, so a slot that later empties can be refilled with the same item. Mining
 * switches record the slot they left and the slot they chose, so the selection can be switched
 * back once mining ends. Inventory moves go through ClickSimulator.queueRefill, and those paths
 * wait while the simulator reports busy.
 */
package com.fenvivia.features;

import com.fenvivia.compat.MinecraftCompat;
import com.fenvivia.config.FenviViaConfig;
import com.fenvivia.interaction.ClickSimulator;
import com.fenvivia.inventory.InventoryScanner;
import com.fenvivia.inventory.SlotManager;
import com.fenvivia.inventory.SlotRole;
import com.fenvivia.inventory.SlotRoleVariant;
import com.fenvivia.inventory.SlotRule;
import com.fenvivia.ui.AutomationNotifier;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public final class ToolReplace {
    /**
     * How many ticks weapon preference lasts after the player is hurt. The count is reset each
     * tick hurtTime is positive and counted down otherwise; at the standard 20 ticks per second
     * this is two seconds.
     */
    private static final int COMBAT_HOLD_TICKS = 40;
    /**
     * A candidate must beat the held item's destroy speed by more than this margin. A candidate at
     * 8.0 against a held 8.0 does not switch; it needs more than 8.05.
     */
    private static final float MINING_SPEED_EPSILON = 0.05F;

    private final SlotManager slotManager;
    private final InventoryScanner inventoryScanner;
    private final ClickSimulator clickSimulator;
    private final FenviViaConfig config;
    private final AutomationNotifier automationNotifier;
    /**
     * Keyed by player slot index, holds a copy of the last stack seen in each TOOL or WEAPON rule
     * slot that matched its role. The entry outlives the stack, so a broken or moved tool still
     * guides the search for its replacement.
     */
    private final Map<Integer, ItemStack> rememberedStacks = new HashMap<>();
    /**
     * Hotbar slot that was selected before the automatic mining switch, or -1. A restore is
     * pending only while both this and miningAutoSelectedSlotIndex are at least 0.
     */
    private int miningRestoreSlotIndex = -1;
    /**
     * Hotbar slot the mining switch selected; restoring is abandoned if the live selection no
     * longer equals it.
     */
    private int miningAutoSelectedSlotIndex = -1;
    private int combatHoldTicks;

    public ToolReplace(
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

    /**
     * Order matters: known tools are captured before switching and refilling, so a stack that
     * empties this tick was already remembered on an earlier tick.
     */
    public void tick(Minecraft client) {
        // Without a player all per-session state is dropped, including remembered stacks, so
        // nothing carries over into the next world.
        if (client.player == null) {
            this.rememberedStacks.clear();
            this.clearMiningToolSwitchState();
            this.combatHoldTicks = 0;
            return;
        }

        // With all three features off, mining and combat state are reset. Remembered stacks are
        // kept.
        if (!this.config.isAutoToolReplacement()
                && !this.config.isAutoToolSwitch()
                && !this.config.isAutoCombatWeaponSwitch()) {
            this.clearMiningToolSwitchState();
            this.combatHoldTicks = 0;
            return;
        }

        if (this.config.isAutoToolReplacement()) {
            this.captureKnownTools(client);
        } else {
            // Memory is kept only while replacement is on, so turning it back on starts from what
            // is currently in the slots.
            this.rememberedStacks.clear();
        }

        if (this.config.isAutoToolSwitch() || this.config.isAutoCombatWeaponSwitch()) {
            this.handleAutoSwitching(client);
        } else {
            this.clearMiningToolSwitchState();
            this.combatHoldTicks = 0;
        }

        if (!this.config.isAutoToolReplacement()) {
            return;
        }

        // Refills run only while a container screen is shown, because queued clicks target that
        // screen's menu and its containerId.
        if (MinecraftCompat.screen(client) instanceof AbstractContainerScreen<?> screen) {
            // Creative inventories are skipped. Refills are also skipped while the cursor holds a
            // stack or the simulator is busy, so a refill is only queued from an idle state.
            if (screen instanceof CreativeModeInventoryScreen || !screen.getMenu().getCarried().isEmpty() || this.clickSimulator.isBusy()) {
                return;
            }

            for (Map.Entry<Integer, SlotRule> entry : this.slotManager.getSlotRules().entrySet()) {
                int playerSlotIndex = entry.getKey();
                SlotRule rule = entry.getValue();
                if (!this.isReplacementRole(rule.getRole())) {
                    continue;
                }

                // The player slot is mapped to its slot in this screen; if the screen does not
                // expose it, the rule is skipped.
                this.inventoryScanner.findAccessiblePlayerSlot(screen, playerSlotIndex).ifPresent(targetSlot -> {
                    // Only an empty slot is refilled; a slot holding any item, even a wrong one,
                    // is left alone.
                    if (!targetSlot.stack().isEmpty()) {
                        return;
                    }

                    // The remembered stack is null if nothing matching was ever captured for this
                    // slot; the search then falls back to role matching alone.
                    this.findBestReplacementCandidate(screen, playerSlotIndex, rule.getRole(), this.rememberedStacks.get(playerSlotIndex))
                            .ifPresent(candidate -> {
                                this.clickSimulator.queueRefill(screen.getMenu().containerId, candidate.screenSlotIndex(), targetSlot.screenSlotIndex(), true);
                                this.automationNotifier.showReplacement(client, playerSlotIndex, candidate.stack());
                            });
                });

                // Once queued work makes the simulator busy, the loop stops, so the remaining
                // rules wait for a later tick.
                if (this.clickSimulator.isBusy()) {
                    return;
                }
            }
        }
    }

    /**
     * Decides between combat and mining switching. Combat wins when preferred. Mining needs a
     * level, no open screen, an idle simulator, a non-air targeted block, and the attack key held
     * or a block being destroyed.
     */
    private void handleAutoSwitching(Minecraft client) {
        if (client.player == null) {
            this.clearMiningToolSwitchState();
            this.combatHoldTicks = 0;
            return;
        }

        // Combat state is updated first, so the hold timer counts down on every tick this method
        // runs, even ticks that end in mining.
        this.updateCombatState(client);
        // If the selection moved away from the slot this class picked, the player changed it, and
        // the pending restore is dropped so that choice is not undone.
        if (this.hasPendingMiningRestore() && client.player.getInventory().getSelectedSlot() != this.miningAutoSelectedSlotIndex) {
            this.clearMiningToolSwitchState();
        }

        // Combat preference discards any pending mining restore before weapon switching.
        if (this.config.isAutoCombatWeaponSwitch() && this.shouldPreferCombatWeapon(client)) {
            this.clearMiningToolSwitchState();
            this.handleCombatWeaponSwitch(client);
            return;
        }

        if (!this.config.isAutoToolSwitch()) {
            this.clearMiningToolSwitchState();
            return;
        }

        if (client.level == null || client.gameMode == null) {
            this.endMiningSwitchContext(client);
            return;
        }

        // Opening any screen ends the mining context and switches back if configured.
        if (MinecraftCompat.screen(client) != null) {
            this.endMiningSwitchContext(client);
            return;
        }

        // Busy simulator: return without touching mining state, so a pending restore survives
        // until the queue drains.
        if (this.clickSimulator.isBusy()) {
            return;
        }

        if (!(client.hitResult instanceof BlockHitResult blockHitResult)) {
            this.endMiningSwitchContext(client);
            return;
        }

        BlockPos blockPos = blockHitResult.getBlockPos();
        BlockState blockState = client.level.getBlockState(blockPos);
        if (blockState.isAir()) {
            this.endMiningSwitchContext(client);
            return;
        }

        // Releasing attack while still aiming at the block keeps the context. Switching back waits
        // until the crosshair leaves the block, targets air, or a screen opens.
        if (!client.options.keyAttack.isDown() && !client.gameMode.isDestroying()) {
            return;
        }

        Inventory inventory = client.player.getInventory();
        int selectedSlotIndex = inventory.getSelectedSlot();
        ItemStack selectedStack = inventory.getItem(selectedSlotIndex);
        // A held tool near breaking makes any valid candidate better in isBetterMiningChoice, and
        // a warning is requested each tick this holds.
        boolean selectedToolWouldBreak = this.shouldProtectBreakingTool(selectedStack, blockState);
        if (selectedToolWouldBreak) {
            this.automationNotifier.showToolBreakWarning(client, selectedStack);
        }

        // Hotbar candidates come first because switching needs only a selection change, not
        // inventory clicks.
        this.findBestHotbarToolCandidate(client, blockState, selectedSlotIndex).ifPresent(candidate -> {
            if (candidate.playerSlotIndex() == selectedSlotIndex
                    || !this.isBetterMiningChoice(candidate.stack(), selectedStack, blockState, selectedToolWouldBreak)) {
                return;
            }

            // The switch is recorded before activation, while selectedSlotIndex still holds the
            // slot being left.
            this.rememberMiningToolSwitch(selectedSlotIndex, candidate.playerSlotIndex());
            this.activateHotbarSlot(client, candidate.playerSlotIndex());
            this.automationNotifier.showToolSwitch(client, candidate.stack(), blockState);
        });
        // A main-inventory tool is swapped into the selected slot only if the hotbar step did not
        // change the selection this tick and nothing is queued. It is still compared against the
        // stack held at the start of the tick.
        if (this.config.isSwapInventoryToolsIntoHotbar()
                && client.player.getInventory().getSelectedSlot() == selectedSlotIndex
                && !this.clickSimulator.isBusy()) {
            this.findBestSwapToolCandidate(client, blockState, selectedSlotIndex).ifPresent(candidate -> {
                if (!this.isBetterMiningChoice(candidate.stack(), selectedStack, blockState, selectedToolWouldBreak)) {
                    return;
                }

                // The swap targets the player's own inventory menu, since no screen is open on
                // this path. The last argument passes whether the target slot is empty.
                this.inventoryScanner.findAccessiblePlayerSlot(client.player.inventoryMenu, selectedSlotIndex).ifPresent(targetSlot -> {
                    this.clickSimulator.queueRefill(
                            client.player.inventoryMenu.containerId,
                            candidate.screenSlotIndex(),
                            targetSlot.screenSlotIndex(),
                            targetSlot.stack().isEmpty()
                    );
                    this.automationNotifier.showToolSwitch(client, candidate.stack(), blockState);
                });
            });
        }
    }

    /**
     * Refreshes rememberedStacks from the live inventory. Slots whose rule is no longer TOOL or
     * WEAPON lose their memory. Empty or non-matching stacks are skipped without overwriting, so
     * the last matching item is still remembered after it breaks or leaves.
     */
    private void captureKnownTools(Minecraft client) {
        for (Map.Entry<Integer, SlotRule> entry : this.slotManager.getSlotRules().entrySet()) {
            int playerSlotIndex = entry.getKey();
            SlotRole role = entry.getValue().getRole();
            if (!this.isReplacementRole(role)) {
                this.rememberedStacks.remove(playerSlotIndex);
                continue;
            }

            ItemStack currentStack = client.player.getInventory().getItem(playerSlotIndex);
            if (currentStack.isEmpty() || !this.matchesRole(currentStack, entry.getValue())) {
                continue;
            }
            // A copy is stored so that later damage or changes to the live stack do not alter the
            // memory.
            this.rememberedStacks.put(playerSlotIndex, currentStack.copy());
        }
    }

    /**
     * Candidates exclude the target slot, empty stacks and reserved slots, then must pass
     * matchesReplacementCandidate. The highest candidatePriority wins, with remaining durability
     * breaking ties: two equal-priority pickaxes with 100 and 1500 uses left resolve to the 1500
     * one.
     */
    private Optional<InventoryScanner.StackView> findBestReplacementCandidate(
            AbstractContainerScreen<?> screen,
            int targetPlayerSlotIndex,
            SlotRole role,
            ItemStack rememberedStack
    ) {
        return this.inventoryScanner.getAccessiblePlayerStacks(screen).stream()
                .filter(candidate -> candidate.playerSlotIndex() != targetPlayerSlotIndex)
                .filter(candidate -> !candidate.stack().isEmpty())
                .filter(candidate -> !this.inventoryScanner.isReservedSlot(candidate.playerSlotIndex()))
                .filter(candidate -> this.matchesReplacementCandidate(candidate.stack(), role, rememberedStack, targetPlayerSlotIndex))
                .max(Comparator
                        .comparingInt((InventoryScanner.StackView candidate) -> this.candidatePriority(candidate.stack(), role, rememberedStack, targetPlayerSlotIndex))
                        .thenComparingInt(candidate -> this.remainingDurability(candidate.stack())));
    }

    /**
     * A locked rule with a non-blank item id accepts only that exact registry id, ignoring memory
     * and role. Otherwise a stack of the remembered item is accepted even if it no longer matches
     * the role variant. With neither, the rule's role must match, and a missing rule matches
     * nothing.
     */
    private boolean matchesReplacementCandidate(ItemStack candidateStack, SlotRole role, ItemStack rememberedStack, int targetPlayerSlotIndex) {
        SlotRule rule = this.slotManager.getRule(targetPlayerSlotIndex);
        if (rule != null && rule.isLocked()
                && rule.getLockedItemId() != null
                && !rule.getLockedItemId().isBlank()) {
            return rule.getLockedItemId().equals(this.itemId(candidateStack));
        }

        if (rememberedStack != null && !rememberedStack.isEmpty()) {
            return ItemStack.isSameItem(candidateStack, rememberedStack) || this.matchesRole(candidateStack, rule);
        }

        return this.matchesRole(candidateStack, rule);
    }

    /**
     * Ranks accepted candidates. 4: matches the locked item id. 3: same item and components as the
     * remembered stack, such as the same enchantments. 2: same item with different components. 1:
     * matches the rule's role. 0: anything else.
     */
    private int candidatePriority(ItemStack candidateStack, SlotRole role, ItemStack rememberedStack, int targetPlayerSlotIndex) {
        SlotRule rule = this.slotManager.getRule(targetPlayerSlotIndex);
        if (rule != null && rule.isLocked() && rule.getLockedItemId() != null && rule.getLockedItemId().equals(this.itemId(candidateStack))) {
            return 4;
        }

        if (rememberedStack != null && !rememberedStack.isEmpty()) {
            if (ItemStack.isSameItemSameComponents(candidateStack, rememberedStack)) {
                return 3;
            }
            if (ItemStack.isSameItem(candidateStack, rememberedStack)) {
                return 2;
            }
        }

        return this.matchesRole(candidateStack, rule) ? 1 : 0;
    }

    /**
     * Searches hotbar slots 0 to 8 other than the selected one. Ranking order: correct tool for
     * drops (2 over 1), then Silk Touch on an ender chest, then destroy speed, then remaining
     * durability.
     */
    private Optional<InventoryScanner.StackView> findBestHotbarToolCandidate(Minecraft client, BlockState blockState, int selectedSlotIndex) {
        return this.inventoryScanner.getAccessiblePlayerStacks(client.player.inventoryMenu).stream()
                .filter(candidate -> candidate.playerSlotIndex() >= 0 && candidate.playerSlotIndex() < 9)
                .filter(candidate -> candidate.playerSlotIndex() != selectedSlotIndex)
                .filter(candidate -> this.isMiningCandidate(candidate.stack(), blockState))
                .max(Comparator
                        .comparingInt((InventoryScanner.StackView candidate) -> this.miningCandidatePriority(candidate.stack(), blockState))
                        .thenComparingInt(candidate -> this.silkTouchPriority(client, candidate.stack(), blockState))
                        .thenComparingDouble(candidate -> candidate.stack().getDestroySpeed(blockState))
                        .thenComparingInt(candidate -> this.remainingDurability(candidate.stack())));
    }

    /**
     * The attack context is computed once, so every candidate is filtered and ranked against the
     * same context.
     */
    private Optional<InventoryScanner.StackView> findBestHotbarWeaponCandidate(Minecraft client, int selectedSlotIndex) {
        boolean directAttackContext = this.isAttackingEntity(client);
        return this.inventoryScanner.getAccessiblePlayerStacks(client.player.inventoryMenu).stream()
                .filter(candidate -> candidate.playerSlotIndex() >= 0 && candidate.playerSlotIndex() < 9)
                .filter(candidate -> candidate.playerSlotIndex() != selectedSlotIndex)
                .filter(candidate -> this.isCombatWeaponCandidate(candidate.stack(), directAttackContext))
                .max(Comparator.comparingInt((InventoryScanner.StackView candidate) -> this.combatCandidatePriority(candidate.playerSlotIndex(), candidate.stack(), directAttackContext))
                        .thenComparingInt(candidate -> this.remainingDurability(candidate.stack())));
    }

    /**
     * Same ranking as the hotbar search, but over main inventory slots 9 to 35. Each source slot
     * must also pass canUseSwapSource for the TOOL role.
     */
    private Optional<InventoryScanner.StackView> findBestSwapToolCandidate(Minecraft client, BlockState blockState, int selectedSlotIndex) {
        return this.inventoryScanner.getAccessiblePlayerStacks(client.player.inventoryMenu).stream()
                .filter(candidate -> candidate.playerSlotIndex() >= 9 && candidate.playerSlotIndex() < 36)
                .filter(candidate -> candidate.playerSlotIndex() != selectedSlotIndex)
                .filter(candidate -> this.canUseSwapSource(candidate.playerSlotIndex(), candidate.stack(), SlotRole.TOOL))
                .filter(candidate -> this.isMiningCandidate(candidate.stack(), blockState))
                .max(Comparator
                        .comparingInt((InventoryScanner.StackView candidate) -> this.miningCandidatePriority(candidate.stack(), blockState))
                        .thenComparingInt(candidate -> this.silkTouchPriority(client, candidate.stack(), blockState))
                        .thenComparingDouble(candidate -> candidate.stack().getDestroySpeed(blockState))
                        .thenComparingInt(candidate -> this.remainingDurability(candidate.stack())));
    }

    /**
     * Rejects tools at or below the break threshold, so a worn tool is never switched to. Accepts
     * a stack that is correct for drops or faster than the 1.0 baseline on this block.
     */
    private boolean isMiningCandidate(ItemStack stack, BlockState blockState) {
        if (stack.isEmpty()) {
            return false;
        }
        if (this.isBelowToolBreakThreshold(stack)) {
            return false;
        }

        return stack.isCorrectToolForDrops(blockState) || stack.getDestroySpeed(blockState) > 1.0F;
    }

    /**
     * Stacks must match the WEAPON role with no variant. While an entity is being attacked,
     * shields, bows and crossbows are also excluded.
     */
    private boolean isCombatWeaponCandidate(ItemStack stack, boolean directAttackContext) {
        if (stack.isEmpty()) {
            return false;
        }
        if (this.isBelowToolBreakThreshold(stack)) {
            return false;
        }
        if (!SlotRoleVariant.matches(stack, SlotRole.WEAPON, null)) {
            return false;
        }
        return !directAttackContext || this.isDirectAttackWeapon(stack);
    }

    private int miningCandidatePriority(ItemStack stack, BlockState blockState) {
        return stack.isCorrectToolForDrops(blockState) ? 2 : 1;
    }

    /**
     * Decides in order. A non-candidate loses. A breaking held tool loses to any candidate.
     * Otherwise drop-correctness, then Silk Touch preference, then speed with the epsilon margin.
     * Example: held iron pickaxe at 6.0 against a diamond one at 8.0, both correct with no Silk
     * Touch difference, gives 8.0 > 6.05, so switch. An empty hand counts as incorrect with speed
     * 1.0.
     */
    private boolean isBetterMiningChoice(ItemStack candidateStack, ItemStack currentStack, BlockState blockState, boolean currentWillBreak) {
        if (!this.isMiningCandidate(candidateStack, blockState)) {
            return false;
        }
        if (currentWillBreak) {
            return true;
        }

        boolean candidateCorrect = candidateStack.isCorrectToolForDrops(blockState);
        boolean currentCorrect = !currentStack.isEmpty() && currentStack.isCorrectToolForDrops(blockState);
        if (candidateCorrect != currentCorrect) {
            return candidateCorrect;
        }

        boolean candidatePreferredSilkTouch = this.silkTouchPriority(Minecraft.getInstance(), candidateStack, blockState) > 0;
        boolean currentPreferredSilkTouch = this.silkTouchPriority(Minecraft.getInstance(), currentStack, blockState) > 0;
        if (candidatePreferredSilkTouch != currentPreferredSilkTouch) {
            return candidatePreferredSilkTouch;
        }

        float candidateSpeed = candidateStack.getDestroySpeed(blockState);
        float currentSpeed = currentStack.isEmpty() ? 1.0F : currentStack.getDestroySpeed(blockState);
        return candidateSpeed > currentSpeed + MINING_SPEED_EPSILON;
    }

    /**
     * Returns 1 only when the ender chest preference is on, the block is an ender chest and the
     * stack carries Silk Touch. Other blocks are never affected.
     */
    private int silkTouchPriority(Minecraft client, ItemStack stack, BlockState blockState) {
        return this.shouldPreferSilkTouchOnEnderChest(blockState) && this.hasSilkTouch(client, stack) ? 1 : 0;
    }

    private boolean shouldPreferSilkTouchOnEnderChest(BlockState blockState) {
        return this.config.isPreferSilkTouchPickaxeForEnderChest()
                && blockState.getBlock() instanceof EnderChestBlock;
    }

    private boolean hasSilkTouch(Minecraft client, ItemStack stack) {
        if (client.level == null || stack.isEmpty()) {
            return false;
        }

        // The Silk Touch holder is resolved from the level's registries on each call; both lookups
        // throw if the entry is absent.
        Holder<Enchantment> silkTouch = client.level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.SILK_TOUCH);
        return EnchantmentHelper.getItemEnchantmentLevel(silkTouch, stack) > 0;
    }

    /**
     * Only a damageable stack below the threshold that is effective on this block triggers
     * protection. A worn tool aimed at a block it does not help with raises no warning and forces
     * no switch.
     */
    private boolean shouldProtectBreakingTool(ItemStack stack, BlockState blockState) {
        return this.config.isSwapBeforeToolBreak()
                && !stack.isEmpty()
                && stack.isDamageableItem()
                && this.isBelowToolBreakThreshold(stack)
                && (stack.isCorrectToolForDrops(blockState) || stack.getDestroySpeed(blockState) > 1.0F);
    }

    /**
     * Returns false when swap-before-break is off, so worn tools then stay eligible everywhere.
     */
    private boolean isBelowToolBreakThreshold(ItemStack stack) {
        if (!this.config.isSwapBeforeToolBreak() || stack.isEmpty() || !stack.isDamageableItem()) {
            return false;
        }

        int thresholdPercent = this.config.getToolBreakWarningThresholdPercent();
        // A threshold of zero or less falls back to checking only whether the next damage point
        // breaks the item.
        if (thresholdPercent <= 0) {
            return stack.nextDamageWillBreak();
        }

        int remainingDurability = this.remainingDurability(stack);
        // Example: max damage 1561 at 5 percent gives ceil(78.05) = 79, so 79 or fewer uses left
        // counts as breaking. The floor of 1 covers small tools: 59 at 1 percent gives ceil(0.59)
        // = 1.
        int thresholdDurability = Math.max(1, (int) Math.ceil(stack.getMaxDamage() * (thresholdPercent / 100.0D)));
        return remainingDurability <= thresholdDurability;
    }

    /**
     * Each tick the player is hurt refills the hold to the full count. Otherwise it drops by one
     * until it reaches zero.
     */
    private void updateCombatState(Minecraft client) {
        if (client.player == null) {
            this.combatHoldTicks = 0;
            return;
        }

        if (client.player.hurtTime > 0) {
            this.combatHoldTicks = COMBAT_HOLD_TICKS;
            return;
        }

        if (this.combatHoldTicks > 0) {
            this.combatHoldTicks -= 1;
        }
    }

    /**
     * Weapons are preferred while the hold is active, or while the crosshair is on an entity and
     * attack is held.
     */
    private boolean shouldPreferCombatWeapon(Minecraft client) {
        return this.combatHoldTicks > 0 || this.isAttackingEntity(client);
    }

    private boolean isAttackingEntity(Minecraft client) {
        return client.hitResult instanceof EntityHitResult && client.options.keyAttack.isDown();
    }

    /**
     * Leaves the hand alone when it already holds a melee weapon or a valid weapon for the
     * context. Otherwise it selects the best hotbar weapon, or, if enabled, queues a swap from the
     * main inventory. Unlike mining, no notification is shown.
     */
    private void handleCombatWeaponSwitch(Minecraft client) {
        if (client.player == null || MinecraftCompat.screen(client) != null || this.clickSimulator.isBusy()) {
            return;
        }

        Inventory inventory = client.player.getInventory();
        int selectedSlotIndex = inventory.getSelectedSlot();
        ItemStack selectedStack = inventory.getItem(selectedSlotIndex);
        boolean directAttackContext = this.isAttackingEntity(client);
        if (this.isHeldDirectAttackWeapon(selectedStack) || this.isCombatWeaponCandidate(selectedStack, directAttackContext)) {
            return;
        }

        Optional<InventoryScanner.StackView> hotbarCandidate = this.findBestHotbarWeaponCandidate(client, selectedSlotIndex);
        if (hotbarCandidate.isPresent()) {
            this.activateHotbarSlot(client, hotbarCandidate.get().playerSlotIndex());
            return;
        }

        if (!this.config.isSwapInventoryToolsIntoHotbar()) {
            return;
        }

        this.findBestSwapWeaponCandidate(client, selectedSlotIndex).ifPresent(candidate -> {
            this.inventoryScanner.findAccessiblePlayerSlot(client.player.inventoryMenu, selectedSlotIndex).ifPresent(targetSlot -> {
                this.clickSimulator.queueRefill(
                        client.player.inventoryMenu.containerId,
                        candidate.screenSlotIndex(),
                        targetSlot.screenSlotIndex(),
                        targetSlot.stack().isEmpty()
                );
            });
        });
    }

    /**
     * Ranks weapon candidates. Slots with a WEAPON rule score 4 for melee and 0 otherwise during a
     * direct attack, and 3 or 2 outside one. Unruled weapons score 2 for melee, and 0 or 1 for
     * others. Example, no direct attack: a bow in a WEAPON slot and a sword in an unruled slot
     * both score 2, so durability decides.
     */
    private int combatCandidatePriority(int playerSlotIndex, ItemStack stack, boolean directAttackContext) {
        SlotRule rule = this.slotManager.getRule(playerSlotIndex);
        boolean directAttackWeapon = this.isDirectAttackWeapon(stack);

        if (rule != null && rule.getRole() == SlotRole.WEAPON) {
            if (directAttackContext) {
                return directAttackWeapon ? 4 : 0;
            }
            return directAttackWeapon ? 3 : 2;
        }

        if (!SlotRoleVariant.matches(stack, SlotRole.WEAPON, null)) {
            return 0;
        }

        if (directAttackContext) {
            return directAttackWeapon ? 2 : 0;
        }

        return directAttackWeapon ? 2 : 1;
    }

    /**
     * Main inventory counterpart of the hotbar weapon search, limited to slots 9 to 35 and to
     * sources allowed for the WEAPON role.
     */
    private Optional<InventoryScanner.StackView> findBestSwapWeaponCandidate(Minecraft client, int selectedSlotIndex) {
        boolean directAttackContext = this.isAttackingEntity(client);
        return this.inventoryScanner.getAccessiblePlayerStacks(client.player.inventoryMenu).stream()
                .filter(candidate -> candidate.playerSlotIndex() >= 9 && candidate.playerSlotIndex() < 36)
                .filter(candidate -> candidate.playerSlotIndex() != selectedSlotIndex)
                .filter(candidate -> this.canUseSwapSource(candidate.playerSlotIndex(), candidate.stack(), SlotRole.WEAPON))
                .filter(candidate -> this.isCombatWeaponCandidate(candidate.stack(), directAttackContext))
                .max(Comparator.comparingInt((InventoryScanner.StackView candidate) -> this.combatCandidatePriority(candidate.playerSlotIndex(), candidate.stack(), directAttackContext))
                        .thenComparingInt(candidate -> this.remainingDurability(candidate.stack())));
    }

    /**
     * A slot without a rule may always be taken from, and a locked slot never. A ruled slot gives
     * up its stack only if its role is the desired one and the stack matches it, so stacks
     * assigned to other roles stay put.
     */
    private boolean canUseSwapSource(int playerSlotIndex, ItemStack stack, SlotRole desiredRole) {
        SlotRule sourceRule = this.slotManager.getRule(playerSlotIndex);
        if (sourceRule == null) {
            return true;
        }
        if (sourceRule.isLocked()) {
            return false;
        }
        return sourceRule.getRole() == desiredRole && this.matchesRole(stack, sourceRule);
    }

    /**
     * Anything other than a shield, bow or crossbow counts, including non-weapons. Callers pair
     * this with a WEAPON role match.
     */
    private boolean isDirectAttackWeapon(ItemStack stack) {
        return !(stack.getItem() instanceof ShieldItem)
                && !(stack.getItem() instanceof BowItem)
                && !(stack.getItem() instanceof CrossbowItem);
    }

    private boolean isHeldDirectAttackWeapon(ItemStack stack) {
        return !stack.isEmpty()
                && SlotRoleVariant.matches(stack, SlotRole.WEAPON, null)
                && this.isDirectAttackWeapon(stack);
    }

    /**
     * Changes the selection locally and sends the carried-item packet so the server's held slot
     * follows. Indices outside 0 to 8 are ignored.
     */
    private void activateHotbarSlot(Minecraft client, int hotbarSlotIndex) {
        if (hotbarSlotIndex < 0 || hotbarSlotIndex >= 9 || client.player == null) {
            return;
        }

        client.player.getInventory().setSelectedSlot(hotbarSlotIndex);
        client.player.connection.send(new ServerboundSetCarriedItemPacket(hotbarSlotIndex));
    }

    /**
     * With switch-back disabled the record is only forgotten; otherwise the previous slot is
     * restored when valid.
     */
    private void endMiningSwitchContext(Minecraft client) {
        if (!this.config.isAutoSwitchBackAfterMining()) {
            this.clearMiningToolSwitchState();
            return;
        }

        this.restoreMiningToolSelection(client);
    }

    /**
     * Chained switches keep the original slot. From slot 0 to 2 records restore 0 and auto 2. A
     * later switch from 2 to 4 matches the auto slot, so restore stays 0 and auto becomes 4. If
     * the new slot equals the restore slot, nothing remains to restore and the state is cleared.
     */
    private void rememberMiningToolSwitch(int currentSlotIndex, int nextSlotIndex) {
        if (!this.config.isAutoSwitchBackAfterMining()) {
            this.clearMiningToolSwitchState();
            return;
        }

        if (!this.hasPendingMiningRestore() || currentSlotIndex != this.miningAutoSelectedSlotIndex) {
            this.miningRestoreSlotIndex = currentSlotIndex;
        }

        this.miningAutoSelectedSlotIndex = nextSlotIndex;
        if (this.miningRestoreSlotIndex == this.miningAutoSelectedSlotIndex) {
            this.clearMiningToolSwitchState();
        }
    }

    /**
     * Restores only while the selection is still the auto-selected slot, and only to a different
     * hotbar slot. The state is cleared in every case that reaches a pending restore.
     */
    private void restoreMiningToolSelection(Minecraft client) {
        if (client.player == null || !this.hasPendingMiningRestore()) {
            return;
        }

        int selectedSlotIndex = client.player.getInventory().getSelectedSlot();
        if (selectedSlotIndex != this.miningAutoSelectedSlotIndex) {
            this.clearMiningToolSwitchState();
            return;
        }

        if (this.miningRestoreSlotIndex < 0
                || this.miningRestoreSlotIndex >= 9
                || this.miningRestoreSlotIndex == this.miningAutoSelectedSlotIndex) {
            this.clearMiningToolSwitchState();
            return;
        }

        this.activateHotbarSlot(client, this.miningRestoreSlotIndex);
        this.clearMiningToolSwitchState();
    }

    private boolean hasPendingMiningRestore() {
        return this.miningRestoreSlotIndex >= 0 && this.miningAutoSelectedSlotIndex >= 0;
    }

    private void clearMiningToolSwitchState() {
        this.miningRestoreSlotIndex = -1;
        this.miningAutoSelectedSlotIndex = -1;
    }

    /**
     * Non-damageable stacks report 0, so in durability tie-breaks they rank below any damageable
     * stack with uses left.
     */
    private int remainingDurability(ItemStack stack) {
        if (!stack.isDamageableItem()) {
            return 0;
        }
        return stack.getMaxDamage() - stack.getDamageValue();
    }

    /**
     * Without a rule nothing matches, so callers treat a null rule as a rejection.
     */
    private boolean matchesRole(ItemStack stack, SlotRule rule) {
        if (rule == null) {
            return false;
        }
        return SlotRoleVariant.matches(stack, rule.getRole(), rule.getRoleVariantId());
    }

    private boolean isReplacementRole(SlotRole role) {
        return role == SlotRole.TOOL || role == SlotRole.WEAPON;
    }

    /**
     * Produces the registry key string that locked item ids are compared against.
     */
    private String itemId(ItemStack stack) {
        return stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }
}
