/*
 * Handles slot-rule input inside container screens while the modifier key is held, and draws the
 * small context menu that goes with it. A modified right-click over a slot opens the menu, a
 * middle-click clears the slot's rule, and scrolling steps the slot through the cyclable roles.
 * Player-inventory slots store their rules in SlotManager. Other slots store them in ChestManager,
 * keyed by the chest that ChestLocator resolves. The open menu lives in one state field and is
 * rebuilt into a fresh layout on every render and every click, so hit-testing always uses the
 * geometry that was last drawn.
 */
package com.fenvivia.input;

import com.fenvivia.compat.MinecraftCompat;
import com.fenvivia.inventory.SlotManager;
import com.fenvivia.inventory.SlotRole;
import com.fenvivia.inventory.SlotRoleVariant;
import com.fenvivia.inventory.SlotRule;
import com.fenvivia.mixin.client.AbstractContainerScreenAccessor;
import com.fenvivia.mixin.client.SlotAccessor;
import com.fenvivia.storage.ChestLocator;
import com.fenvivia.storage.ChestManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Single controller that turns mouse input into rule changes. Every rule read or write goes
 * through the private dispatch helpers, which route by SlotTargetKind.
 */
public final class SlotRoleController {
    /**
     * Menu metrics in GUI-scaled pixels. The header and row heights are summed by
     * getContextMenuLayout, walked again by entryAt, and walked a third time by renderContextMenu,
     * so all three stay in step only while they share these constants.
     */
    private static final int MENU_PADDING = 4;
    private static final int MENU_HEADER_HEIGHT = 10;
    private static final int MENU_ROW_HEIGHT = 12;
    private static final int MENU_GAP = 2;
    /**
     * Colours are ARGB ints passed straight to fill, outline and text.
     */
    private static final int MENU_BACKGROUND = 0xF01B1F27;
    private static final int MENU_BORDER = 0xFFBCC4D6;
    private static final int MENU_TEXT = 0xFFF5F7FA;
    private static final int MENU_DISABLED = 0xFF707A8D;
    private static final int MENU_HEADER = 0xFFBFC8DA;
    private static final int MENU_HEADER_LINE = 0x88404D63;
    private static final int MENU_SELECTED = 0xFF7AA2FF;
    private static final int MENU_HOVER = 0x553B82F6;
    private static final int MENU_GLYPH_BACKGROUND = 0xD8161A21;
    private static final int MENU_DEFAULT_OUTLINE = 0xFF5D6D7E;
    private static final int MENU_TOOL_OUTLINE = 0xFF4B8BFF;
    private static final int MENU_WEAPON_OUTLINE = 0xFFD95454;
    private static final int MENU_FOOD_OUTLINE = 0xFF4FB36C;
    private static final int MENU_BLOCK_OUTLINE = 0xFFC79052;
    private static final int MENU_JUNK_OUTLINE = 0xFFD98145;
    private static final int MENU_UTILITY_OUTLINE = 0xFF7A66CC;
    private static final int MENU_MEMORY_OUTLINE = 0xFFFFA94D;
    private static final int MENU_REFILLABLE_OUTLINE = 0xFF20B7A8;
    private static final int MENU_LOCKED_OUTLINE = 0xFFE7E7E7;

    /**
     * Static handle to the most recently constructed controller. It stays null until the
     * constructor has run.
     */
    private static SlotRoleController instance;

    private final SlotManager slotManager;
    private final ChestLocator chestLocator;
    private final ChestManager chestManager;
    /**
     * Null while no menu is open. The open* methods replace it as a whole record rather than
     * mutating it, and page navigation swaps in a new record that keeps the same screen and
     * target.
     */
    private ContextMenuState contextMenuState;

    public SlotRoleController(SlotManager slotManager, ChestLocator chestLocator, ChestManager chestManager) {
        instance = this;
        this.slotManager = slotManager;
        this.chestLocator = chestLocator;
        this.chestManager = chestManager;
    }

    public static SlotRoleController getInstance() {
        return instance;
    }

    /**
     * Returns true when the click is consumed. An open menu sees the click first, even without the
     * modifier. While a menu is open, a modified right-click on another slot only closes it,
     * because handleContextMenuClick consumes every click whenever a layout exists.
     */
    public boolean handleModifiedClick(Minecraft client, AbstractContainerScreen<?> screen, MouseButtonEvent event) {
        if (handleContextMenuClick(client, event)) {
            return true;
        }

        if (client.player == null || !isModifierHeld(client)) {
            return false;
        }

        SlotTarget hoveredSlot = resolveHoveredSlot(client, screen, event.x(), event.y());
        if (hoveredSlot == null) {
            return false;
        }

        if (FenviViaInputAdapter.isMouseButton(event.button(), FenviViaInputAdapter.RIGHT_MOUSE)) {
            openRootMenu(screen, hoveredSlot);
            return true;
        }

        if (FenviViaInputAdapter.isMouseButton(event.button(), FenviViaInputAdapter.MIDDLE_MOUSE)) {
            closeContextMenu();
            clearRule(hoveredSlot);
            // The slot number shown to the player is the 1-based form of the container index.
            client.player.sendSystemMessage(Component.translatable(clearRuleKey(hoveredSlot.kind()), formatSlotNumber(hoveredSlot.slotIndex())));
            return true;
        }

        return false;
    }

