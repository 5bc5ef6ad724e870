/*
 * Draws a colored overlay over the slots of container screens and, while the slot-role modifier is
 * held, a tooltip describing the hovered slot's rule. onScreenInit hooks renderOverlay into a
 * container screen's after-extract event. Each frame it reads the screen offset and hovered slot
 * through mixin accessors. It then looks up a rule per slot, from SlotManager for player-inventory
 * slots or from ChestManager for the currently targeted chest, and fills, outlines and badges each
 * slot. The fill color and badge letter both come from the same rule via colorForRule and
 * roleBadgeLabel.
 */
package com.fenvivia.ui;

import com.fenvivia.config.FenviViaConfig;
import com.fenvivia.input.FenviViaKeyBindings;
import com.fenvivia.input.SlotRoleController;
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

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public final class SlotOverlayRenderer {
    /**
     * Colors are packed ARGB ints, with alpha in the high byte; 0xF0 here makes the background
     * nearly opaque.
     */
    private static final int CONTEXT_MENU_BACKGROUND = 0xF01B1F27;
    private static final int CONTEXT_MENU_BORDER = 0xFFBCC4D6;
    private static final int CONTEXT_MENU_TEXT = 0xFFF5F7FA;
    private static final int CONTEXT_MENU_DISABLED = 0xFF707A8D;
    private static final int CONTEXT_MENU_HEADER = 0xFFBFC8DA;
    private static final int CONTEXT_MENU_HEADER_LINE = 0x88404D63;
    private static final int CONTEXT_MENU_SELECTED = 0xFF7AA2FF;
    private static final int CONTEXT_MENU_HOVER = 0x553B82F6;
    private static final int CONTEXT_MENU_GLYPH_BACKGROUND = 0xD8161A21;

    private static final int BADGE_BACKGROUND_COLOR = 0xE0151820;
    private static final int BADGE_TEXT_COLOR = 0xFFF5F7FA;

    /**
     * Each role pairs a translucent fill (alpha 0x3A) with a fully opaque outline of the same RGB.
     */
    private static final int DEFAULT_FILL_COLOR = 0x3A5D6D7E;
    private static final int DEFAULT_OUTLINE_COLOR = 0xFF5D6D7E;
    private static final int HOVER_OUTLINE_COLOR = 0xFFF3E39A;

    private static final int TOOL_FILL_COLOR = 0x3A4B8BFF;
    private static final int TOOL_OUTLINE_COLOR = 0xFF4B8BFF;
    private static final int WEAPON_FILL_COLOR = 0x3AD95454;
    private static final int WEAPON_OUTLINE_COLOR = 0xFFD95454;
    private static final int FOOD_FILL_COLOR = 0x3A4FB36C;
    private static final int FOOD_OUTLINE_COLOR = 0xFF4FB36C;
    private static final int BLOCK_FILL_COLOR = 0x3AC79052;
    private static final int BLOCK_OUTLINE_COLOR = 0xFFC79052;
    private static final int JUNK_FILL_COLOR = 0x3AD98145;
    private static final int JUNK_OUTLINE_COLOR = 0xFFD98145;
    private static final int UTILITY_FILL_COLOR = 0x3A7A66CC;
    private static final int UTILITY_OUTLINE_COLOR = 0xFF7A66CC;
    private static final int SPECIFIC_FILL_COLOR = 0x3AFFA94D;
    private static final int SPECIFIC_OUTLINE_COLOR = 0xFFFFA94D;
    private static final int REFILLABLE_FILL_COLOR = 0x3A20B7A8;
    private static final int REFILLABLE_OUTLINE_COLOR = 0xFF20B7A8;
    /**
     * Locked slots break that pattern, with a slightly stronger gray fill (alpha 0x45) and a
     * near-white outline.
     */
    private static final int LOCKED_FILL_COLOR = 0x4542444A;
    private static final int LOCKED_OUTLINE_COLOR = 0xFFE7E7E7;

    private final SlotManager slotManager;
    private final ChestLocator chestLocator;
    private final ChestManager chestManager;
    private final FenviViaConfig config;

    public SlotOverlayRenderer(
            SlotManager slotManager,
            ChestLocator chestLocator,
            ChestManager chestManager,
            FenviViaConfig config
    ) {
        this.slotManager = slotManager;
        this.chestLocator = chestLocator;
        this.chestManager = chestManager;
        this.config = config;
    }

    /**
     * Screens that are not container screens get no listener. The lambda captures the
     * pattern-matched handledScreen, so renderOverlay receives the typed screen rather than the
     * generic currentScreen; tickDelta is ignored.
     */
    public void onScreenInit(Screen screen) {
        if (!(screen instanceof AbstractContainerScreen<?> handledScreen)) {
            return;
        }
        ScreenEvents.afterExtract(screen).register(
                (currentScreen, graphics, mouseX, mouseY, tickDelta) -> renderOverlay(handledScreen, graphics, mouseX, mouseY)
        );
    }

    private void renderOverlay(
            AbstractContainerScreen<?> screen,
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY
    ) {
        // Slot x and y are relative to the container's top-left corner, so these offsets are added
        // later to get screen coordinates.
        int leftPos = ((AbstractContainerScreenAccessor) screen).fenvivia$getLeftPos();
        int topPos = ((AbstractContainerScreenAccessor) screen).fenvivia$getTopPos();
        Slot hoveredSlot = ((AbstractContainerScreenAccessor) screen).fenvivia$getHoveredSlot();

        Minecraft client = Minecraft.getInstance();
        // Resolved once per frame and shared by the slot loop and the tooltip. When it is null,
        // chest slots have no rule and get no chest tooltip.
        ChestLocator.ChestTarget chestTarget = chestLocator.resolveCurrentTarget(client);
        if (config.isShowSlotOverlay()) {
            // Starts a new stratum before drawing, so the overlay is layered after what the screen
            // has already extracted.
            graphics.nextStratum();
            for (Slot slot : screen.getMenu().slots) {
                SlotRule rule = resolveRule(slot, chestTarget);
                // Slots without a rule are skipped, except the hovered slot, which still gets its
                // highlight outline.
                if (rule == null && slot != hoveredSlot) {
                    continue;
                }
                // For a hovered slot with no rule this yields the default colors, but only the
                // outline is drawn because the fill and badges need a rule.
                SlotColor color = colorForRule(rule);

                int x = leftPos + slot.x;
                int y = topPos + slot.y;

                if (rule != null) {
                    graphics.fill(x, y, x + 16, y + 16, color.fillColor());
                }
                // The outline starts one pixel outside the 16x16 item area and spans 18 pixels to
                // frame it. For example, a slot at x=8 is filled from 8 to 24 and outlined from 7
                // to 25.
                graphics.outline(x - 1, y - 1, 18, 18, slot == hoveredSlot ? HOVER_OUTLINE_COLOR : color.outlineColor());

                if (rule != null) {
                    renderBadges(graphics, client.font, x, y, color, rule);
                }
            }
        }

        // The tooltip does not depend on the overlay setting. The player-inventory check comes
        // first, so an inventory slot hovered inside a chest screen reads SlotManager.
        if (hoveredSlot != null && hoveredSlot.container instanceof Inventory && isModifierHeld(client)) {
            int playerSlotIndex = ((SlotAccessor) hoveredSlot).fenvivia$getInventorySlot();
            SlotRule rule = slotManager.getRule(playerSlotIndex);
            graphics.setComponentTooltipForNextFrame(
                    client.font,
                    buildSlotTooltip(false, playerSlotIndex, rule),
                    mouseX,
                    mouseY
            );
        } else if (hoveredSlot != null && chestTarget != null && isModifierHeld(client)) {
            // Any non-inventory slot is treated as a chest slot here, and its slot index is passed
            // to ChestManager for the current target.
            int chestSlotIndex = ((SlotAccessor) hoveredSlot).fenvivia$getInventorySlot();
            SlotRule rule = chestManager.getSlotRule(chestTarget, chestSlotIndex);
            graphics.setComponentTooltipForNextFrame(
                    client.font,
                    buildSlotTooltip(true, chestSlotIndex, rule),
                    mouseX,
                    mouseY
            );
        }
    }

    /**
     * Follows the same inventory-or-chest split as the tooltip branches, returning null for chest
     * slots when no chest is targeted.
     */
    private SlotRule resolveRule(Slot slot, ChestLocator.ChestTarget chestTarget) {
        int slotIndex = ((SlotAccessor) slot).fenvivia$getInventorySlot();
        if (slot.container instanceof Inventory) {
            return slotManager.getRule(slotIndex);
        }
        return chestTarget == null ? null : chestManager.getSlotRule(chestTarget, slotIndex);
    }

    /**
     * The header shows the index plus one, so slot 0 is displayed as 1.
     */
    private List<Component> buildSlotTooltip(boolean chestSlot, int slotIndex, SlotRule rule) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable(
                chestSlot ? "fenvivia.tooltip.chest_slot_header" : "fenvivia.tooltip.slot_header",
                slotIndex + 1
        ));
        if (rule == null) {
            lines.add(Component.translatable("fenvivia.tooltip.slot_unassigned"));
        } else {
            lines.add(Component.translatable("fenvivia.tooltip.slot_role", Component.translatable(rule.getRole().translationKey())));
            SlotRoleVariant variant = SlotRoleVariant.fromId(rule.getRoleVariantId());
            // An unknown variant id gives null, and then no variant line is added.
            if (variant != null) {
                lines.add(Component.translatable("fenvivia.tooltip.slot_variant", variant.displayName()));
            }
            // A preferred item line appears only for SPECIFIC_ITEM and JUNK roles; a null or blank
            // id adds nothing.
            if (rule.getRole() == SlotRole.SPECIFIC_ITEM && rule.getPreferredItemId() != null && !rule.getPreferredItemId().isBlank()) {
                lines.add(Component.translatable("fenvivia.tooltip.bound_item", resolvePreferredItemName(rule.getPreferredItemId())));
            }
            if (rule.getRole() == SlotRole.JUNK && rule.getPreferredItemId() != null && !rule.getPreferredItemId().isBlank()) {
                lines.add(Component.translatable("fenvivia.tooltip.junk_item", resolvePreferredItemName(rule.getPreferredItemId())));
            }
            if (rule.isAutoRefill()) {
                lines.add(Component.translatable("fenvivia.tooltip.slot_refillable"));
            }
            // Both lock lines appear only when the rule is locked and has a non-blank locked item
            // id; a lock without an item id adds neither.
            if (rule.isLocked() && rule.getLockedItemId() != null && !rule.getLockedItemId().isBlank()) {
                lines.add(Component.translatable("fenvivia.tooltip.locked_item", resolvePreferredItemName(rule.getLockedItemId())));
                lines.add(Component.translatable("fenvivia.tooltip.slot_locked"));
            }
        }
        // A blank line separates the rule details from the control hints, which are added for
        // every slot, including unassigned ones.
        lines.add(Component.empty());
        Component modifier = modifierLabel();
        lines.add(Component.translatable("fenvivia.tooltip.control_scroll", modifier));
        lines.add(Component.translatable("fenvivia.tooltip.control_right_click", modifier));
        lines.add(Component.translatable("fenvivia.tooltip.control_middle_click", modifier));
        lines.add(Component.translatable("fenvivia.tooltip.control_sort", FenviViaKeyBindings.sortLabel()));
        return lines;
    }

    /**
     * Without a controller instance this returns false, so no tooltip is shown.
     */
    private boolean isModifierHeld(Minecraft client) {
        SlotRoleController controller = SlotRoleController.getInstance();
        return controller != null && controller.isModifierHeld(client);
    }

    private Component modifierLabel() {
        SlotRoleController controller = SlotRoleController.getInstance();
        // Falls back to the literal "Ctrl" when no controller instance exists.
        return controller == null ? Component.literal("Ctrl") : controller.modifierLabel();
    }

    /**
     * Falls back to the raw string when the id does not parse or names no registered item;
     * otherwise it uses the item's name from its default stack.
     */
    private Component resolvePreferredItemName(String preferredItemId) {
        Identifier itemId = Identifier.tryParse(preferredItemId);
        if (itemId == null) {
            return Component.literal(preferredItemId);
        }
        return BuiltInRegistries.ITEM.get(itemId)
                .map(holder -> holder.value().getName(holder.value().getDefaultInstance()))
                .orElseGet(() -> Component.literal(preferredItemId));
    }

    /**
     * The role badge sits at the slot's top-left corner and the refill badge 9 pixels to the
     * right, so two 7-pixel badges fit inside the 16-pixel slot with a 2-pixel gap.
     */
    private void renderBadges(
            GuiGraphicsExtractor graphics,
            Font font,
            int slotX,
            int slotY,
            SlotColor color,
            SlotRule rule
    ) {
        String roleLabel = roleBadgeLabel(rule);
        if (!roleLabel.isBlank()) {
            renderBadge(graphics, font, slotX, slotY, roleLabel, color.outlineColor());
        }

        if (rule.isAutoRefill()) {
            // The refill badge uses the teal refillable outline whatever the role color is.
            renderBadge(graphics, font, slotX + 9, slotY, "R", REFILLABLE_OUTLINE_COLOR);
        }
    }

    /**
     * The badge box is a fixed 7x7 regardless of label length. The text is inset 2 pixels and
     * drawn without shadow.
     */
    private void renderBadge(GuiGraphicsExtractor graphics, Font font, int badgeX, int badgeY, String label, int outlineColor) {
        int badgeWidth = 7;
        int badgeHeight = 7;
        graphics.fill(badgeX, badgeY, badgeX + badgeWidth, badgeY + badgeHeight, BADGE_BACKGROUND_COLOR);
        graphics.outline(badgeX, badgeY, badgeWidth, badgeHeight, outlineColor);
        int textX = badgeX + 2;
        graphics.text(font, label, textX, badgeY, BADGE_TEXT_COLOR, false);
    }

    /**
     * Precedence is variant badge first, then lock, then role. REFILLABLE returns an empty label,
     * so renderBadges skips the role badge and only the R badge can mark such a slot.
     */
    private String roleBadgeLabel(SlotRule rule) {
        SlotRoleVariant variant = SlotRoleVariant.fromId(rule.getRoleVariantId());
        if (variant != null) {
            return variant.badge();
        }
        if (rule.isLocked() || rule.getRole() == SlotRole.LOCKED) {
            return "L";
        }
        if (rule.getRole() == SlotRole.REFILLABLE) {
            return "";
        }
        // The enum switch expression must cover every SlotRole, so a new role fails to compile
        // until it gets a case here. The REFILLABLE and LOCKED cases are reached only for
        // exhaustiveness because of the early returns above.
        return switch (rule.getRole()) {
            case TOOL -> "T";
            case WEAPON -> "W";
            case FOOD -> "F";
            case BLOCK -> "B";
            case JUNK -> "J";
            case UTILITY -> "U";
            case SPECIFIC_ITEM -> "M";
            case REFILLABLE -> "";
            case LOCKED -> "L";
        };
    }

    /**
     * Precedence is no rule, then lock, then auto-refill UTILITY, then plain role. For example, a
     * UTILITY rule with auto-refill is teal, and without it is purple.
     */
    private SlotColor colorForRule(SlotRule rule) {
        if (rule == null) {
            return new SlotColor(DEFAULT_FILL_COLOR, DEFAULT_OUTLINE_COLOR);
        }
        if (rule.isLocked() || rule.getRole() == SlotRole.LOCKED) {
            return new SlotColor(LOCKED_FILL_COLOR, LOCKED_OUTLINE_COLOR);
        }
        if (rule.isAutoRefill() && rule.getRole() == SlotRole.UTILITY) {
            return new SlotColor(REFILLABLE_FILL_COLOR, REFILLABLE_OUTLINE_COLOR);
        }
        return colorForRole(rule.getRole());
    }

    /**
     * Exhaustive like roleBadgeLabel, so a new SlotRole also needs a color here.
     */
    private SlotColor colorForRole(SlotRole role) {
        return switch (role) {
            case TOOL -> new SlotColor(TOOL_FILL_COLOR, TOOL_OUTLINE_COLOR);
            case WEAPON -> new SlotColor(WEAPON_FILL_COLOR, WEAPON_OUTLINE_COLOR);
            case FOOD -> new SlotColor(FOOD_FILL_COLOR, FOOD_OUTLINE_COLOR);
            case BLOCK -> new SlotColor(BLOCK_FILL_COLOR, BLOCK_OUTLINE_COLOR);
            case JUNK -> new SlotColor(JUNK_FILL_COLOR, JUNK_OUTLINE_COLOR);
            case UTILITY -> new SlotColor(UTILITY_FILL_COLOR, UTILITY_OUTLINE_COLOR);
            case SPECIFIC_ITEM -> new SlotColor(SPECIFIC_FILL_COLOR, SPECIFIC_OUTLINE_COLOR);
            case REFILLABLE -> new SlotColor(REFILLABLE_FILL_COLOR, REFILLABLE_OUTLINE_COLOR);
            case LOCKED -> new SlotColor(LOCKED_FILL_COLOR, LOCKED_OUTLINE_COLOR);
        };
    }

    /**
     * Pairs the fill and outline colors so one lookup feeds the fill, the outline and the role
     * badge.
     */
    private record SlotColor(int fillColor, int outlineColor) {
    }
}
