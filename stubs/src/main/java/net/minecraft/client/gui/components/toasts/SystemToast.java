// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a system toast; one per id is on
// screen, so a new one replaces the old.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public final class SystemToast {
    private SystemToast() {
    }

    public static void addOrUpdate(ToastManager manager, SystemToastId id, Component title, Component body) {
        // The id is ignored; Minecraft updates the open toast of that id.
        manager.show(title, body);
    }

    public enum SystemToastId {
        PERIODIC_NOTIFICATION
    }
}