    /**
     * A scroll event carries no cursor position, so the current position is computed from the raw
     * mouse handler in GUI-scaled units.
     */
    public boolean handleModifiedScroll(Minecraft client, AbstractContainerScreen<?> screen, double horizontalAmount, double verticalAmount) {
        if (client.player == null || !isModifierHeld(client)) {
            return false;
        }

        SlotTarget hoveredSlot = resolveHoveredSlot(client, screen, mouseX(), mouseY());
        if (hoveredSlot == null) {
            return false;
        }

        // The vertical amount wins, and horizontal scrolling counts only when the vertical amount
        // is exactly zero. A zero on both axes is left unconsumed.
        double amount = verticalAmount != 0.0 ? verticalAmount : horizontalAmount;
        if (amount == 0.0) {
            return false;
        }

        closeContextMenu();
        // A positive amount (usually scroll up) steps backward through the cycle, and a negative
        // amount steps forward. Any open menu is closed first because the rule under it is about
        // to change.
        SlotRole role = amount > 0.0 ? cycleRoleBackward(hoveredSlot) : cycleRole(hoveredSlot);
        client.player.sendSystemMessage(Component.translatable(roleSetKey(hoveredSlot.kind()), formatSlotNumber(hoveredSlot.slotIndex()), Component.translatable(role.translationKey())));
        return true;
    }

    /**
     * Scales the raw window x into GUI units. For example, a cursor at 960 on a 1920-wide window
     * with a scaled width of 480 gives 960 * 480 / 1920 = 240.
     */
    private double mouseX() {
        return Minecraft.getInstance().mouseHandler.xpos()
            * Minecraft.getInstance().getWindow().getGuiScaledWidth()
            / Minecraft.getInstance().getWindow().getScreenWidth();
    }

    private double mouseY() {
        return Minecraft.getInstance().mouseHandler.ypos()
            * Minecraft.getInstance().getWindow().getGuiScaledHeight()
            / Minecraft.getInstance().getWindow().getScreenHeight();
    }

    /**
     * Finds the slot under the cursor and classifies it. It hit-tests the menu geometry first and
     * falls back to the screen's own hovered slot, which covers a NaN position or a miss. It
     * returns null when neither finds a slot, or when a non-player slot has no resolvable chest.
     */
    private SlotTarget resolveHoveredSlot(Minecraft client, AbstractContainerScreen<?> screen, double mouseX, double mouseY) {
        Slot hoveredSlot = (!Double.isNaN(mouseX) && !Double.isNaN(mouseY))
            ? resolveSlotAt(screen, mouseX, mouseY)
            : null;
        if (hoveredSlot == null) {
            hoveredSlot = ((AbstractContainerScreenAccessor) screen).fenvivia$getHoveredSlot();
        }
        if (hoveredSlot == null) {
            return null;
        }

        // The index comes from the slot's position inside its own container, not its place in the
        // menu's slot list, so the same index works for SlotManager and ChestManager lookups.
        int slotIndex = ((SlotAccessor) hoveredSlot).fenvivia$getInventorySlot();
        // Any slot backed by the player Inventory counts as a player slot, including the player
        // rows shown under a chest.
        if (hoveredSlot.container instanceof Inventory) {
            return new SlotTarget(
                    SlotTargetKind.PLAYER,
                    hoveredSlot,
                    slotIndex,
                    null);
        }

        // Non-player slots are only usable when the screen currently maps to a known chest.
        // Otherwise the slot is ignored and the input falls through.
        ChestLocator.ChestTarget chestTarget = chestLocator.resolveCurrentTarget(client);
        if (chestTarget == null) {
            return null;
        }

        return new SlotTarget(
                SlotTargetKind.CHEST,
                hoveredSlot,
                slotIndex,
                chestTarget);
    }

    /**
     * Recomputes the whole layout from the current rule and item on each call, so labels, suffixes
     * and enabled flags track changes made since the menu opened. Returns null when no menu is
     * open.
     */
    public ContextMenuLayout getContextMenuLayout(Minecraft client) {
        if (contextMenuState == null) {
            return null;
        }

        // The menu belongs to the screen it was opened on. Once another screen, or none, is
        // showing, the stale state is dropped here.
        if (MinecraftCompat.screen(client) != contextMenuState.screen()) {
            closeContextMenu();
            return null;
        }

        Font font = client.font;
        SlotRule rule = resolveRule(contextMenuState.target());
        List<MenuEntry> entries = buildMenuEntries(contextMenuState.target().slot().getItem(), rule, contextMenuState.page(), contextMenuState.submenuRole());

        int width = 0;
        for (MenuEntry entry : entries) {
            // Action rows reserve 12 extra pixels for the 8-pixel glyph box and its gap, which
            // matches the text offset used in renderMenuAction.
            width = Math.max(width, font.width(entry.displayLabel()) + (entry.kind() == MenuEntryKind.ACTION ? 12 : 0));
        }
        // For example, a widest action label of 60 gives 72, and the padding brings the total to
        // 80.
        width += MENU_PADDING * 2;

        int height = MENU_PADDING * 2;
        for (MenuEntry entry : entries) {
            height += entry.height();
        }

        AbstractContainerScreenAccessor accessor = (AbstractContainerScreenAccessor) contextMenuState.screen();
        int slotX = accessor.fenvivia$getLeftPos() + contextMenuState.target().slot().x;
        int slotY = accessor.fenvivia$getTopPos() + contextMenuState.target().slot().y;

        // Centres the menu over the 16-pixel slot, then clamps it to keep a 6-pixel margin from
        // both screen edges. For example, slotX 100 with width 80 gives x = 100 + 8 - 40 = 68.
        int x = slotX + 8 - width / 2;
        x = Math.max(6, Math.min(x, client.getWindow().getGuiScaledWidth() - width - 6));
        // The menu prefers to sit 2 pixels above the slot. When that would bring its top within 6
        // pixels of the screen top, it flips below and starts 20 pixels under the slot's top.
        int y = slotY - height - 2;
        if (y < 6) {
            y = slotY + 18 + 2;
        }

        return new ContextMenuLayout(contextMenuState.target(), rule, x, y, width, height, entries);
    }

