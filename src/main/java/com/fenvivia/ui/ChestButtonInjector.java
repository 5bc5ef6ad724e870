/*
 * Adds a column of three buttons beside a chest container screen for the world chest the player
 * has open: an action button, a role button below it, and an auto-on-open toggle below that. On
 * init the chest is looked up through ChestLocator, and no buttons appear if none resolves. Every
 * click looks the chest up again, so handlers act on the current target and read its current role.
 * A role change goes through ChestManager.assignRole and refreshes the action button. The toggle
 * flips the profile flag and saves the config. Widths come from measured label text, and the
 * column sits right of the panel or inside its right edge.
 */
package com.fenvivia.ui;

import com.fenvivia.config.ConfigManager;
import com.fenvivia.config.FenviViaConfig;
import com.fenvivia.features.ChestActionController;
import com.fenvivia.mixin.client.AbstractContainerScreenAccessor;
import com.fenvivia.mixin.client.ScreenAccessor;
import com.fenvivia.storage.ChestLocator;
import com.fenvivia.storage.ChestManager;
import com.fenvivia.storage.ChestProfile;
import com.fenvivia.storage.ChestRole;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;

public final class ChestButtonInjector {
    /**
     * Fixed action labels: a blank for GENERAL and arrows for depositing and restocking.
     */
    private static final Component ACTION_IDLE = Component.literal(" ");
    private static final Component ACTION_DEPOSIT = Component.literal("\u2191");
    private static final Component ACTION_RESTOCK = Component.literal("\u2193");
    private static final int CONTROL_HEIGHT = 20;
    private static final int CONTROL_GAP = 4;
    private static final int ACTION_WIDTH = 20;
    /**
     * Measured label widths are clamped into these ranges, so the role button is 44 to 72 wide and
     * the toggle 52 to 64.
     */
    private static final int MIN_ROLE_WIDTH = 44;
    private static final int MAX_ROLE_WIDTH = 72;
    private static final int MIN_AUTO_OPEN_WIDTH = 52;
    private static final int MAX_AUTO_OPEN_WIDTH = 64;
    private static final int BUTTON_TEXT_PADDING = 10;
    private static final int SCREEN_MARGIN = 4;
    private static final int BELOW_SCREEN_GAP = 4;
    private static final int INSIDE_SCREEN_GAP = 2;

    private final ConfigManager configManager;
    private final FenviViaConfig config;
    private final ChestLocator chestLocator;
    private final ChestManager chestManager;
    private final ChestActionController chestActionController;

    public ChestButtonInjector(
        ConfigManager configManager,
        FenviViaConfig config,
        ChestLocator chestLocator,
        ChestManager chestManager,
        ChestActionController chestActionController
    ) {
        this.configManager = configManager;
        this.config = config;
        this.chestLocator = chestLocator;
        this.chestManager = chestManager;
        this.chestActionController = chestActionController;
    }

