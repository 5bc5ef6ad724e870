// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a named control bound to a key,
// with its held state and the presses not yet consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Key key;
    private final Category category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.key = InputConstants.key(type, keyCode);
        this.category = category;
    }

    /** Known to the game's input by name; a later mapping of the same name replaces the earlier. */
    public static void register(KeyMapping mapping) {
        // Minecraft's constructor adds the mapping by name; here only register does.
        ALL.put(mapping.name, mapping);
    }

    /** Holds or releases every mapping bound to the key; a press also counts a click. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key.equals(key)) {
                mapping.down = down;
                if (down) {
                    // Minecraft counts presses in a separate click(key); here set counts them.
                    mapping.clickCount++;
                }
            }
        }
    }

    public static void releaseAll() {
        ALL.values().forEach(mapping -> {
            mapping.down = false;
            mapping.clickCount = 0;
        });
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public Category getCategory() {
        return category;
    }

    public boolean isDown() {
        return down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean matchesMouse(MouseButtonEvent event) {
        return key.getType() == InputConstants.Type.MOUSE && key.getValue() == event.button();
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

    public record Category(Identifier id) {
        public static final Category GAMEPLAY = new Category(Identifier.parse("gameplay"));

        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
