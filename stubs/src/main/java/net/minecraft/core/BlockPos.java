// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a block position.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    /** Packs x and z into 26 bits each and y into 12, so every position in the world has its own long. */
    public long asLong() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
    }

    public BlockPos relative(Direction direction) {
        return new BlockPos(x + direction.getStepX(), y, z + direction.getStepZ());
    }
}
