// Stand-in for Minecraft's input layer (FenviVia's stand-in game, not the real game): key names and
// numbers (the platform's: left control 341, H 72; mouse left 0, right 1, middle 2) and the held keys.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    private static final List<Key> KEYS = List.of(
            new Key(Type.KEYBOARD, 341, "key.keyboard.left.control"),
            new Key(Type.KEYBOARD, 72, "key.keyboard.h"),
            new Key(Type.MOUSE, 0, "key.mouse.left"),
            new Key(Type.MOUSE, 2, "key.mouse.middle"),
            new Key(Type.MOUSE, 1, "key.mouse.right"));
    private static final Set<Key> HELD = new HashSet<>();

    private InputConstants() {
    }

    /**
     * The window argument is ignored and only keys passed to setHeld count, whereas the real call
     * asks GLFW about that window.
     */
    public static boolean isKeyDown(Window window, int keyboardKey) {
        return HELD.contains(key(Type.KEYBOARD, keyboardKey));
    }

    public static void setHeld(Key key, boolean held) {
        if (held) {
            HELD.add(key);
        } else {
            HELD.remove(key);
        }
    }

    public static void releaseAll() {
        HELD.clear();
    }

    /** Null for a name the stand-in does not know. */
    public static Key getKey(String name) {
        return KEYS.stream().filter(key -> key.getName().equals(name)).findFirst().orElse(null);
    }

    public static Key key(Type type, int value) {
        return KEYS.stream()
                .filter(key -> key.getType() == type && key.getValue() == value)
                .findFirst()
                .orElse(new Key(type, value, "key." + type.name().toLowerCase() + ".unknown"));
    }

    public enum Type {
        KEYBOARD,
        MOUSE
    }

    public record Key(Type getType, int getValue, String getName) {
        public Component getDisplayName() {
            return Component.translatable(getName);
        }
    }
}
