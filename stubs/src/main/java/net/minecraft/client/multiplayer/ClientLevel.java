// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): the blocks of one dimension and the
// storage of its containers.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel {
    private final ResourceKey<ClientLevel> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, SimpleContainer> storage = new HashMap<>();
    private final RegistryAccess registryAccess;

    public ClientLevel(String dimensionId) {
        this.dimension = ResourceKey.of(dimensionId);
        Registry<Enchantment> enchantments = new Registry<>();
        enchantments.register(Enchantments.SILK_TOUCH.identifier().toString(), new Enchantment(Enchantments.SILK_TOUCH.identifier()));
        this.registryAccess = new RegistryAccess().with(Registries.ENCHANTMENT, enchantments);
    }

    public ResourceKey<ClientLevel> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, BuiltInRegistries.BLOCK.getValue("air").orElseThrow().defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        // Any set clears the storage at this position, even when the state is the same as before;
        // in the game, setting a block to the state it already has changes nothing, so a chest
        // keeps its contents.
        storage.remove(pos);
    }

    /** The 27 slots kept for a chest, barrel or shulker box at this position. */
    public SimpleContainer storageAt(BlockPos pos) {
        return storage.computeIfAbsent(pos, ignored -> new SimpleContainer(27));
    }
}