    public void closeContextMenu() {
        contextMenuState = null;
    }

    /**
     * Slot hit boxes are 16 by 16 from the slot's screen position, inclusive on the left and top
     * and exclusive on the right and bottom. The first slot in menu order that contains the point
     * wins.
     */
    private Slot resolveSlotAt(AbstractContainerScreen<?> screen, double mouseX, double mouseY) {
        AbstractContainerScreenAccessor accessor = (AbstractContainerScreenAccessor) screen;
        int leftPos = accessor.fenvivia$getLeftPos();
        int topPos = accessor.fenvivia$getTopPos();

        for (Slot slot : screen.getMenu().slots) {
            int slotX = leftPos + slot.x;
            int slotY = topPos + slot.y;
            if (mouseX >= slotX && mouseX < slotX + 16 && mouseY >= slotY && mouseY < slotY + 16) {
                return slot;
            }
        }

        return null;
    }

    private int formatSlotNumber(int slotIndex) {
        return slotIndex + 1;
    }

    /**
     * Opening the root page discards any previous page and submenu role.
     */
    private void openRootMenu(AbstractContainerScreen<?> screen, SlotTarget target) {
        contextMenuState = new ContextMenuState(screen, target, MenuPage.ROOT, null);
    }

    private void openTagMenu(AbstractContainerScreen<?> screen, SlotTarget target) {
        contextMenuState = new ContextMenuState(screen, target, MenuPage.TAG, null);
    }

    /**
     * Keeps the same screen and target and records which role's variants are listed. It does
     * nothing when no menu is open.
     */
    private void openVariantMenu(SlotRole role) {
        if (contextMenuState == null) {
            return;
        }

        contextMenuState = new ContextMenuState(
                contextMenuState.screen(),
                contextMenuState.target(),
                MenuPage.VARIANT,
                role);
    }

    /**
     * Returns false only when no menu is open. Otherwise every click is consumed. A left-click on
     * an enabled entry applies it, and the menu stays open when the action only navigates.
     */
    private boolean handleContextMenuClick(Minecraft client, MouseButtonEvent event) {
        ContextMenuLayout layout = getContextMenuLayout(client);
        if (layout == null) {
            return false;
        }

        MenuEntry clickedEntry = layout.entryAt(event.x(), event.y());
        if (clickedEntry != null) {
            if (FenviViaInputAdapter.isMouseButton(event.button(), FenviViaInputAdapter.LEFT_MOUSE) && client.player != null && clickedEntry.enabled()) {
                boolean closeAfter = applyMenuEntry(client, layout.target(), clickedEntry);
                if (closeAfter) {
                    closeContextMenu();
                }
                return true;
            }
            // Clicks on disabled rows are swallowed and leave the menu open. Other buttons on
            // enabled rows, clicks on headers or padding, and clicks outside the menu all fall
            // through and close it.
            if (!clickedEntry.enabled()) {
                return true;
            }
        }

        closeContextMenu();
        return true;
    }

    /**
     * Returns true when the action is final and the menu should close, and false when it only
     * changes the page. Disabled entries never get here because the caller checks enabled().
     */
    private boolean applyMenuEntry(Minecraft client, SlotTarget target, MenuEntry entry) {
        return switch (entry.action()) {
            case ASSIGN_ROLE -> {
                // The Memory and Junk rows carry the id of the item that was in the slot when the
                // layout was built. A non-blank id means a bind to that item rather than a plain
                // role assignment.
                if (entry.role() == SlotRole.SPECIFIC_ITEM && !entry.boundItemId().isBlank()) {
                    bindSpecificItem(target, entry.boundItemId());
                    client.player.sendSystemMessage(Component.translatable(specificBindKey(target.kind()),
                            formatSlotNumber(target.slotIndex()), entry.boundItemName()));
                } else if (entry.role() == SlotRole.JUNK && !entry.boundItemId().isBlank()) {
                    bindJunkItem(target, entry.boundItemId());
                    client.player.sendSystemMessage(Component.translatable(junkBindKey(target.kind()),
                            formatSlotNumber(target.slotIndex()), entry.boundItemName()));
                } else {
                    // A blank variant id stands for the plain role and is passed on as null.
                    String variantId = entry.variantId().isBlank() ? null : entry.variantId();
                    assignRoleVariant(target, entry.role(), variantId);
                    if (variantId == null) {
                        client.player.sendSystemMessage(Component.translatable(roleSetKey(target.kind()),
                            formatSlotNumber(target.slotIndex()), Component.translatable(entry.role().translationKey())));
                    } else {
                        client.player.sendSystemMessage(Component.translatable(variantSetKey(target.kind()),
                            formatSlotNumber(target.slotIndex()),
                            Component.translatable(entry.role().translationKey()),
                            Component.translatable(variantDisplayKey(variantId))));
                    }
                }
                yield true;
            }
            case OPEN_TAGS -> {
                if (contextMenuState != null) {
                    openTagMenu(contextMenuState.screen(), contextMenuState.target());
                }
                yield false;
            }
            case OPEN_VARIANTS -> {
                openVariantMenu(entry.role());
                yield false;
            }
            case TOGGLE_REFILLABLE -> {
                // The lock and refill toggles receive the item currently in the menu's target
                // slot.
                ItemStack currentStack = contextMenuState == null
                        ? ItemStack.EMPTY
                    : contextMenuState.target().slot().getItem();
                boolean enabled = toggleAutoRefill(target, currentStack);
                client.player.sendSystemMessage(Component.translatable(
                    enabled ? refillEnabledKey(target.kind()) : refillDisabledKey(target.kind()),
                    formatSlotNumber(target.slotIndex())));
                yield true;
            }
            case TOGGLE_LOCK -> {
                ItemStack currentStack = contextMenuState == null
                        ? ItemStack.EMPTY
                    : contextMenuState.target().slot().getItem();
                boolean locked = toggleLocked(target, currentStack);
                client.player.sendSystemMessage(Component.translatable(
                    locked ? lockEnabledKey(target.kind()) : lockDisabledKey(target.kind()),
                    formatSlotNumber(target.slotIndex())));
                yield true;
            }
            case CLEAR -> {
                clearRule(target);
                client.player.sendSystemMessage(Component.translatable(clearRuleKey(target.kind()), formatSlotNumber(target.slotIndex())));
                yield true;
            }
            // Back from the variant page returns to the tag page. Back from any other page returns
            // to root.
            case BACK -> {
                if (contextMenuState != null) {
                    if (contextMenuState.page() == MenuPage.VARIANT) {
                        openTagMenu(contextMenuState.screen(), contextMenuState.target());
                    } else {
                        openRootMenu(contextMenuState.screen(), contextMenuState.target());
                    }
                }
                yield false;
            }
        };
    }

