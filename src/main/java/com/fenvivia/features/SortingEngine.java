/*
 * Plans a sort of either the player's inventory or the open container by queuing simulated slot
 * clicks through the ClickSimulator. queueSort picks the side, and each side copies the scanned
 * stacks into mutable views. It then runs three passes in a fixed order: fill empty rule-tagged
 * slots with the best matching item, merge partial stacks, then reorder the free slots. After
 * every queued move the views are updated to the expected result, so later passes plan against the
 * post-click layout rather than the live screen. The boolean result reports whether any move was
 * queued.
 */
package com.fenvivia.features;

import com.fenvivia.config.FenviViaConfig;
import com.fenvivia.interaction.ClickSimulator;
import com.fenvivia.inventory.InventoryScanner;
import com.fenvivia.inventory.SlotManager;
import com.fenvivia.inventory.SlotRole;
import com.fenvivia.inventory.SlotRoleVariant;
import com.fenvivia.inventory.SlotRule;
import com.fenvivia.mixin.client.AbstractContainerScreenAccessor;
import com.fenvivia.storage.ChestLocator;
import com.fenvivia.storage.ChestManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

public final class SortingEngine {
	private final SlotManager slotManager;
	private final ChestLocator chestLocator;
	private final ChestManager chestManager;
	private final InventoryScanner inventoryScanner;
	private final FenviViaConfig config;

	public SortingEngine(SlotManager slotManager, ChestLocator chestLocator, ChestManager chestManager, InventoryScanner inventoryScanner, FenviViaConfig config) {
		this.slotManager = slotManager;
		this.chestLocator = chestLocator;
		this.chestManager = chestManager;
		this.inventoryScanner = inventoryScanner;
		this.config = config;
	}

	/**
	 * A container sort needs a CHEST choice, a resolved chest target and at least one container
	 * stack; every other case falls back to the player sort, even when the hovered slot pointed at
	 * the container.
	 */
	public boolean queueSort(Minecraft client, AbstractContainerScreen<?> screen, ClickSimulator clickSimulator) {
		ChestLocator.ChestTarget chestTarget = this.chestLocator.resolveCurrentTarget(client);

		SortTarget sortTarget = this.resolveSortTarget(screen, chestTarget);

		if (sortTarget == SortTarget.CHEST && chestTarget != null && !this.inventoryScanner.getContainerStacks(screen).isEmpty()) {
			return this.queueChestSort(screen, clickSimulator, chestTarget);
		}

		return this.queuePlayerSort(screen, clickSimulator);
	}

	/**
	 * Returns false without planning anything while the simulator still has pending clicks,
	 * because the views are built from the current screen contents.
	 */
	private boolean queuePlayerSort(AbstractContainerScreen<?> screen, ClickSimulator clickSimulator) {
		if (clickSimulator.isBusy()) {
			return false;
		}

		// Copies each stack so the passes can rewrite the views without touching the real slots,
		// and orders them by player slot index so every pass walks the inventory in slot order.
		List<MutablePlayerStackView> playerSlots = this.inventoryScanner.getAccessiblePlayerStacks(screen)
			.stream()
			.sorted(Comparator.comparingInt(InventoryScanner.StackView::playerSlotIndex))
			.map(stack -> new MutablePlayerStackView(stack.screenSlotIndex(), stack.playerSlotIndex(), stack.stack().copy()))
			.collect(ArrayList::new, ArrayList::add, ArrayList::addAll);

		// Runs over every accessible slot, hotbar included, so a rule on a hotbar slot can still
		// be filled, but sources come only from untagged slots 9..35.
		boolean queued = this.placeItemsIntoTaggedPlayerSlots(screen, clickSimulator, playerSlots);

		// Only the main inventory (player slots 9..35) is sorted; the hotbar stays as it is
		List<MutablePlayerStackView> sortableSlots = playerSlots.stream()
			.filter(slot -> slot.slotIndex() >= 9)
			.filter(slot -> slot.slotIndex() < 36)
			.filter(slot -> !this.slotManager.isLocked(slot.slotIndex()))
			.filter(slot -> this.slotManager.getRule(slot.slotIndex()) == null)
			.collect(ArrayList::new, ArrayList::add, ArrayList::addAll);

		// Compaction runs before the layout pass so the layout sorts the final merged counts.
		queued = this.compactStacks(screen, clickSimulator, sortableSlots, queued);

		return this.queueSortedLayout(screen, clickSimulator, sortableSlots, queued);
	}

