// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a storage block the mod tests for.
package net.minecraft.world.level.block;

import net.minecraft.tags.TagKey;

public class ShulkerBoxBlock extends Block {
    @SafeVarargs
    public ShulkerBoxBlock(TagKey<Block>... tags) {
        super(tags);
    }
}
