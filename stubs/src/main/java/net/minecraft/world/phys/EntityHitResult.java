// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): the crosshair on an entity.
package net.minecraft.world.phys;

public class EntityHitResult extends HitResult {
}
