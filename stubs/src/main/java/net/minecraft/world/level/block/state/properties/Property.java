// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a block state property.
package net.minecraft.world.level.block.state.properties;

public record Property<T>(String name, Class<T> type) {
    @Override
    public String toString() {
        return name;
    }
}
