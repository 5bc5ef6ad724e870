/*
 * Shows short automation feedback in the action bar, and a toast when a tool nears breaking. Each
 * feedback method builds a translatable message and passes it to show. show drops the message when
 * there is no player, when feedback is off in the config, or when the same text was shown fewer
 * than 10 player ticks before. Tool warnings keep their own key and tick and use a 40-tick window.
 * They are keyed by item and damage, and they ignore the feedback setting.
 */
package com.fenvivia.ui;

import com.fenvivia.compat.MinecraftCompat;
import com.fenvivia.config.FenviViaConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class AutomationNotifier {
    /**
     * Windows are counted in player ticks: a message shown at tick 100 is suppressed again at 109
     * and shown again at 110, since 110 - 100 is not below 10.
     */
    private static final int MESSAGE_DEBOUNCE_TICKS = 10;
    private static final int WARNING_DEBOUNCE_TICKS = 40;

    private final FenviViaConfig config;
    private String lastMessageKey = "";
    /**
     * The first message always passes, because no message text equals the empty starting key.
     */
    private int lastMessageTick = Integer.MIN_VALUE;
    /**
     * Warning state is separate from message state, so action-bar feedback never restarts the
     * warning window.
     */
    private String lastWarningKey = "";
    private int lastWarningTick = Integer.MIN_VALUE;

    public AutomationNotifier(FenviViaConfig config) {
        this.config = config;
    }

    public void showRefill(Minecraft client, int slotIndex, ItemStack stack) {
        // Slot indexes are shown 1-based, so slot 0 appears as 1.
        show(client, Component.translatable("fenvivia.feedback.refill", slotIndex + 1, stack.getHoverName()));
    }

    public void showReplacement(Minecraft client, int slotIndex, ItemStack stack) {
        show(client, Component.translatable("fenvivia.feedback.replace", slotIndex + 1, stack.getHoverName()));
    }

    public void showMoved(Minecraft client, int fromSlotIndex, int toSlotIndex, ItemStack stack) {
        show(client, Component.translatable("fenvivia.feedback.move", stack.getHoverName(), fromSlotIndex + 1, toSlotIndex + 1));
    }

    public void showJunkDeposit(Minecraft client, ItemStack stack) {
        show(client, Component.translatable("fenvivia.feedback.junk", stack.getHoverName()));
    }

    public void showDumpDeposit(Minecraft client, ItemStack stack) {
        show(client, Component.translatable("fenvivia.feedback.dump", stack.getHoverName()));
    }

    public void showSort(Minecraft client) {
        show(client, Component.translatable("fenvivia.feedback.sort"));
    }

    public void showToolSwitch(Minecraft client, ItemStack stack, BlockState targetState) {
        show(client, Component.translatable("fenvivia.feedback.tool_switch", stack.getHoverName(), targetState.getBlock().getName()));
    }

    public void showToolBreakWarning(Minecraft client, ItemStack stack) {
        // With no player there is no tick to debounce against, so nothing is shown and the warning
        // state stays unchanged.
        if (client.player == null) {
            return;
        }

        int currentTick = client.player.tickCount;
        // Damage is part of the key, so each further point of wear gives a new key and shows at
        // once, while repeats at the same damage within 40 ticks are dropped.
        String warningKey = stack.getItem() + ":" + stack.getDamageValue();
        if (warningKey.equals(this.lastWarningKey) && isWithinDebounce(currentTick, this.lastWarningTick, WARNING_DEBOUNCE_TICKS)) {
            return;
        }

        // State is recorded before the toast is built, so the next call sees this warning even if
        // toast creation fails.
        this.lastWarningKey = warningKey;
        this.lastWarningTick = currentTick;

        int thresholdPercent = this.config.getToolBreakWarningThresholdPercent();
        // addOrUpdate reuses an existing toast with the PERIODIC_NOTIFICATION id instead of
        // stacking a new one. A threshold of 0 or less picks the last-hit text; any other value
        // puts the percent in the body.
        SystemToast.addOrUpdate(
            MinecraftCompat.toastManager(client),
            SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
            Component.translatable("fenvivia.toast.tool_break.title"),
            thresholdPercent <= 0
                ? Component.translatable("fenvivia.toast.tool_break.body_last_hit", stack.getHoverName())
                : Component.translatable("fenvivia.toast.tool_break.body", stack.getHoverName(), thresholdPercent)
        );
    }

    private void show(Minecraft client, Component message) {
        if (client.player == null || !this.config.isShowAutomationFeedback()) {
            return;
        }

        int currentTick = client.player.tickCount;
        // The key is the rendered text, so messages differ whenever any argument differs; a refill
        // of slot 1 and a refill of slot 2 both pass.
        String messageKey = message.getString();
        if (messageKey.equals(this.lastMessageKey) && isWithinDebounce(currentTick, this.lastMessageTick, MESSAGE_DEBOUNCE_TICKS)) {
            return;
        }

        this.lastMessageKey = messageKey;
        this.lastMessageTick = currentTick;
        client.player.sendOverlayMessage(message);
    }

    /**
     * A tick count that went back, as for a new player after a respawn or rejoin, ends the window.
     */
    private static boolean isWithinDebounce(int currentTick, int lastTick, int debounceTicks) {
        // Example: lastTick 100, window 10, current 105 gives true; current 90 gives false because
        // it is below lastTick.
        return currentTick >= lastTick && currentTick - lastTick < debounceTicks;
    }
}