    /**
     * Looks up the stored rule for the target. It returns null for a null target, a chest slot
     * without a chest, or, as callers assume, a slot with no rule.
     */
    private SlotRule resolveRule(SlotTarget target) {
        if (target == null) {
            return null;
        }

        if (target.kind() == SlotTargetKind.PLAYER) {
            return slotManager.getRule(target.slotIndex());
        }

        ChestLocator.ChestTarget chestTarget = target.chestTarget();
        return chestTarget == null
                ? null
                : chestManager.getSlotRule(chestTarget, target.slotIndex());
    }

    /**
     * The mutators below share one routing pattern. Player slots go to SlotManager by index, and
     * chest slots go to ChestManager with their chest target. A chest target without a chest is
     * skipped silently, and the toggles then report false.
     */
    private void assignRoleVariant(SlotTarget target, SlotRole role, String variantId) {
        if (target.kind() == SlotTargetKind.PLAYER) {
            slotManager.assignRoleVariant(target.slotIndex(), role, variantId);
            return;
        }

        ChestLocator.ChestTarget chestTarget = target.chestTarget();
        if (chestTarget != null) {
            chestManager.assignRoleVariant(chestTarget, target.slotIndex(), role, variantId);
        }
    }

    private void bindSpecificItem(SlotTarget target, String itemId) {
        if (target.kind() == SlotTargetKind.PLAYER) {
            slotManager.bindSpecificItem(target.slotIndex(), itemId);
            return;
        }

        ChestLocator.ChestTarget chestTarget = target.chestTarget();
        if (chestTarget != null) {
            chestManager.bindSpecificItem(chestTarget, target.slotIndex(), itemId);
        }
    }

    private void bindJunkItem(SlotTarget target, String itemId) {
        if (target.kind() == SlotTargetKind.PLAYER) {
            slotManager.bindJunkItem(target.slotIndex(), itemId);
            return;
        }

        ChestLocator.ChestTarget chestTarget = target.chestTarget();
        if (chestTarget != null) {
            chestManager.bindJunkItem(chestTarget, target.slotIndex(), itemId);
        }
    }

    /**
     * Returns the new refill state reported by the manager. The caller uses it to pick the enabled
     * or disabled message.
     */
    private boolean toggleAutoRefill(SlotTarget target, ItemStack currentStack) {
        if (target.kind() == SlotTargetKind.PLAYER) {
            return slotManager.toggleAutoRefill(target.slotIndex(), currentStack);
        }

        ChestLocator.ChestTarget chestTarget = target.chestTarget();
        return chestTarget != null && chestManager.toggleAutoRefill(chestTarget, target.slotIndex(), currentStack);
    }

    private boolean toggleLocked(SlotTarget target) {
        return toggleLocked(target, target.slot().getItem());
    }

    private boolean toggleLocked(SlotTarget target, ItemStack currentStack) {
        if (target.kind() == SlotTargetKind.PLAYER) {
            return slotManager.toggleLocked(target.slotIndex(), currentStack);
        }

        ChestLocator.ChestTarget chestTarget = target.chestTarget();
        return chestTarget != null && chestManager.toggleLocked(chestTarget, target.slotIndex(), currentStack);
    }

    private void clearRule(SlotTarget target) {
        if (target.kind() == SlotTargetKind.PLAYER) {
            slotManager.clearRule(target.slotIndex());
            return;
        }

        ChestLocator.ChestTarget chestTarget = target.chestTarget();
        if (chestTarget != null) {
            chestManager.clearSlotRule(chestTarget, target.slotIndex());
        }
    }

    /**
     * Steps forward one role and stores it. With no rule, a filled slot starts at SPECIFIC_ITEM
     * bound to its item, and an empty slot starts at TOOL.
     */
    private SlotRole cycleRole(SlotTarget target) {
        SlotRule rule = resolveRule(target);
        ItemStack currentStack = target.slot().getItem();
        if (rule == null) {
            if (!currentStack.isEmpty()) {
                bindSpecificItem(target, itemId(currentStack));
                return SlotRole.SPECIFIC_ITEM;
            }

            assignRoleVariant(target, SlotRole.TOOL, null);
            return SlotRole.TOOL;
        }

        SlotRole nextRole = advanceCyclableRole(rule.getRole(), currentStack, true);
        // SPECIFIC_ITEM only comes back from advanceCyclableRole when the slot holds an item, so
        // itemId always receives a real stack here.
        if (nextRole == SlotRole.SPECIFIC_ITEM) {
            bindSpecificItem(target, itemId(currentStack));
        } else {
            assignRoleVariant(target, nextRole, null);
        }
        return nextRole;
    }

