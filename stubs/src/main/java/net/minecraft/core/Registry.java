// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): entries by id.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Keeps entries in an insertion-ordered map by id and an identity map back to ids; registering an
 * id again quietly replaces its entry, whereas the game's registries reject a duplicate key.
 */
public final class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new IdentityHashMap<>();

    public <V extends T> V register(String id, V value) {
        Identifier identifier = Identifier.parse(id);
        byId.put(identifier, value);
        ids.put(value, identifier);
        return value;
    }

    public Identifier getKey(T value) {
        return ids.get(value);
    }

    public Optional<Holder<T>> get(Identifier id) {
        T value = byId.get(id);
        return value == null ? Optional.empty() : Optional.of(() -> value);
    }

    public Holder<T> getOrThrow(ResourceKey<T> key) {
        return get(key.identifier()).orElseThrow(() -> new NoSuchElementException("Missing " + key.identifier()));
    }

    public Optional<T> getValue(String id) {
        Identifier identifier = Identifier.tryParse(id);
        return identifier == null ? Optional.empty() : Optional.ofNullable(byId.get(identifier));
    }
}
