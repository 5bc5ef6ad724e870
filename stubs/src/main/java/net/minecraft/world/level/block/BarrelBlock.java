// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a storage block the mod tests for.
package net.minecraft.world.level.block;

import net.minecraft.tags.TagKey;

public class BarrelBlock extends Block {
    @SafeVarargs
    public BarrelBlock(TagKey<Block>... tags) {
        super(tags);
    }
}
