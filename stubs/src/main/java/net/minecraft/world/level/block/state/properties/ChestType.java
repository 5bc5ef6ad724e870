// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): which half of a chest this is.
package net.minecraft.world.level.block.state.properties;

public enum ChestType {
    SINGLE,
    LEFT,
    RIGHT
}