	/**
	 * Unlike the player sort, no index range is applied here: every container slot that is
	 * unlocked and has no rule takes part.
	 */
	private boolean queueChestSort(AbstractContainerScreen<?> screen, ClickSimulator clickSimulator, ChestLocator.ChestTarget chestTarget) {
		if (clickSimulator.isBusy()) {
			return false;
		}

		List<MutableContainerStackView> chestSlots = this.inventoryScanner.getContainerStacks(screen)
			.stream()
			.sorted(Comparator.comparingInt(InventoryScanner.ContainerStackView::containerSlotIndex))
			.map(stack -> new MutableContainerStackView(stack.screenSlotIndex(), stack.containerSlotIndex(), stack.stack().copy()))
			.collect(ArrayList::new, ArrayList::add, ArrayList::addAll);

		boolean queued = this.placeItemsIntoTaggedChestSlots(screen, clickSimulator, chestTarget, chestSlots);

		Map<Integer, SlotRule> chestRules = this.chestManager.getSlotRules(chestTarget);

		List<MutableContainerStackView> sortableSlots = chestSlots.stream()
			.filter(slot -> !this.chestManager.isLocked(chestTarget, slot.slotIndex()))
			.filter(slot -> !chestRules.containsKey(slot.slotIndex()))
			.collect(ArrayList::new, ArrayList::add, ArrayList::addAll);

		queued = this.compactStacks(screen, clickSimulator, sortableSlots, queued);

		return this.queueSortedLayout(screen, clickSimulator, sortableSlots, queued);
	}

	/**
	 * For each empty slot that has a rule, picks the untagged main-inventory stack with the
	 * highest taggedPriority, breaking ties by larger count; for example, a priority-2 stack of 5
	 * beats a priority-1 stack of 40.
	 */
	private boolean placeItemsIntoTaggedPlayerSlots(AbstractContainerScreen<?> screen, ClickSimulator clickSimulator, List<MutablePlayerStackView> playerSlots) {
		boolean queued = false;

		for (MutablePlayerStackView target : playerSlots) {
			SlotRule rule = this.slotManager.getRule(target.slotIndex());

			if (rule == null || !target.stack().isEmpty()) {
				continue;
			}

			MutablePlayerStackView source = playerSlots.stream()
				.filter(candidate -> candidate.slotIndex() != target.slotIndex())
				.filter(candidate -> candidate.slotIndex() >= 9
					&& candidate.slotIndex() < 36)
				.filter(candidate -> !candidate.stack().isEmpty())
				.filter(candidate -> this.slotManager.getRule(candidate.slotIndex()) == null)
				.filter(candidate -> this.taggedPriority(candidate.stack(), rule) > 0)
				.max(Comparator.<MutablePlayerStackView>comparingInt(candidate -> this.taggedPriority(candidate.stack(), rule))
					.thenComparingInt(candidate -> candidate.stack().getCount()))
				.orElse(null);

			if (source == null) {
				continue;
			}

			// The target was checked to be empty, so the move is flagged as going into an empty
			// slot.
			this.queueMove(clickSimulator, screen, source.screenSlotIndex(), target.screenSlotIndex(), true);
			target.setStack(source.stack());
			// Clearing the source view keeps the same stack from being chosen for a later tagged
			// slot.
			source.setStack(ItemStack.EMPTY);
			queued = true;
		}

		return queued;
	}