    /**
     * Steps backward one role and stores it. With no rule, the backward cycle starts at UTILITY.
     */
    private SlotRole cycleRoleBackward(SlotTarget target) {
        SlotRule rule = resolveRule(target);
        ItemStack currentStack = target.slot().getItem();
        if (rule == null) {
            assignRoleVariant(target, SlotRole.UTILITY, null);
            return SlotRole.UTILITY;
        }

        SlotRole previousRole = advanceCyclableRole(rule.getRole(), currentStack, false);
        if (previousRole == SlotRole.SPECIFIC_ITEM && !currentStack.isEmpty()) {
            bindSpecificItem(target, itemId(currentStack));
        } else {
            assignRoleVariant(target, previousRole, null);
        }
        return previousRole;
    }

    /**
     * Moves one step through SlotRole's cyclable order. SPECIFIC_ITEM is skipped, repeatedly if
     * needed, while the slot is empty, because there would be no item to bind.
     */
    private SlotRole advanceCyclableRole(SlotRole role, ItemStack currentStack, boolean forward) {
        SlotRole candidate = forward ? role.nextCyclable() : role.previousCyclable();
        while (candidate == SlotRole.SPECIFIC_ITEM && currentStack.isEmpty()) {
            candidate = forward ? candidate.nextCyclable() : candidate.previousCyclable();
        }
        return candidate;
    }

    /**
     * Each message key has a chest form and a player form, picked by target kind. The same pattern
     * holds for every key helper below.
     */
    private String roleSetKey(SlotTargetKind kind) {
        return kind == SlotTargetKind.CHEST ? "fenvivia.message.chest_slot_role_set" : "fenvivia.message.slot_role_set";
    }

    private String variantSetKey(SlotTargetKind kind) {
        return kind == SlotTargetKind.CHEST ? "fenvivia.message.chest_slot_variant_set" : "fenvivia.message.slot_variant_set";
    }

    private String specificBindKey(SlotTargetKind kind) {
        return kind == SlotTargetKind.CHEST ? "fenvivia.message.chest_specific_item_bound" : "fenvivia.message.specific_item_bound";
    }

    private String junkBindKey(SlotTargetKind kind) {
        return kind == SlotTargetKind.CHEST ? "fenvivia.message.chest_junk_item_bound" : "fenvivia.message.junk_item_bound";
    }

    private String refillEnabledKey(SlotTargetKind kind) {
        return kind == SlotTargetKind.CHEST ? "fenvivia.message.chest_slot_refill_enabled" : "fenvivia.message.slot_refill_enabled";
    }

    private String refillDisabledKey(SlotTargetKind kind) {
        return kind == SlotTargetKind.CHEST ? "fenvivia.message.chest_slot_refill_disabled" : "fenvivia.message.slot_refill_disabled";
    }

    private String lockEnabledKey(SlotTargetKind kind) {
        return kind == SlotTargetKind.CHEST ? "fenvivia.message.chest_slot_lock_enabled" : "fenvivia.message.slot_lock_enabled";
    }

    private String lockDisabledKey(SlotTargetKind kind) {
        return kind == SlotTargetKind.CHEST ? "fenvivia.message.chest_slot_lock_disabled" : "fenvivia.message.slot_lock_disabled";
    }

    private String clearRuleKey(SlotTargetKind kind) {
        return kind == SlotTargetKind.CHEST ? "fenvivia.message.chest_slot_rule_cleared" : "fenvivia.message.slot_rule_cleared";
    }

    /**
     * Builds the rows for the current page. A VARIANT page with no submenu role falls back to the
     * root rows.
     */
    private List<MenuEntry> buildMenuEntries(ItemStack currentStack, SlotRule rule, MenuPage page, SlotRole submenuRole) {
        if (page == MenuPage.TAG) {
            return buildTagEntries(currentStack, rule);
        }

        if (page == MenuPage.VARIANT && submenuRole != null) {
            return buildVariantEntries(submenuRole);
        }

        List<MenuEntry> entries = new ArrayList<>();
        entries.add(MenuEntry.header(Component.translatable("fenvivia.menu.section_tagging")));
        entries.add(MenuEntry.openTags(currentTagSuffix(rule)));
        // Refill can be toggled when the slot holds an item or already has a rule.
        entries.add(MenuEntry.refillable(
            rule,
            !currentStack.isEmpty() || rule != null));
        entries.add(MenuEntry.header(Component.translatable("fenvivia.menu.section_slot")));
        entries.add(MenuEntry.action(MenuAction.TOGGLE_LOCK, null, Component.translatable("fenvivia.menu.toggle_lock"), "L"));
        // Clear is disabled when there is no rule to clear.
        entries.add(MenuEntry.action(MenuAction.CLEAR, null, Component.translatable("fenvivia.menu.clear"), "X", rule != null));
        return entries;
    }

    /**
     * On the tag page, TOOL and WEAPON open a variant subpage, FOOD, BLOCK and UTILITY assign
     * directly, and the Memory and Junk rows bind the slot's current item.
     */
    private List<MenuEntry> buildTagEntries(ItemStack currentStack, SlotRule rule) {
        List<MenuEntry> entries = new ArrayList<>();
        entries.add(MenuEntry.header(Component.translatable("fenvivia.menu.section_tags")));
        entries.add(MenuEntry.memoryItem(currentStack));
        entries.add(MenuEntry.openVariants(SlotRole.TOOL, currentVariantSuffix(rule, SlotRole.TOOL)));
        entries.add(MenuEntry.openVariants(SlotRole.WEAPON, currentVariantSuffix(rule, SlotRole.WEAPON)));
        entries.add(MenuEntry.assignRole(SlotRole.FOOD));
        entries.add(MenuEntry.assignRole(SlotRole.BLOCK));
        entries.add(MenuEntry.assignRole(SlotRole.UTILITY));
        entries.add(MenuEntry.junkItem(currentStack));
        entries.add(MenuEntry.header(Component.translatable("fenvivia.menu.section_slot")));
        entries.add(MenuEntry.back());
        return entries;
    }

