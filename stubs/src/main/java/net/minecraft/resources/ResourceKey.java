// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): the key of a registry entry.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier identifier) {
    public static <T> ResourceKey<T> of(String id) {
        return new ResourceKey<>(Identifier.parse(id));
    }
}