	/**
	 * Same selection as the player version, but keyed on the chest's rule map and without the
	 * 9..35 range.
	 */
	private boolean placeItemsIntoTaggedChestSlots(AbstractContainerScreen<?> screen, ClickSimulator clickSimulator, ChestLocator.ChestTarget chestTarget, List<MutableContainerStackView> chestSlots) {
		boolean queued = false;
		Map<Integer, SlotRule> chestRules = this.chestManager.getSlotRules(chestTarget);

		for (MutableContainerStackView target : chestSlots) {
			SlotRule rule = chestRules.get(target.slotIndex());

			if (rule == null || !target.stack().isEmpty()) {
				continue;
			}

			MutableContainerStackView source = chestSlots.stream()
				.filter(candidate -> candidate.slotIndex() != target.slotIndex())
				.filter(candidate -> !candidate.stack().isEmpty())
				.filter(candidate -> !chestRules.containsKey(candidate.slotIndex()))
				.filter(candidate -> this.taggedPriority(candidate.stack(), rule) > 0)
				.max(Comparator.<MutableContainerStackView>comparingInt(candidate -> this.taggedPriority(candidate.stack(), rule))
					.thenComparingInt(candidate -> candidate.stack().getCount()))
				.orElse(null);

			if (source == null) {
				continue;
			}

			this.queueMove(clickSimulator, screen, source.screenSlotIndex(), target.screenSlotIndex(), true);
			target.setStack(source.stack());
			source.setStack(ItemStack.EMPTY);
			queued = true;
		}

		return queued;
	}

	/**
	 * Fills partial stacks front to back, pulling from the back of the list. For example, with
	 * A40, B, A30, A10 and a max of 64, target 0 takes 10 from index 3 and then 14 from index 2,
	 * leaving A64, B, A16, empty.
	 */
	private <T extends MutableStackView> boolean compactStacks(
		AbstractContainerScreen<?> screen,
		ClickSimulator clickSimulator,
		List<T> sortableSlots,
		boolean queued
	) {
		for (int targetIndex = 0; targetIndex < sortableSlots.size(); targetIndex++) {
			T target = sortableSlots.get(targetIndex);
			if (target.stack().isEmpty() || !target.stack().isStackable()) {
				continue;
			}

			if (target.stack().getCount() >= target.stack().getMaxStackSize()) {
				continue;
			}

			for (int sourceIndex = sortableSlots.size() - 1; sourceIndex > targetIndex; sourceIndex--) {
				T source = sortableSlots.get(sourceIndex);
				if (source.stack().isEmpty() || !this.canCompactInto(target.stack(), source.stack())) {
					continue;
				}

				// The moved amount is the smaller of the room left in the target and the source
				// count, and the views are updated by exactly that amount.
				int movedCount = Math.min(target.stack().getMaxStackSize() - target.stack().getCount(), source.stack().getCount());
				if (movedCount <= 0) {
					continue;
				}

				this.queueMove(clickSimulator, screen, source.screenSlotIndex(), target.screenSlotIndex(), false);

				ItemStack newTargetStack = target.stack().copy();
				newTargetStack.grow(movedCount);
				target.setStack(newTargetStack);

				ItemStack newSourceStack = source.stack().copy();
				newSourceStack.shrink(movedCount);
				// A source shrunk to zero is stored as ItemStack.EMPTY so later empty checks treat
				// it like any other empty slot.
				source.setStack(newSourceStack.isEmpty() ? ItemStack.EMPTY : newSourceStack);
				queued = true;

				// Stops scanning sources once the target is full; the remaining sources are left
				// for later targets.
				if (target.stack().getCount() >= target.stack().getMaxStackSize()) {
					break;
				}
			}
		}

		return queued;
	}

