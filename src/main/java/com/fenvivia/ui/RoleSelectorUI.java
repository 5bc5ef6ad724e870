/*
 * Adds a sort button and a slot-overlay toggle to the left of any container screen, and sends sort
 * requests to SortingEngine.queueSort. Feedback is shown only when a sort was actually queued. A
 * sort can come from a bound mouse button through handleMiddleClick or from a key press through
 * tick. tick does nothing while sorting is bound to a mouse button, so one press never sorts
 * twice. The constructor stores the newest instance in a static field that getInstance returns.
 */
package com.fenvivia.ui;

import com.fenvivia.compat.MinecraftCompat;
import com.fenvivia.config.ConfigManager;
import com.fenvivia.config.FenviViaConfig;
import com.fenvivia.features.SortingEngine;
import com.fenvivia.input.FenviViaKeyBindings;
import com.fenvivia.interaction.ClickSimulator;
import com.fenvivia.mixin.client.AbstractContainerScreenAccessor;
import com.fenvivia.mixin.client.ScreenAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class RoleSelectorUI {
    private static final Component SORT_BUTTON = Component.literal("🧠");
    private static final int BUTTON_SIZE = 20;
    private static final int BUTTON_GAP = 4;

    /**
     * Set by each construction, so the last one built wins; null until one exists.
     */
    private static RoleSelectorUI instance;

    private final ConfigManager configManager;
    private final FenviViaConfig config;
    private final SortingEngine sortingEngine;
    private final ClickSimulator clickSimulator;
    private final AutomationNotifier automationNotifier;

    public RoleSelectorUI(
        ConfigManager configManager,
        FenviViaConfig config,
        SortingEngine sortingEngine,
        ClickSimulator clickSimulator,
        AutomationNotifier automationNotifier
    ) {
        instance = this;
        this.configManager = configManager;
        this.config = config;
        this.sortingEngine = sortingEngine;
        this.clickSimulator = clickSimulator;
        this.automationNotifier = automationNotifier;
    }

    public static RoleSelectorUI getInstance() {
        return instance;
    }

    public void onScreenInit(
        Object screenObject,
        int scaledWidth,
        int scaledHeight
    ) {
        if (!(screenObject instanceof AbstractContainerScreen<?> handledScreen)) {
            return;
        }

        AbstractContainerScreenAccessor accessor = (AbstractContainerScreenAccessor) handledScreen;
        int leftPos = accessor.fenvivia$getLeftPos();
        int topPos = accessor.fenvivia$getTopPos();
        int imageHeight = accessor.fenvivia$getImageHeight();
        int inventorySectionTop = topPos + imageHeight - 82;
        // Example: leftPos 120 gives x 96, left of the panel; leftPos 10 gives -14, below the 4
        // minimum, so the button moves inside to 12.
        int preferredLeftX = leftPos - BUTTON_SIZE - BUTTON_GAP;
        int fallbackInsideX = leftPos + BUTTON_GAP / 2;
        int minX = BUTTON_GAP;
        int maxX = Math.max(minX, scaledWidth - BUTTON_SIZE - BUTTON_GAP);
        int buttonX = preferredLeftX >= minX
            ? preferredLeftX
            : fallbackInsideX;
        buttonX = Math.max(minX, Math.min(buttonX, maxX));
        int minY = topPos + BUTTON_GAP / 2;
        // Leaves room for both buttons and the gap between them (44) plus a 4-pixel margin: on a
        // 200-high screen maxSortY is 152.
        int maxSortY = Math.max(minY, scaledHeight - (BUTTON_SIZE * 2 + BUTTON_GAP) - BUTTON_GAP);
        // Example: topPos 40 and imageHeight 166 aim at 124, which fits below 152, so the overlay
        // button lands at 148.
        int sortY = Math.max(minY, Math.min(inventorySectionTop, maxSortY));
        int overlayY = sortY + BUTTON_SIZE + BUTTON_GAP;

        ((ScreenAccessor) handledScreen).fenvivia$addRenderableWidget(
            Button.builder(SORT_BUTTON, button -> triggerSort(Minecraft.getInstance(), handledScreen))
                .tooltip(sortButtonTooltip())
                .bounds(buttonX, sortY, BUTTON_SIZE, BUTTON_SIZE)
                .build()
        );

        Button overlayButton = Button.builder(overlayButtonLabel(), button -> toggleOverlay(button))
            .tooltip(overlayButtonTooltip())
            .bounds(buttonX, overlayY, BUTTON_SIZE, BUTTON_SIZE)
            .build();
        ((ScreenAccessor) handledScreen).fenvivia$addRenderableWidget(overlayButton);
    }

    public boolean handleMiddleClick(
        Minecraft client,
        AbstractContainerScreen<?> screen,
        MouseButtonEvent input
    ) {
        if (!FenviViaKeyBindings.matchesSortMouse(input)) {
            // A non-matching button returns false without sorting.
            return false; // only bound mouse buttons should hijack container clicks
        }

        // Returns true only when a sort was queued.
        return triggerSort(client, screen);
    }

    public void tick(Minecraft client) {
        if (client.player == null) {
            return;
        }

        if (!(MinecraftCompat.screen(client) instanceof AbstractContainerScreen<?> screen)) {
            return;
        }

        // Only the key path is handled here; a mouse binding is already served by
        // handleMiddleClick.
        if (FenviViaKeyBindings.isSortMouseBound()) {
            return; // direct middle-click handling avoids duplicate triggers
        }

        // Sorts once each time consumeSortPress reports true, and only while a container screen is
        // open.
        if (FenviViaKeyBindings.consumeSortPress()) {
            triggerSort(client, screen);
        }
    }

    private boolean triggerSort(Minecraft client, AbstractContainerScreen<?> screen) {
        if (client.player == null) {
            return false;
        }

        // showSort still passes through the notifier's feedback setting and debounce.
        boolean queued = this.sortingEngine.queueSort(client, screen, this.clickSimulator);
        if (queued) {
            this.automationNotifier.showSort(client);
        }
        return queued;
    }

    private void toggleOverlay(Button button) {
        // The flag is saved right after flipping, and the label, tooltip and message below all
        // read the new value.
        this.config.setShowSlotOverlay(!this.config.isShowSlotOverlay());
        this.configManager.save(this.config);
        button.setMessage(overlayButtonLabel());
        button.setTooltip(overlayButtonTooltip());

        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            client.player.sendOverlayMessage(Component.translatable(
                "fenvivia.command.status.overlay",
                this.config.isShowSlotOverlay() ? Component.translatable("fenvivia.common.on") : Component.translatable("fenvivia.common.off")
            ));
        }
    }

    private Component overlayButtonLabel() {
        return Component.translatable(this.config.isShowSlotOverlay()
            ? "fenvivia.button.overlay_on_short"
            : "fenvivia.button.overlay_off_short");
    }

    private Tooltip sortButtonTooltip() {
        return Tooltip.create(Component.translatable("fenvivia.tooltip.control_sort", FenviViaKeyBindings.sortLabel()));
    }

    private Tooltip overlayButtonTooltip() {
        return Tooltip.create(Component.translatable(this.config.isShowSlotOverlay()
            ? "fenvivia.tooltip.overlay_button_on"
            : "fenvivia.tooltip.overlay_button_off"));
    }
}
