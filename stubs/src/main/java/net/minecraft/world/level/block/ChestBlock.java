// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a chest, single or one half of a
// double chest.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Property;

public class ChestBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing", Direction.class);
    public static final Property<ChestType> TYPE = new Property<>("type", ChestType.class);

    @SafeVarargs
    public ChestBlock(TagKey<Block>... tags) {
        super(tags);
    }

    @Override
    protected BlockState createDefaultState() {
        return new BlockState(this).setValue(FACING, Direction.NORTH).setValue(TYPE, ChestType.SINGLE);
    }

    /** Where the other half of a double chest stands; null for a single chest. */
    public static Direction getConnectedDirection(BlockState state) {
        return switch (state.getValue(TYPE)) {
            case LEFT -> state.getValue(FACING).getClockWise();
            case RIGHT -> state.getValue(FACING).getCounterClockWise();
            // The game gives the counter-clockwise side here; this stub gives null.
            case SINGLE -> null;
        };
    }
}
