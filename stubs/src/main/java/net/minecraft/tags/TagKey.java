// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a tag of blocks or items.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey<T>(Identifier location) {
    public static <T> TagKey<T> create(String path) {
        return new TagKey<>(Identifier.parse(path));
    }
}
