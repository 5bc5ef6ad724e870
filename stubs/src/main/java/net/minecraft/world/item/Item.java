// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): an item with its default
// components and tags.
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

/**
 * Tags here are fixed by the Properties passed to the constructor and read through is, whereas the
 * game binds item tags to the registry holder from data packs, so they can change on reload.
 */
public class Item {
    private final Map<DataComponentType<?>, Object> components;
    private final Set<TagKey<Item>> tags;

    public Item(Properties properties) {
        this.components = properties.components;
        this.tags = properties.tags;
    }

    public Component getName(ItemStack stack) {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return Component.translatable((this instanceof BlockItem ? "block." : "item.") + id.getNamespace() + "." + id.getPath());
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    Map<DataComponentType<?>, Object> components() {
        return components;
    }

    boolean is(TagKey<Item> tag) {
        return tags.contains(tag);
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static final class Properties {
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        private final Set<TagKey<Item>> tags = new HashSet<>();

        public Properties() {
            components.put(DataComponents.MAX_STACK_SIZE, 64);
        }

        public Properties stacksTo(int size) {
            return component(DataComponents.MAX_STACK_SIZE, size);
        }

        public Properties durability(int maxDamage) {
            return stacksTo(1).component(DataComponents.MAX_DAMAGE, maxDamage).component(DataComponents.DAMAGE, 0);
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties tag(TagKey<Item> tag) {
            tags.add(tag);
            return this;
        }

        public Properties copy() {
            Properties copy = new Properties();
            copy.components.putAll(components);
            copy.tags.addAll(tags);
            return copy;
        }
    }
}
