// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a namespaced id such as
// minecraft:stone.
package net.minecraft.resources;

import java.util.regex.Pattern;

public record Identifier(String getNamespace, String getPath) {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
    private static final Pattern PATH = Pattern.compile("[a-z0-9_./-]+");

    public static Identifier parse(String id) {
        Identifier parsed = tryParse(id);
        if (parsed == null) {
            throw new IllegalArgumentException("Invalid id: " + id);
        }
        return parsed;
    }

    /** Null for an id that does not parse; a missing namespace is minecraft. */
    public static Identifier tryParse(String id) {
        int colon = id.indexOf(':');
        // An empty namespace, as in ":stone", gives null here; Minecraft reads it as minecraft.
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        return NAMESPACE.matcher(namespace).matches() && PATH.matcher(path).matches() ? new Identifier(namespace, path) : null;
    }

    @Override
    public String toString() {
        return getNamespace + ":" + getPath;
    }
}
