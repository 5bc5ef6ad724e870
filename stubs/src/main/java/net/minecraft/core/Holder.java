// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a reference to a registry entry.
package net.minecraft.core;

@FunctionalInterface
public interface Holder<T> {
    T value();
}
