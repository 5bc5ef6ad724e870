// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a tool's mining rules per block tag.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record Tool(List<Rule> rules, float defaultMiningSpeed) {
    /** The first rule whose tag holds the block and that sets a value decides it. */
    public float getMiningSpeed(BlockState state) {
        return rules.stream()
                .filter(rule -> rule.speed() != null && state.getBlock().is(rule.blocks()))
                .findFirst()
                .map(Rule::speed)
                .orElse(defaultMiningSpeed);
    }

    public boolean isCorrectForDrops(BlockState state) {
        return rules.stream()
                .filter(rule -> rule.correctForDrops() != null && state.getBlock().is(rule.blocks()))
                .findFirst()
                .map(Rule::correctForDrops)
                .orElse(false);
    }

    public record Rule(TagKey<Block> blocks, Float speed, Boolean correctForDrops) {
    }
}