    public void onScreenInit(
        Object screenObject,
        int scaledWidth,
        int scaledHeight
    ) {
        if (!(screenObject instanceof ContainerScreen screen)) {
            return; // hook into any normal container chest screen
        }

        Minecraft client = Minecraft.getInstance();
        if (resolveTarget(client) == null) {
            return; // chest logic only applies to trackable block chests
        }

        AbstractContainerScreenAccessor accessor = (AbstractContainerScreenAccessor) screen;
        // Index 0 holds x, 1 the column width, 2 the role width and 3 the toggle width, as filled
        // by responsiveControlLayout.
        int[] layout = responsiveControlLayout(accessor, client, scaledWidth);
        int controlX = layout[0];
        int actionY = responsiveControlY(accessor, scaledHeight);
        int roleWidth = layout[2];
        int autoOpenWidth = layout[3];
        // Rows are 24 apart: an action button at y 100 puts the role button at 124 and the toggle
        // at 148.
        int roleY = actionY + CONTROL_HEIGHT + CONTROL_GAP;
        int autoOpenY = roleY + CONTROL_HEIGHT + CONTROL_GAP;

        // A one-slot array lets the role handler reach the action button, which is built later; it
        // stays null until set below, which the check in the handler covers.
        final Button[] actionButtonRef = new Button[1];
        Button chestRoleButton = Button.builder(currentChestLabel(client), button -> {
            ChestTarget target = resolveTarget(client);
            if (target == null || client.player == null) {
                if (client.player != null) {
                    client.player.sendOverlayMessage(Component.translatable("fenvivia.message.chest_target_missing"));
                }
                return;
            }

            ChestRole nextRole = nextRole(target.currentRole());
            // Handlers use the role from the fresh lookup, so repeated clicks step through the
            // cycle even though the record is rebuilt each time.
            this.chestManager.assignRole(target.locatorTarget(), nextRole);
            button.setMessage(Component.translatable(this.chestRoleCompactKey(nextRole)));
            button.setTooltip(this.chestRoleTooltip(nextRole));
            if (actionButtonRef[0] != null) {
                updateActionButton(actionButtonRef[0], nextRole);
            }
            client.player.sendOverlayMessage(Component.translatable(
                "fenvivia.message.chest_role_set",
                Component.translatable(chestRoleKey(nextRole))
            ));
        }).tooltip(this.chestRoleTooltip(this.resolveRole(client)))
            .bounds(controlX, roleY, roleWidth, CONTROL_HEIGHT).build();

        Button actionButton = Button.builder(currentActionLabel(client), button -> {
            ChestTarget target = resolveTarget(client);
            if (target == null || client.player == null) {
                if (client.player != null) {
                    client.player.sendOverlayMessage(Component.translatable("fenvivia.message.chest_target_missing"));
                }
                return;
            }

            // Clicks for roles without a manual action do nothing; updateActionButton also greys
            // the button out for them.
            if (!this.chestActionController.supportsManualAction(target.currentRole())) {
                return;
            }

            // The queued message appears only when request reports that the action was accepted.
            if (this.chestActionController.request(client, target.currentRole())) {
                client.player.sendOverlayMessage(Component.translatable("fenvivia.message.chest_action_queued"));
            }
        }).tooltip(this.actionTooltip(this.resolveRole(client))).bounds(controlX, actionY, ACTION_WIDTH, CONTROL_HEIGHT).build();
        // Label, active state and tooltip are set right after building, so a disabled role starts
        // with the button greyed out.
        updateActionButton(actionButton, this.resolveRole(client));
        actionButtonRef[0] = actionButton;

        Button autoOpenButton = Button.builder(autoOpenCompactLabel(client), button -> {
            ChestTarget target = resolveTarget(client);
            if (target == null) {
                return;
            }

            // The profile is fetched or created so the flag can be toggled on a chest that has
            // none yet, and then the config is saved.
            ChestProfile profile = this.chestManager.getOrCreateProfile(target.locatorTarget());
            profile.setAutoActionsOnOpen(!profile.isAutoActionsOnOpen());
            this.configManager.save(this.config);
            // The label is rebuilt through a new lookup, while the tooltip reads the flag just set
            // on the profile.
            button.setMessage(autoOpenCompactLabel(client));
            button.setTooltip(this.autoOpenTooltip(profile.isAutoActionsOnOpen()));
        }).tooltip(this.autoOpenTooltip(this.resolveAutoOpenEnabled(client))).bounds(controlX, autoOpenY, autoOpenWidth, CONTROL_HEIGHT).build();

        ((ScreenAccessor) screen).fenvivia$addRenderableWidget(chestRoleButton);
        ((ScreenAccessor) screen).fenvivia$addRenderableWidget(actionButton);
        ((ScreenAccessor) screen).fenvivia$addRenderableWidget(autoOpenButton);
    }

    private Component currentChestLabel(Minecraft client) {
        ChestRole role = this.resolveRole(client);
        return Component.translatable(this.chestRoleCompactKey(role));
    }

    private Component currentActionLabel(Minecraft client) {
        return this.actionLabel(this.resolveRole(client));
    }

    private Component autoOpenCompactLabel(Minecraft client) {
        boolean enabled = this.resolveAutoOpenEnabled(client);
        return Component.translatable(enabled
            ? "fenvivia.button.chest_auto_compact_on"
            : "fenvivia.button.chest_auto_compact_off");
    }

    private boolean resolveAutoOpenEnabled(Minecraft client) {
        ChestTarget target = resolveTarget(client);
        return target != null && this.chestManager.getOrCreateProfile(target.locatorTarget()).isAutoActionsOnOpen();
    }

    private void updateActionButton(Button button, ChestRole role) {
        button.setMessage(this.actionLabel(role));
        // The button is only clickable when the controller supports a manual action for the role.
        button.active = this.chestActionController.supportsManualAction(role);
        button.setTooltip(this.actionTooltip(role));
    }

    private Component actionLabel(ChestRole role) {
        // These switches have no default, so adding a ChestRole stops compilation until each
        // switch handles it.
        return switch (role) {
            case JUNK, DUMP -> ACTION_DEPOSIT;
            case RESTOCK -> ACTION_RESTOCK;
            case GENERAL -> ACTION_IDLE;
        };
    }

    private ChestRole resolveRole(Minecraft client) {
        ChestTarget target = this.resolveTarget(client);
        return target == null ? ChestRole.GENERAL : target.currentRole();
    }

    private ChestTarget resolveTarget(Minecraft client) {
        ChestLocator.ChestTarget locatorTarget = this.chestLocator.resolveCurrentTarget(client);
        if (locatorTarget == null) {
            return null; // chest controls hide when the open container is not a stable world chest target
        }

        // A chest with no stored profile counts as GENERAL.
        ChestRole currentRole = this.chestManager.getProfile(locatorTarget) == null
            ? ChestRole.GENERAL
            : this.chestManager.getProfile(locatorTarget).getRole();
        return new ChestTarget(locatorTarget, currentRole);
    }