	/**
	 * Builds the desired order by category rank, then registry id, then count descending, for
	 * example bread 10, dirt 64, empty for slots holding dirt 64, bread 10, empty. Each position
	 * is then swapped with the first later slot holding an equal stack, so positions already
	 * placed are never disturbed.
	 */
	private <T extends MutableStackView> boolean queueSortedLayout(AbstractContainerScreen<?> screen, ClickSimulator clickSimulator, List<T> sortableSlots, boolean queued) {
		List<ItemStack> desiredStacks = sortableSlots.stream()
			.map(MutableStackView::stack)
			.filter(stack -> !stack.isEmpty())
			.sorted(Comparator.comparingInt(this::categoryRank)
				.thenComparing(this::itemId)
				.thenComparing(Comparator.comparingInt(ItemStack::getCount).reversed()))
			.map(ItemStack::copy)
			.collect(ArrayList::new, ArrayList::add, ArrayList::addAll);

		// Padding with empties makes the desired list as long as the slot list, which puts every
		// free slot at the end.
		while (desiredStacks.size() < sortableSlots.size()) {
			desiredStacks.add(ItemStack.EMPTY);
		}

		for (int targetIndex = 0; targetIndex < sortableSlots.size(); targetIndex++) {
			T target = sortableSlots.get(targetIndex);
			ItemStack desiredStack = desiredStacks.get(targetIndex);

			if (desiredStack.isEmpty() || this.stacksEqual(target.stack(), desiredStack)) {
				continue;
			}

			int sourceIndex = this.findStackIndex(sortableSlots, targetIndex + 1, desiredStack);
			// If no later slot holds an exactly equal stack, the position is left as it is.
			if (sourceIndex < 0) {
				continue;
			}

			T source = sortableSlots.get(sourceIndex);
			// When the target is occupied, the move swaps the two slots, and the displaced stack
			// goes to the source view.
			this.queueMove(clickSimulator, screen, source.screenSlotIndex(), target.screenSlotIndex(), target.stack().isEmpty());

			ItemStack displaced = target.stack();
			target.setStack(source.stack());
			source.setStack(displaced.isEmpty() ? ItemStack.EMPTY : displaced.copy());
			queued = true;
		}

		return queued;
	}

	/**
	 * Addresses the clicks to this screen's menu by its containerId and passes the current
	 * quick-sort setting with every move.
	 */
	private void queueMove(ClickSimulator clickSimulator, AbstractContainerScreen<?> screen, int sourceScreenSlotIndex, int targetScreenSlotIndex, boolean targetEmpty) {
		clickSimulator.queueSortMove(screen.getMenu().containerId, sourceScreenSlotIndex, targetScreenSlotIndex, targetEmpty, this.config.isQuickSort());
	}

	/**
	 * Scores a match: 0 when the rule does not match, 3 when the rule is locked and the stack is
	 * its locked item, 2 when the stack is the preferred item, and 1 for any other match.
	 */
	private int taggedPriority(ItemStack stack, SlotRule rule) {
		if (!this.inventoryScanner.matchesTaggedRule(stack, rule)) {
			return 0;
		}

		if (rule.isLocked() && rule.getLockedItemId() != null && rule.getLockedItemId().equals(this.itemId(stack))) {
			return 3;
		}

		if (rule.getPreferredItemId() != null && rule.getPreferredItemId().equals(this.itemId(stack))) {
			return 2;
		}

		return 1;
	}

	private <T extends MutableStackView> int findStackIndex(List<T> slots, int fromIndex, ItemStack desiredStack) {
		for (int index = fromIndex; index < slots.size(); index++) {
			if (this.stacksEqual(slots.get(index).stack(), desiredStack)) {
				return index;
			}
		}

		return -1;
	}

	/**
	 * Counts must match too, so the layout pass can tell apart two stacks of the same item with
	 * different sizes.
	 */
	private boolean stacksEqual(ItemStack left, ItemStack right) {
		if (left.isEmpty() && right.isEmpty()) {
			return true;
		}

		if (left.isEmpty() || right.isEmpty()) {
			return false;
		}

		return ItemStack.isSameItemSameComponents(left, right) && left.getCount() == right.getCount();
	}

	private boolean canCompactInto(ItemStack target, ItemStack source) {
		return ItemStack.isSameItemSameComponents(target, source)
			&& target.isStackable()
			&& target.getCount() < target.getMaxStackSize();
	}

