// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): text colours.
package net.minecraft;

/**
 * Two colours only; Minecraft's ChatFormatting has many more.
 */
public enum ChatFormatting {
    AQUA,
    RED
}
