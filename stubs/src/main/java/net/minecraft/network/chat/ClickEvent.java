// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): what clicking a text does.
package net.minecraft.network.chat;

import java.net.URI;

public interface ClickEvent {
    record OpenUrl(URI uri) implements ClickEvent {
    }
}
