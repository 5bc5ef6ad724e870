/*
 * Reads the slots of an open container menu into copied snapshots, split into player-inventory
 * slots (StackView) and slots of any other container (ContainerStackView), and uses the per-slot
 * rules from SlotManager to choose where items should come from or go. The finder methods start
 * from getAccessiblePlayerStacks or getContainerStacks, filter by emptiness, locks and rule
 * matches, and pick one slot with Stream.max or findFirst. Rule matching is layered: a locked item
 * id first, then a preferred item id, then the slot role. Refill matching also uses a remembered
 * item id and a component signature, which rememberRefillIdentity writes back into the rule.
 * Screen overloads that have a menu twin pass screen.getMenu() to it.
 */
package com.fenvivia.inventory;

import com.fenvivia.mixin.client.SlotAccessor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class InventoryScanner {
    /**
     * Rules are looked up here by player inventory slot index, never by the position of the slot
     * in the menu.
     */
    private final SlotManager slotManager;

    public InventoryScanner(SlotManager slotManager) {
        this.slotManager = slotManager;
    }

    public Optional<StackView> findAccessiblePlayerSlot(AbstractContainerScreen<?> screen, int playerSlotIndex) {
        return findAccessiblePlayerSlot(screen.getMenu(), playerSlotIndex);
    }

    /**
     * Linear search over the player slots. It returns empty when the menu exposes no slot mapped
     * to that player index, and the first in menu order if several are mapped to it.
     */
    public Optional<StackView> findAccessiblePlayerSlot(AbstractContainerMenu menu, int playerSlotIndex) {
        return getAccessiblePlayerStacks(menu).stream()
                .filter(stack -> stack.playerSlotIndex() == playerSlotIndex)
                .findFirst();
    }

    public List<StackView> getAccessiblePlayerStacks(AbstractContainerScreen<?> screen) {
        return getAccessiblePlayerStacks(screen.getMenu());
    }

    /**
     * Keeps only slots backed by the player's Inventory, in menu order. screenSlotIndex is the
     * position in menu.slots, while playerSlotIndex is the slot's own container index, read
     * through the SlotAccessor mixin. Stacks are copied, so later changes to the live slots do not
     * alter the returned views.
     */
    public List<StackView> getAccessiblePlayerStacks(AbstractContainerMenu menu) {
        List<StackView> stacks = new ArrayList<>();
        for (int screenSlotIndex = 0; screenSlotIndex < menu.slots.size(); screenSlotIndex++) {
            Slot screenSlot = menu.slots.get(screenSlotIndex);
            if (screenSlot.container instanceof Inventory) {
                int playerSlotIndex = ((SlotAccessor) screenSlot).fenvivia$getInventorySlot();
                stacks.add(new StackView(screenSlotIndex, playerSlotIndex, screenSlot.getItem().copy()));
            }
        }
        return stacks;
    }

    public List<ContainerStackView> getContainerStacks(AbstractContainerScreen<?> screen) {
        return getContainerStacks(screen.getMenu());
    }

    /**
     * Mirror of getAccessiblePlayerStacks for every slot not backed by the player Inventory,
     * output slots included. containerSlotIndex is the index within that slot's own container.
     */
    public List<ContainerStackView> getContainerStacks(AbstractContainerMenu menu) {
        List<ContainerStackView> stacks = new ArrayList<>();
        for (int screenSlotIndex = 0; screenSlotIndex < menu.slots.size(); screenSlotIndex++) {
            Slot screenSlot = menu.slots.get(screenSlotIndex);
            if (!(screenSlot.container instanceof Inventory)) {
                int containerSlotIndex = ((SlotAccessor) screenSlot).fenvivia$getInventorySlot();
                stacks.add(new ContainerStackView(screenSlotIndex, containerSlotIndex, screenSlot.getItem().copy()));
            }
        }
        return stacks;
    }

    public Optional<StackView> findBestRefillCandidate(
            AbstractContainerScreen<?> screen,
            int targetPlayerSlotIndex,
            SlotRule rule,
            ItemStack targetStack
    ) {
        return findBestRefillCandidate(screen.getMenu(), targetPlayerSlotIndex, rule, targetStack);
    }

    /**
     * targetStack is what the target slot holds now. When it is non-empty, only stacks with the
     * same item and components qualify; when it is empty, the rule's stored identity, preferred
     * item or role decides (see matchesAutomaticRefillCandidate).
     */
    public Optional<StackView> findBestRefillCandidate(
            AbstractContainerMenu menu,
            int targetPlayerSlotIndex,
            SlotRule rule,
            ItemStack targetStack
    ) {
        // Candidates exclude the target slot itself, empty stacks and locked slots. The max picks
        // an untagged slot over one with a rule, then the stronger match tier, then
        // refillSourcePreference; when scores tie, Stream.max keeps the first of them in menu
        // order.
        return getAccessiblePlayerStacks(menu).stream()
                .filter(candidate -> candidate.playerSlotIndex() != targetPlayerSlotIndex)
                .filter(candidate -> !candidate.stack().isEmpty())
                .filter(candidate -> !isProtectedSlot(candidate.playerSlotIndex()))
                .filter(candidate -> matchesAutomaticRefillCandidate(candidate.stack(), targetStack, rule))
                .max(Comparator
                        .comparingInt((StackView candidate) -> isReservedSlot(candidate.playerSlotIndex()) ? 0 : 1)
                        .thenComparingInt(candidate -> automaticRefillCandidatePriority(candidate.stack(), targetStack, rule))
                        .thenComparingInt(candidate -> refillSourcePreference(candidate.stack())));
    }

    public Optional<StackView> findRelocationTarget(
            AbstractContainerScreen<?> screen,
            int sourcePlayerSlotIndex,
            ItemStack sourceStack
    ) {
        return findRelocationTarget(screen.getMenu(), sourcePlayerSlotIndex, sourceStack);
    }

    public Optional<StackView> findRelocationTarget(
            AbstractContainerMenu menu,
            int sourcePlayerSlotIndex,
            ItemStack sourceStack
    ) {
        // Only empty hotbar and main-inventory slots (below 36) other than the source qualify, so
        // a stray item never lands in an armour or offhand slot. A slot whose rule rejects the
        // source scores 0 and is dropped, and a tagged slot that accepts it (2) beats an untagged
        // one (1).
        return getAccessiblePlayerStacks(menu).stream()
                .filter(candidate -> candidate.playerSlotIndex() != sourcePlayerSlotIndex)
                .filter(candidate -> candidate.playerSlotIndex() < 36)
                .filter(candidate -> candidate.stack().isEmpty())
                .filter(candidate -> relocationPriority(candidate.playerSlotIndex(), sourceStack) > 0)
                .max(Comparator.comparingInt(candidate -> relocationPriority(candidate.playerSlotIndex(), sourceStack)));
    }

    /**
     * Returns the first qualifying empty slot in menu order. Untagged slots are never returned,
     * because matchesTaggedRule rejects a null rule. With includeHotbar false, player indices 0 to
     * 8 are skipped, and indices 36 and above are always skipped. Locked slots are excluded even
     * when their pinned item matches.
     */
    public Optional<StackView> findEmptyTaggedDestination(
            AbstractContainerScreen<?> screen,
            ItemStack sourceStack,
            boolean includeHotbar
    ) {
        return getAccessiblePlayerStacks(screen).stream()
                .filter(candidate -> candidate.stack().isEmpty())
                .filter(candidate -> includeHotbar || candidate.playerSlotIndex() >= 9)
                .filter(candidate -> candidate.playerSlotIndex() < 36)
                .filter(candidate -> !isProtectedSlot(candidate.playerSlotIndex()))
                .filter(candidate -> matchesTaggedRule(sourceStack, slotManager.getRule(candidate.playerSlotIndex())))
                .findFirst();
    }

    /**
     * mayPlace is asked of the live slot through the screen index, since the view only holds a
     * copy. Among several partial stacks, the first in menu order wins, because how full a stack
     * is does not change its priority.
     */
    public Optional<ContainerStackView> findBestContainerDepositTarget(
            AbstractContainerScreen<?> screen,
            ItemStack sourceStack
    ) {
        // Partial stacks of the same item and components (2) beat empty slots (1). Full or
        // unstackable stacks, and slots that refuse the item such as a crafting result slot, are
        // never deposit targets.
        return getContainerStacks(screen).stream()
                .filter(candidate -> screen.getMenu().slots.get(candidate.screenSlotIndex()).mayPlace(sourceStack))
                .filter(candidate -> canDepositInto(candidate.stack(), sourceStack))
                .max(Comparator.comparingInt(candidate -> depositPriority(candidate.stack(), sourceStack)));
    }

    /**
     * Protected means the rule's locked flag is set, whatever its role.
     */
    public boolean isProtectedSlot(int slotIndex) {
        return slotManager.isLocked(slotIndex);
    }

    /**
     * Any rule at all counts as reserved, even one whose role accepts every item.
     */
    public boolean isReservedSlot(int slotIndex) {
        return slotManager.getRule(slotIndex) != null;
    }

    /**
     * Precedence: a locked rule with a non-blank locked item id accepts only that item; otherwise
     * a non-blank preferred item id accepts only that item; otherwise the role decides. Example: a
     * TOOL rule with a preferred id accepts only that id, not every tool.
     */
    public boolean matchesTaggedRule(ItemStack stack, SlotRule rule) {
        if (stack.isEmpty() || rule == null) {
            return false;
        }
        if (rule.isLocked() && rule.getLockedItemId() != null && !rule.getLockedItemId().isBlank()) {
            return rule.getLockedItemId().equals(itemId(stack));
        }
        if (hasPreferredItem(rule)) {
            return rule.getPreferredItemId().equals(itemId(stack));
        }
        // UTILITY and REFILLABLE accept any non-empty stack. SPECIFIC_ITEM and JUNK without a
        // preferred id accept nothing. A LOCKED role still compares its locked item id when the
        // locked flag is off.
        return switch (rule.getRole()) {
            case LOCKED -> rule.getLockedItemId() != null && rule.getLockedItemId().equals(itemId(stack));
            case SPECIFIC_ITEM -> hasPreferredItem(rule) && rule.getPreferredItemId().equals(itemId(stack));
            case JUNK -> hasPreferredItem(rule) && rule.getPreferredItemId().equals(itemId(stack));
            case UTILITY, REFILLABLE -> true;
            case TOOL, WEAPON, FOOD, BLOCK -> matchesRole(stack, rule);
        };
    }

    /**
     * Says whether a wrong item in this slot counts as a mismatch. A set locked flag overrides the
     * role and enforces only when a locked item id is recorded. TOOL, WEAPON, FOOD and BLOCK
     * always enforce, SPECIFIC_ITEM only with a preferred id, and JUNK, UTILITY and REFILLABLE
     * never do.
     */
    public boolean shouldEnforceMatch(SlotRule rule) {
        if (rule == null) {
            return false;
        }
        if (rule.isLocked()) {
            return rule.getLockedItemId() != null && !rule.getLockedItemId().isBlank();
        }
        return switch (rule.getRole()) {
            case TOOL, WEAPON, FOOD, BLOCK -> true;
            case JUNK -> false;
            case SPECIFIC_ITEM -> hasPreferredItem(rule);
            case LOCKED -> rule.getLockedItemId() != null && !rule.getLockedItemId().isBlank();
            case UTILITY, REFILLABLE -> false;
        };
    }

    /**
     * True if the rule of any slot would accept the stack.
     */
    public boolean matchesAnyTaggedRule(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        return slotManager.getSlotRules().values().stream()
                .anyMatch(rule -> matchesTaggedRule(stack, rule));
    }

    /**
     * A non-blank remembered signature or item id, set by rememberRefillIdentity or
     * SlotManager.toggleAutoRefill.
     */
    public boolean hasStoredRefillIdentity(SlotRule rule) {
        return hasRefillSignature(rule) || hasRefillItem(rule);
    }

    /**
     * There are three regimes, checked in order. FOOD slots ignore the stored identity and defer
     * to matchesTaggedRule. Slots with a stored refill identity require that identity, even for
     * roles that otherwise accept anything. All other slots mismatch only when shouldEnforceMatch
     * deems the rule strict. Example: a UTILITY slot remembering minecraft:torch reports stone as
     * a mismatch, while a UTILITY slot without a remembered identity does not.
     */
    public boolean isManualPlacementMismatch(ItemStack stack, SlotRule rule) {
        if (stack.isEmpty() || rule == null) {
            return false;
        }
        if (usesSoftRefillMemory(rule)) {
            return !matchesTaggedRule(stack, rule);
        }
        if (hasStoredRefillIdentity(rule)) {
            return !matchesStoredRefillIdentity(stack, rule);
        }
        return shouldEnforceMatch(rule) && !matchesTaggedRule(stack, rule);
    }

    /**
     * A stored signature wins over the bare item id, so it also demands equal components, and the
     * item id is then not consulted.
     */
    public boolean matchesStoredRefillIdentity(ItemStack stack, SlotRule rule) {
        if (stack.isEmpty() || rule == null) {
            return false;
        }
        if (hasRefillSignature(rule)) {
            return rule.getRefillItemSignature().equals(stackSignature(stack));
        }
        return hasRefillItem(rule) && rule.getRefillItemId().equals(itemId(stack));
    }

    /**
     * Stacks with the same item but different components give different strings.
     * SlotManager.toggleAutoRefill builds the same itemId|components form inline, so the two must
     * stay in step for stored signatures to match.
     */
    public String stackSignature(ItemStack stack) {
        if (stack.isEmpty()) {
            return "";
        }
        return itemId(stack) + "|" + stack.getComponents().toString();
    }

    /**
     * Only auto-refill rules with a non-empty stack capture. FOOD captures anything its tagged
     * rule accepts, and a rule that already has an identity captures only stacks matching it.
     * Otherwise a strict rule needs a tagged match, while a loose one takes any stack. Example: a
     * rule remembering only an item id captures a stack of that item, which then adds the
     * signature.
     */
    public boolean shouldCaptureRefillIdentity(SlotRule rule, ItemStack stack) {
        if (rule == null || !rule.isAutoRefill() || stack.isEmpty()) {
            return false;
        }
        if (usesSoftRefillMemory(rule)) {
            return matchesTaggedRule(stack, rule);
        }
        if (hasStoredRefillIdentity(rule)) {
            return matchesStoredRefillIdentity(stack, rule);
        }
        return !shouldEnforceMatch(rule) || matchesTaggedRule(stack, rule);
    }

    /**
     * Mutates the rule in place and skips setters whose value is unchanged. It does not save
     * anything itself.
     */
    public void rememberRefillIdentity(SlotRule rule, ItemStack stack) {
        if (!shouldCaptureRefillIdentity(rule, stack)) {
            return;
        }
        String itemId = itemId(stack);
        String signature = stackSignature(stack);
        if (!itemId.equals(rule.getRefillItemId())) {
            rule.setRefillItemId(itemId);
        }
        if (!signature.equals(rule.getRefillItemSignature())) {
            rule.setRefillItemSignature(signature);
        }
    }

    /**
     * Same layering as matchesTaggedRule, but the target's current content comes second: a locked
     * item id wins, then a non-empty target demands the same item and components. With an empty
     * target, the remembered signature, remembered item id, preferred id and role are tried in
     * turn, each only if the earlier ones are absent. Example: with an empty target and a stored
     * signature, only stacks with exactly that signature pass, whatever the preferred id says.
     */
    public boolean matchesAutomaticRefillCandidate(ItemStack candidateStack, ItemStack targetStack, SlotRule rule) {
        if (candidateStack.isEmpty() || rule == null) {
            return false;
        }
        if (rule.isLocked() && rule.getLockedItemId() != null && !rule.getLockedItemId().isBlank()) {
            return rule.getLockedItemId().equals(itemId(candidateStack));
        }
        if (!targetStack.isEmpty()) {
            return ItemStack.isSameItemSameComponents(candidateStack, targetStack);
        }
        if (hasRefillSignature(rule)) {
            return rule.getRefillItemSignature().equals(stackSignature(candidateStack));
        }
        if (hasRefillItem(rule)) {
            return rule.getRefillItemId().equals(itemId(candidateStack));
        }
        if (hasPreferredItem(rule)) {
            return rule.getPreferredItemId().equals(itemId(candidateStack));
        }
        return matchesRole(candidateStack, rule);
    }

    /**
     * Tiers that mirror the filter: 5 for the locked item, 4 for a match with the target, and,
     * when the target is empty, 3 for the signature, 2 for the item id, and 1 for the preferred id
     * or role. It is compared only after the untagged-slot criterion in findBestRefillCandidate.
     */
    public int automaticRefillCandidatePriority(ItemStack candidateStack, ItemStack targetStack, SlotRule rule) {
        if (rule.isLocked() && rule.getLockedItemId() != null && rule.getLockedItemId().equals(itemId(candidateStack))) {
            return 5;
        }
        if (!targetStack.isEmpty() && ItemStack.isSameItemSameComponents(candidateStack, targetStack)) {
            return 4;
        }
        if (targetStack.isEmpty() && hasRefillSignature(rule) && rule.getRefillItemSignature().equals(stackSignature(candidateStack))) {
            return 3;
        }
        if (targetStack.isEmpty() && hasRefillItem(rule) && rule.getRefillItemId().equals(itemId(candidateStack))) {
            return 2;
        }
        if (targetStack.isEmpty() && hasPreferredItem(rule) && rule.getPreferredItemId().equals(itemId(candidateStack))) {
            return 1;
        }
        return targetStack.isEmpty() && matchesRole(candidateStack, rule) ? 1 : 0;
    }

    private boolean matchesRule(ItemStack candidateStack, ItemStack targetStack, SlotRule rule) {
        if (rule.isLocked() && rule.getLockedItemId() != null && !rule.getLockedItemId().isBlank()) {
            return rule.getLockedItemId().equals(itemId(candidateStack));
        }
        if (!targetStack.isEmpty() && ItemStack.isSameItemSameComponents(candidateStack, targetStack)) {
            return true;
        }
        if (hasPreferredItem(rule)) {
            return rule.getPreferredItemId().equals(itemId(candidateStack));
        }
        return matchesRole(candidateStack, rule);
    }

    private int candidatePriority(ItemStack candidateStack, ItemStack targetStack, SlotRule rule) {
        if (rule.isLocked() && rule.getLockedItemId() != null && rule.getLockedItemId().equals(itemId(candidateStack))) {
            return 4;
        }
        if (!targetStack.isEmpty() && ItemStack.isSameItemSameComponents(candidateStack, targetStack)) {
            return 3;
        }
        if (hasPreferredItem(rule) && rule.getPreferredItemId().equals(itemId(candidateStack))) {
            return 2;
        }
        return matchesRole(candidateStack, rule) ? 1 : 0;
    }

    /**
     * Damageable items score their remaining durability: pickaxes with 100 and 40 damage out of
     * 250 score 150 and 210, so the less worn one wins. Stackable items score minus their count,
     * so a stack of 5 (-5) beats a stack of 64 (-64). Anything else ties at 0.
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

    private boolean matchesRole(ItemStack stack, SlotRule rule) {
        return SlotRoleVariant.matches(stack, rule.getRole(), rule.getRoleVariantId());
    }

    private boolean hasRefillItem(SlotRule rule) {
        return rule.getRefillItemId() != null && !rule.getRefillItemId().isBlank();
    }

    private boolean hasRefillSignature(SlotRule rule) {
        return rule.getRefillItemSignature() != null && !rule.getRefillItemSignature().isBlank();
    }

    /**
     * Only FOOD rules use soft memory: their stored refill identity is not required of stacks
     * placed by hand or captured.
     */
    private boolean usesSoftRefillMemory(SlotRule rule) {
        return rule.getRole() == SlotRole.FOOD;
    }

    private boolean hasPreferredItem(SlotRule rule) {
        return rule.getPreferredItemId() != null && !rule.getPreferredItemId().isBlank();
    }

    private int relocationPriority(int targetPlayerSlotIndex, ItemStack sourceStack) {
        SlotRule targetRule = slotManager.getRule(targetPlayerSlotIndex);
        if (targetRule == null) {
            return 1;
        }

        return matchesTaggedRule(sourceStack, targetRule) ? 2 : 0;
    }

    /**
     * Empty container slots always qualify here, since mayPlace is checked by the caller. A
     * non-empty slot needs the same item and components, a stackable item and room left: 63 of 64
     * qualifies, 64 of 64 does not.
     */
    private boolean canDepositInto(ItemStack containerStack, ItemStack sourceStack) {
        if (containerStack.isEmpty()) {
            return true;
        }

        return ItemStack.isSameItemSameComponents(containerStack, sourceStack)
                && containerStack.isStackable()
                && containerStack.getCount() < containerStack.getMaxStackSize();
    }

    private int depositPriority(ItemStack containerStack, ItemStack sourceStack) {
        if (containerStack.isEmpty()) {
            return 1;
        }

        return ItemStack.isSameItemSameComponents(containerStack, sourceStack) ? 2 : 0;
    }

    /**
     * A namespaced registry id such as minecraft:stone, the same form stored in the rules' item
     * ids.
     */
    private String itemId(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /**
     * Snapshot of one player slot. playerSlotIndex is both the Inventory index and the SlotManager
     * rule key, and slotIndex() is an alias for it. itemId() returns an empty string for an empty
     * stack, unlike the scanner's private itemId.
     */
    public record StackView(int screenSlotIndex, int playerSlotIndex, ItemStack stack) {
        public int slotIndex() {
            return playerSlotIndex;
        }

        public String itemId() {
            return stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        }

        public int count() {
            return stack.getCount();
        }

        public boolean empty() {
            return stack.isEmpty();
        }
    }

    /**
     * containerSlotIndex is the slot's index inside its own container, not its position in the
     * menu.
     */
    public record ContainerStackView(int screenSlotIndex, int containerSlotIndex, ItemStack stack) {
    }
}
