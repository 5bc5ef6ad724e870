// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a widget type that screens add.
package net.minecraft.client.gui.components;

public interface Renderable {
}
