// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): enchantment keys.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceKey;

public final class Enchantments {
    public static final ResourceKey<Enchantment> SILK_TOUCH = ResourceKey.of("silk_touch");

    private Enchantments() {
    }
}