    private ChestRole nextRole(ChestRole role) {
        // Four clicks return to the start: GENERAL, RESTOCK, DUMP, JUNK, GENERAL.
        return switch (role) {
            case GENERAL -> ChestRole.RESTOCK;
            case RESTOCK -> ChestRole.DUMP;
            case DUMP -> ChestRole.JUNK;
            case JUNK -> ChestRole.GENERAL;
        };
    }

    private String chestRoleKey(ChestRole role) {
        // Locale.ROOT keeps lowercasing the same in every locale; DUMP becomes
        // fenvivia.chest_role.dump.
        return "fenvivia.chest_role." + role.name().toLowerCase(Locale.ROOT);
    }

    private String chestRoleCompactKey(ChestRole role) {
        return "fenvivia.button.chest_role_compact." + role.name().toLowerCase(Locale.ROOT);
    }

    private Tooltip chestRoleTooltip(ChestRole role) {
        return Tooltip.create(Component.translatable("fenvivia.tooltip.chest_role_button", Component.translatable(chestRoleKey(role))));
    }

    private Tooltip actionTooltip(ChestRole role) {
        String key = switch (role) {
            case JUNK -> "fenvivia.tooltip.chest_action_junk";
            case DUMP -> "fenvivia.tooltip.chest_action_dump";
            case RESTOCK -> "fenvivia.tooltip.chest_action_restock";
            case GENERAL -> "fenvivia.tooltip.chest_action_disabled";
        };
        return Tooltip.create(Component.translatable(key));
    }

    private Tooltip autoOpenTooltip(boolean enabled) {
        return Tooltip.create(Component.translatable(enabled
            ? "fenvivia.tooltip.chest_auto_on"
            : "fenvivia.tooltip.chest_auto_off"));
    }

    private int[] responsiveControlLayout(AbstractContainerScreenAccessor accessor, Minecraft client, int scaledWidth) {
        // Width is text width plus 10, clamped: a 30-pixel label gives 40, which is raised to 44.
        int roleWidth = clampWidth(client.font.width(currentChestLabel(client)) + BUTTON_TEXT_PADDING, MIN_ROLE_WIDTH, MAX_ROLE_WIDTH);
        int autoOpenWidth = clampWidth(client.font.width(autoOpenCompactLabel(client)) + BUTTON_TEXT_PADDING, MIN_AUTO_OPEN_WIDTH, MAX_AUTO_OPEN_WIDTH);
        // The column is as wide as its widest button, so all three line up at one x.
        int stackWidth = Math.max(roleWidth, Math.max(ACTION_WIDTH, autoOpenWidth));
        int preferredOutsideX = accessor.fenvivia$getLeftPos() + accessor.fenvivia$getImageWidth() + SCREEN_MARGIN;
        int fallbackInsideX = accessor.fenvivia$getLeftPos() + accessor.fenvivia$getImageWidth() - stackWidth - INSIDE_SCREEN_GAP;
        int minX = SCREEN_MARGIN;
        // maxX never drops below minX, so the clamp stays valid on screens narrower than the
        // column.
        int maxX = Math.max(minX, scaledWidth - stackWidth - SCREEN_MARGIN);
        // Example: leftPos 100, imageWidth 176, column 52, screen 400: x 280 fits since 332 is
        // within 396. On a 320 screen it falls back to 100 + 176 - 52 - 2 = 222, and the clamp to
        // 4..264 keeps 222.
        int controlX = preferredOutsideX + stackWidth <= scaledWidth - SCREEN_MARGIN
            ? preferredOutsideX
            : fallbackInsideX;
        controlX = Math.max(minX, Math.min(controlX, maxX));
        return new int[] { controlX, stackWidth, roleWidth, autoOpenWidth };
    }

    private int clampWidth(int preferredWidth, int minWidth, int maxWidth) {
        return Math.max(minWidth, Math.min(preferredWidth, maxWidth));
    }

    private int responsiveControlY(AbstractContainerScreenAccessor accessor, int scaledHeight) {
        int topPos = accessor.fenvivia$getTopPos();
        int imageHeight = accessor.fenvivia$getImageHeight();
        // The column aims to start 82 pixels above the panel's bottom edge.
        int inventorySectionTop = topPos + imageHeight - 82;
        // Three 20-pixel rows with two 4-pixel gaps give 68.
        int stackHeight = CONTROL_HEIGHT * 3 + CONTROL_GAP * 2;
        int minY = topPos + INSIDE_SCREEN_GAP;
        int maxY = Math.max(minY, scaledHeight - stackHeight - BELOW_SCREEN_GAP);
        // Example: topPos 50, imageHeight 166 aims at 134; on a 240-high screen maxY is 168, so
        // 134 is kept, and on a 180-high screen y drops to 108, but never above topPos + 2.
        return Math.max(minY, Math.min(inventorySectionTop, maxY));
    }

    /**
     * Pairs the locator result with the role read when it was resolved; the role goes stale after
     * a change, which is why each handler resolves again.
     */
    private record ChestTarget(ChestLocator.ChestTarget locatorTarget, ChestRole currentRole) {
    }
}
