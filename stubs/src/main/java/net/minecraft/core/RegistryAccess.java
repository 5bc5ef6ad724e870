// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): the registries a level knows.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.resources.ResourceKey;

/**
 * Holds registries in a mutable map filled through with, which stores under the key and returns
 * this for chaining; the game's RegistryAccess offers no such method.
 */
public final class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    public <T> RegistryAccess with(ResourceKey<Registry<T>> key, Registry<T> registry) {
        registries.put(key, registry);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<Registry<T>> key) {
        Registry<T> registry = (Registry<T>) registries.get(key);
        if (registry == null) {
            throw new NoSuchElementException("Missing registry " + key.identifier());
        }
        return registry;
    }
}