	/**
	 * The first check that matches wins, so a damageable tool ranks 2 rather than 4; food comes
	 * first and uncategorised items come last.
	 */
	private int categoryRank(ItemStack stack) {
		if (stack.has(DataComponents.FOOD)) {
			return 0;
		}

		if (stack.getItem() instanceof BlockItem) {
			return 1;
		}

		if (SlotRoleVariant.matches(stack, SlotRole.TOOL, null)) {
			return 2;
		}

		if (SlotRoleVariant.matches(stack, SlotRole.WEAPON, null)) {
			return 3;
		}

		if (stack.isDamageableItem()) {
			return 4;
		}

		return 5;
	}

	/**
	 * The registry key string serves as the second sort key and is compared against the rule item
	 * ids; an empty stack maps to an empty string.
	 */
	private String itemId(ItemStack stack) {
		return stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
	}

	/**
	 * A hovered slot decides the side: a slot backed by the player Inventory means PLAYER, and any
	 * other slot means CHEST. Without a hover, the container is chosen when it is resolvable and
	 * non-empty.
	 */
	private SortTarget resolveSortTarget(AbstractContainerScreen<?> screen, ChestLocator.ChestTarget chestTarget) {
		Slot hoveredSlot = ((AbstractContainerScreenAccessor) screen).fenvivia$getHoveredSlot();
		if (hoveredSlot != null) {
			return hoveredSlot.container instanceof Inventory ? SortTarget.PLAYER : SortTarget.CHEST;
		}

		return chestTarget != null && !this.inventoryScanner.getContainerStacks(screen).isEmpty()
			? SortTarget.CHEST
			: SortTarget.PLAYER;
	}

	private enum SortTarget {
		PLAYER,
		CHEST
	}

	/**
	 * Lets the compaction and layout passes run over both sides. slotIndex is the player or
	 * container index that locks and rules are keyed on, while screenSlotIndex is the index the
	 * clicks use.
	 */
	private sealed interface MutableStackView permits MutablePlayerStackView, MutableContainerStackView {
		int screenSlotIndex();
		int slotIndex();
		ItemStack stack();
		void setStack(ItemStack stack);
	}

	/**
	 * Player-side view: slotIndex returns the player inventory index, and the stack is replaced as
	 * moves are planned.
	 */
	private static final class MutablePlayerStackView implements MutableStackView {
		private final int screenSlotIndex;
		private final int playerSlotIndex;
		private ItemStack stack;

		private MutablePlayerStackView(int screenSlotIndex, int playerSlotIndex, ItemStack stack) {
			this.screenSlotIndex = screenSlotIndex;
			this.playerSlotIndex = playerSlotIndex;
			this.stack = stack;
		}

		@Override
		public int screenSlotIndex() {
			return this.screenSlotIndex;
		}

		@Override
		public int slotIndex() {
			return this.playerSlotIndex;
		}

		@Override
		public ItemStack stack() {
			return this.stack;
		}

		@Override
		public void setStack(ItemStack stack) {
			this.stack = stack;
		}
	}

	/**
	 * Container-side view: slotIndex returns the container slot index used by the chest rule and
	 * lock lookups.
	 */
	private static final class MutableContainerStackView implements MutableStackView {
		private final int screenSlotIndex;
		private final int containerSlotIndex;
		private ItemStack stack;

		private MutableContainerStackView(int screenSlotIndex, int containerSlotIndex, ItemStack stack) {
			this.screenSlotIndex = screenSlotIndex;
			this.containerSlotIndex = containerSlotIndex;
			this.stack = stack;
		}

		@Override
		public int screenSlotIndex() {
			return this.screenSlotIndex;
		}

		@Override
		public int slotIndex() {
			return this.containerSlotIndex;
		}

		@Override
		public ItemStack stack() {
			return this.stack;
		}

		@Override
		public void setStack(ItemStack stack) {
			this.stack = stack;
		}
	}
}
