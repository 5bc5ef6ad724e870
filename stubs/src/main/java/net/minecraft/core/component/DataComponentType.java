// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): the kind of an item component.
package net.minecraft.core.component;

public record DataComponentType<T>(String id) {
    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