    /**
     * Any role other than TOOL gets the weapon-type header. The rows come from
     * SlotRoleVariant.forRole in its order.
     */
    private List<MenuEntry> buildVariantEntries(SlotRole role) {
        List<MenuEntry> entries = new ArrayList<>();
        entries.add(MenuEntry.header(Component.translatable(role == SlotRole.TOOL
            ? "fenvivia.menu.section_tool_type"
            : "fenvivia.menu.section_weapon_type")));
        for (SlotRoleVariant variant : SlotRoleVariant.forRole(role)) {
            entries.add(MenuEntry.variant(variant));
        }
        entries.add(MenuEntry.header(Component.translatable("fenvivia.menu.section_slot")));
        entries.add(MenuEntry.back());
        return entries;
    }

    /**
     * Supplies the suffix for the root page's Tag row. LOCKED and REFILLABLE rules show nothing. A
     * recognised variant name is preferred over the plain role name.
     */
    private Component currentTagSuffix(SlotRule rule) {
        if (rule == null || rule.getRole() == SlotRole.LOCKED || rule.getRole() == SlotRole.REFILLABLE) {
            return Component.empty();
        }

        SlotRoleVariant variant = SlotRoleVariant.fromId(rule.getRoleVariantId());
        if (variant != null) {
            return variant.displayName();
        }

        return Component.translatable(rule.getRole().translationKey());
    }

    /**
     * A variant name is shown only on the row whose role matches the rule's role. For example, a
     * WEAPON rule leaves the Tool row bare.
     */
    private Component currentVariantSuffix(SlotRule rule, SlotRole role) {
        if (rule == null || rule.getRole() != role) {
            return Component.empty();
        }

        SlotRoleVariant variant = SlotRoleVariant.fromId(rule.getRoleVariantId());
        return variant == null ? Component.empty() : variant.displayName();
    }

    /**
     * An unrecognised id is returned unchanged and then used as a translation key.
     */
    private String variantDisplayKey(String variantId) {
        SlotRoleVariant variant = SlotRoleVariant.fromId(variantId);
        return variant == null ? variantId : variant.translationKey();
    }

