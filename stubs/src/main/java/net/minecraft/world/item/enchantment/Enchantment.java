// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): an enchantment, known by its id.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.Identifier;

public record Enchantment(Identifier id) {
    @Override
    public String toString() {
        return id.toString();
    }
}
