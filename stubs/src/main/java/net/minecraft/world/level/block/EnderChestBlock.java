// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a storage block the mod tests for.
package net.minecraft.world.level.block;

import net.minecraft.tags.TagKey;

public class EnderChestBlock extends Block {
    @SafeVarargs
    public EnderChestBlock(TagKey<Block>... tags) {
        super(tags);
    }
}