    /**
     * Gives the item's registry key as a namespaced string such as minecraft:stone. The same
     * format is stored by the bind calls.
     */
    private String itemId(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    public boolean isModifierHeld(Minecraft client) {
        return FenviViaKeyBindings.isModifierHeld(client);
    }

    public Component modifierLabel() {
        return FenviViaKeyBindings.modifierLabel();
    }

    /**
     * Draws the open menu on a new stratum so it sits above the screen contents. Rows are walked
     * with the same heights that getContextMenuLayout summed.
     */
    public void renderContextMenu(Minecraft client, GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        ContextMenuLayout layout = getContextMenuLayout(client);
        if (layout == null) {
            return;
        }

        graphics.nextStratum();
        graphics.fill(
                layout.x(),
                layout.y(),
                layout.x() + layout.width(),
                layout.y() + layout.height(),
                MENU_BACKGROUND);
        graphics.outline(
                layout.x(),
                layout.y(),
                layout.width(),
                layout.height(),
                MENU_BORDER);

        int rowY = layout.y() + MENU_PADDING;
        SlotRule rule = layout.rule();
        for (MenuEntry entry : layout.entries()) {
            if (entry.kind() == MenuEntryKind.HEADER) {
                renderMenuHeader(client.font, graphics, entry, layout.x(), layout.width(), rowY);
                rowY += entry.height();
                continue;
            }

            // The hover band runs from one pixel above the row to two pixels short of the next
            // row, across the menu's full width. It also highlights disabled rows.
            boolean hovered = mouseX >= layout.x() && mouseX <= layout.x() + layout.width()
                    && mouseY >= rowY - 1 && mouseY <= rowY + MENU_ROW_HEIGHT - 2;
            boolean selected = isSelectedEntry(rule, entry);

            if (hovered) {
                graphics.fill(layout.x() + 1, rowY - 1, layout.x() + layout.width() - 1, rowY + MENU_ROW_HEIGHT - 2, MENU_HOVER);
            }
            renderMenuAction(client.font, graphics, entry, rowY, layout.x(), selected);
            rowY += entry.height();
        }
    }

    /**
     * Draws the header text and, only when there is room, a divider. The divider starts 4 pixels
     * after the text, ends at the right padding, and sits 4 pixels below the row top.
     */
    private void renderMenuHeader(Font font, GuiGraphicsExtractor graphics, MenuEntry entry, int layoutX, int layoutWidth, int rowY) {
        graphics.text(font, entry.label(), layoutX + MENU_PADDING, rowY, MENU_HEADER, false);
        int lineStart = layoutX + MENU_PADDING + font.width(entry.label()) + 4;
        int lineY = rowY + (MENU_HEADER_HEIGHT / 2) - 1;
        if (lineStart < layoutX + layoutWidth - MENU_PADDING) {
            graphics.horizontalLine(lineStart, layoutX + layoutWidth - MENU_PADDING - 1, lineY, MENU_HEADER_LINE);
        }
    }

    /**
     * Each action row gets an 8 by 8 glyph box holding its badge letter, coloured by role or
     * action, or grey when the row is disabled. The label follows 12 pixels in.
     */
    private void renderMenuAction(Font font, GuiGraphicsExtractor graphics, MenuEntry entry, int rowY, int layoutX, boolean selected) {
        int glyphX = layoutX + MENU_PADDING;
        int glyphY = rowY + 1;
        int glyphColor = entry.enabled() ? glyphOutlineColor(entry) : MENU_DISABLED;
        graphics.fill(glyphX, glyphY, glyphX + 8, glyphY + 8, MENU_GLYPH_BACKGROUND);
        graphics.outline(glyphX, glyphY, 8, 8, glyphColor);
        graphics.text(font, entry.badgeText(), glyphX + 2, rowY + 1, glyphColor, false);

        // Text colour priority is disabled first, then selected, then normal.
        int textColor = !entry.enabled() ? MENU_DISABLED : (selected ? MENU_SELECTED : MENU_TEXT);
        graphics.text(font, entry.displayLabel(), layoutX + MENU_PADDING + 12, rowY, textColor, false);
    }

    /**
     * Marks the row matching the slot's current rule. For ASSIGN_ROLE the roles must match. A
     * plain row is then selected only when the rule has no recognised variant, and a variant row
     * only when its id equals that variant's id.
     */
    private boolean isSelectedEntry(SlotRule rule, MenuEntry entry) {
        if (rule == null) {
            return false;
        }

        return switch (entry.action()) {
            case ASSIGN_ROLE -> {
                if (entry.role() != rule.getRole()) {
                    yield false;
                }
                SlotRoleVariant currentVariant = SlotRoleVariant.fromId(rule.getRoleVariantId());
                yield entry.variantId().isBlank() ? currentVariant == null : currentVariant != null && entry.variantId().equals(currentVariant.id());
            }
            case TOGGLE_REFILLABLE -> rule.isAutoRefill();
            case TOGGLE_LOCK -> rule.isLocked();
            case OPEN_VARIANTS -> entry.role() == rule.getRole();
            default -> false;
        };
    }

    /**
     * Rows tied to a role take the role's colour. Other rows are coloured by action.
     */
    private int glyphOutlineColor(MenuEntry entry) {
        if ((entry.action() == MenuAction.ASSIGN_ROLE || entry.action() == MenuAction.OPEN_VARIANTS) && entry.role() != null) {
            return colorForRole(entry.role());
        }

        return switch (entry.action()) {
            case OPEN_TAGS, OPEN_VARIANTS, ASSIGN_ROLE -> MENU_DEFAULT_OUTLINE;
            case TOGGLE_REFILLABLE -> MENU_REFILLABLE_OUTLINE;
            case TOGGLE_LOCK -> MENU_LOCKED_OUTLINE;
            case CLEAR -> 0xFFD2A35B;
            case BACK -> MENU_HEADER;
        };
    }

    private int colorForRole(SlotRole role) {
        return switch (role) {
            case TOOL -> MENU_TOOL_OUTLINE;
            case WEAPON -> MENU_WEAPON_OUTLINE;
            case FOOD -> MENU_FOOD_OUTLINE;
            case BLOCK -> MENU_BLOCK_OUTLINE;
            case JUNK -> MENU_JUNK_OUTLINE;
            case SPECIFIC_ITEM -> MENU_MEMORY_OUTLINE;
            case REFILLABLE -> MENU_REFILLABLE_OUTLINE;
            case UTILITY -> MENU_UTILITY_OUTLINE;
            case LOCKED -> MENU_LOCKED_OUTLINE;
        };
    }

    /**
     * Identifies one slot for rule changes. slotIndex is the slot's container index, and
     * chestTarget is null for player slots.
     */
    public record SlotTarget(
        SlotTargetKind kind,
        Slot slot,
        int slotIndex,
        ChestLocator.ChestTarget chestTarget
    ) {
    }

    public enum SlotTargetKind {
        PLAYER,
        CHEST
    }

    /**
     * Menu geometry in absolute GUI-scaled coordinates, together with the rule and rows it was
     * built from.
     */
    public record ContextMenuLayout(
            SlotTarget target,
            SlotRule rule,
            int x,
            int y,
            int width,
            int height,
            List<MenuEntry> entries) {

        /**
         * Returns the action row under the point, or null. Bounds are inclusive, so on a shared
         * row edge the earlier row wins. For example, with y = 50, a header spans 54 to 64, so y
         * 60 returns null and y 66 lands in the next row, which spans 64 to 76.
         */
        public MenuEntry entryAt(double mouseX, double mouseY) {
            if (mouseX < x || mouseX > x + width || mouseY < y || mouseY > y + height) {
                return null;
            }

            int cursorY = y + MENU_PADDING;
            for (MenuEntry entry : entries) {
                int rowBottom = cursorY + entry.height();
                if (mouseY >= cursorY && mouseY <= rowBottom) {
                    return entry.kind() == MenuEntryKind.ACTION ? entry : null;
                }
                cursorY = rowBottom;
            }

            return null;
        }
    }

    public enum MenuAction {
        ASSIGN_ROLE,
        OPEN_TAGS,
        OPEN_VARIANTS,
        TOGGLE_REFILLABLE,
        TOGGLE_LOCK,
        CLEAR,
        BACK
    }

    public enum MenuEntryKind {
        HEADER,
        ACTION
    }

    public enum MenuPage {
        ROOT,
        TAG,
        VARIANT
    }

    /**
     * Absent values use blank strings and empty components rather than null. The exceptions are
     * action and role, which headers leave null.
     */
    public record MenuEntry(
            MenuEntryKind kind,
            MenuAction action,
            SlotRole role,
            String variantId,
            Component label,
            String badgeText,
            boolean enabled,
            Component suffix,
            String boundItemId,
            Component boundItemName) {

        /**
         * Headers are disabled and carry no action, so entryAt and the click handler never act on
         * them.
         */
        public static MenuEntry header(Component label) {
            return new MenuEntry(MenuEntryKind.HEADER, null, null, "", label, "", false, Component.empty(), "", Component.empty());
        }

        public static MenuEntry assignRole(SlotRole role) {
            return new MenuEntry(MenuEntryKind.ACTION, MenuAction.ASSIGN_ROLE, role, "", Component.translatable(role.translationKey()),
                    roleBadge(role), true, Component.empty(), "", Component.empty());
        }

        public static MenuEntry openTags(Component suffix) {
            return new MenuEntry(MenuEntryKind.ACTION, MenuAction.OPEN_TAGS, null, "", Component.translatable("fenvivia.menu.tag"), ">", true, suffix, "", Component.empty());
        }

        /**
         * The suffix shows the rule's current refill state, and off is shown when there is no
         * rule.
         */
        public static MenuEntry refillable(SlotRule rule, boolean enabled) {
            Component suffix = Component.translatable(rule != null && rule.isAutoRefill()
                    ? "fenvivia.common.on"
                    : "fenvivia.common.off");
            return new MenuEntry(MenuEntryKind.ACTION, MenuAction.TOGGLE_REFILLABLE, null, "", Component.translatable("fenvivia.menu.toggle_refillable"),
                    "R", enabled, suffix, "", Component.empty());
        }

        public static MenuEntry openVariants(SlotRole role, Component suffix) {
            return new MenuEntry(MenuEntryKind.ACTION, MenuAction.OPEN_VARIANTS, role, "", Component.translatable(role.translationKey()),
                roleBadge(role), true, suffix, "", Component.empty());
        }

        /**
         * A variant row assigns its role together with the variant id.
         */
        public static MenuEntry variant(SlotRoleVariant variant) {
            return new MenuEntry(MenuEntryKind.ACTION, MenuAction.ASSIGN_ROLE, variant.role(), variant.id(),
                variant.displayName(), variant.badge(), true, Component.empty(), "", Component.empty());
        }

        public static MenuEntry action(MenuAction action, SlotRole role, Component label, String badgeText) {
            return action(action, role, label, badgeText, true);
        }

        public static MenuEntry action(MenuAction action, SlotRole role, Component label, String badgeText, boolean enabled) {
            return new MenuEntry(MenuEntryKind.ACTION, action, role, "", label, badgeText, enabled, Component.empty(), "", Component.empty());
        }

        public static MenuEntry back() {
            return new MenuEntry(MenuEntryKind.ACTION, MenuAction.BACK, null, "", Component.translatable("fenvivia.menu.back"), "<", true, Component.empty(), "", Component.empty());
        }

        /**
         * An empty slot gives a disabled row with a bind-empty suffix. Otherwise the row carries
         * the item id, and the item's hover name serves as both suffix and message argument.
         */
        public static MenuEntry memoryItem(ItemStack stack) {
            if (stack.isEmpty()) {
                return new MenuEntry(MenuEntryKind.ACTION, MenuAction.ASSIGN_ROLE, SlotRole.SPECIFIC_ITEM,
                    "", Component.translatable(SlotRole.SPECIFIC_ITEM.translationKey()),
                        roleBadge(SlotRole.SPECIFIC_ITEM), false,
                        Component.translatable("fenvivia.menu.bind_empty"), "", Component.empty());
            }

            String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            Component itemName = stack.getHoverName();
            return new MenuEntry(MenuEntryKind.ACTION, MenuAction.ASSIGN_ROLE, SlotRole.SPECIFIC_ITEM,
                "", Component.translatable(SlotRole.SPECIFIC_ITEM.translationKey()),
                    roleBadge(SlotRole.SPECIFIC_ITEM), true,
                    itemName, itemId, itemName);
        }

        /**
         * Same shape as memoryItem, but the row binds the item as junk.
         */
        public static MenuEntry junkItem(ItemStack stack) {
            if (stack.isEmpty()) {
                return new MenuEntry(MenuEntryKind.ACTION, MenuAction.ASSIGN_ROLE, SlotRole.JUNK,
                    "", Component.translatable(SlotRole.JUNK.translationKey()),
                        roleBadge(SlotRole.JUNK), false,
                        Component.translatable("fenvivia.menu.bind_empty"), "", Component.empty());
            }

            String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            Component itemName = stack.getHoverName();
            return new MenuEntry(MenuEntryKind.ACTION, MenuAction.ASSIGN_ROLE, SlotRole.JUNK,
                "", Component.translatable(SlotRole.JUNK.translationKey()),
                    roleBadge(SlotRole.JUNK), true,
                    itemName, itemId, itemName);
        }

        public int height() {
            return kind == MenuEntryKind.HEADER ? MENU_HEADER_HEIGHT : MENU_ROW_HEIGHT;
        }

        /**
         * The suffix is appended after a space only when its text is non-blank.
         */
        public Component displayLabel() {
            if (suffix.getString().isBlank()) {
                return label;
            }
            return Component.empty().append(label).append(Component.literal(" ")).append(suffix);
        }

        /**
         * Single-letter badge drawn inside the glyph box, one letter per role.
         */
        private static String roleBadge(SlotRole role) {
            return switch (role) {
                case TOOL -> "T";
                case WEAPON -> "W";
                case FOOD -> "F";
                case BLOCK -> "B";
                case JUNK -> "J";
                case SPECIFIC_ITEM -> "M";
                case REFILLABLE -> "R";
                case UTILITY -> "U";
                case LOCKED -> "L";
            };
        }
    }

    /**
     * What is open: the owning screen, the target slot, the page, and the role whose variants are
     * listed, which is set only on the VARIANT page.
     */
    private record ContextMenuState(
            AbstractContainerScreen<?> screen,
            SlotTarget target,
                MenuPage page,
                SlotRole submenuRole) {
    }
}
