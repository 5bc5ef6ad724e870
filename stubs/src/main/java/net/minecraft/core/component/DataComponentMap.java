// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a stack's components; its text
// is equal for equal components.
package net.minecraft.core.component;

import java.util.Map;
import java.util.stream.Collectors;

public record DataComponentMap(Map<DataComponentType<?>, Object> values) {
    @Override
    public String toString() {
        return values.entrySet().stream()
                .map(entry -> entry.getKey() + "=>" + entry.getValue())
                .collect(Collectors.joining(", ", "{", "}"));
    }
}
