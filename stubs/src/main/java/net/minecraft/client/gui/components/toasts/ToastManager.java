// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): shows toasts; each is printed.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ToastManager {
    public void show(Component title, Component body) {
        Minecraft.getInstance().show("[toast] " + title.getString() + ": " + body.getString());
    }
}
