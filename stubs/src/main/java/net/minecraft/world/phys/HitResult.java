// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): what the crosshair is on.
package net.minecraft.world.phys;

public abstract class HitResult {
}
