// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): the kind of a container click.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP
}
