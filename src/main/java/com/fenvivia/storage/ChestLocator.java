/*
 * Works out which storage block an open chest, barrel or shulker box screen belongs to, and hands
 * that out as a ChestTarget with a stable profile key. captureScreenTarget runs as a screen opens,
 * reads the block under the crosshair, and pairs the result with that exact screen instance.
 * resolveCurrentTarget returns the target only while that same instance is still the open screen.
 * Double chests are normalized so both halves share one key, and ender chests are keyed per player
 * rather than per position.
 */
package com.fenvivia.storage;

import com.fenvivia.compat.MinecraftCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.ShulkerBoxScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;

public final class ChestLocator {
    /**
     * The screen instance the tracked target was captured for; it is compared by identity, so a
     * reopened screen of the same kind never inherits an old target.
     */
    private AbstractContainerScreen<?> trackedScreen;
    private ChestTarget trackedTarget;

    public void captureScreenTarget(Minecraft client, Object screen) {
        // Only chest-style and shulker screens are tracked; the target is read from the crosshair
        // at the moment the screen opens, so it is null if no suitable block was aimed at.
        if (screen instanceof AbstractContainerScreen<?> abstractScreen && supportsTrackedStorageScreen(abstractScreen)) {
            this.trackedScreen = abstractScreen;
            this.trackedTarget = resolveFromHitResult(client);
            return;
        }
        // Any other screen clears tracking only if it is the tracked instance itself; otherwise a
        // stale pair stays until resolveCurrentTarget sees a different screen.
        clear(containerScreenOrNull(screen));
    }

    public ChestTarget resolveCurrentTarget(Minecraft client) {
        if (MinecraftCompat.screen(client) instanceof AbstractContainerScreen<?> currentScreen) {
            // A different open container screen means the stored target belongs to a screen that
            // is gone, so it is dropped rather than returned.
            if (this.trackedScreen != currentScreen) {
                this.trackedScreen = null;
                this.trackedTarget = null;
                return null;
            }
            return this.trackedTarget;
        }

        // No container screen is open, so tracking is reset.
        this.trackedScreen = null;
        this.trackedTarget = null;
        return null;
    }

    /**
     * Profile key of a positioned block; for example dimension "minecraft:overworld" and encoded
     * position 42 give "minecraft:overworld@42".
     */
    public static String key(String dimensionId, long encodedBlockPos) {
        return dimensionId + "@" + encodedBlockPos;
    }

    /**
     * The key ignores dimension and position, so every ender chest maps to one profile per player.
     */
    public static String enderKey(String playerUuid) {
        return "ender@" + playerUuid;
    }

    private void clear(AbstractContainerScreen<?> screen) {
        if (this.trackedScreen == screen) {
            this.trackedScreen = null;
            this.trackedTarget = null;
        }
    }

    private AbstractContainerScreen<?> containerScreenOrNull(Object screen) {
        return screen instanceof AbstractContainerScreen<?> abstractScreen ? abstractScreen : null;
    }

    private ChestTarget resolveFromHitResult(Minecraft client) {
        // Without a loaded level and player there is no world to query.
        if (client.level == null || client.player == null) {
            return null;
        }

        if (!(client.hitResult instanceof BlockHitResult blockHitResult)) {
            return null;
        }

        String dimensionId = client.level.dimension().identifier().toString();
        BlockPos rawPos = blockHitResult.getBlockPos();
        return normalizeChestTarget(client.level, dimensionId, rawPos, client.player.getUUID().toString());
    }

    private ChestTarget normalizeChestTarget(ClientLevel level, String dimensionId, BlockPos rawPos, String playerUuid) {
        long rawBlockPos = rawPos.asLong();
        BlockState state = level.getBlockState(rawPos);
        // Ender chests keep the real position only as rawBlockPos; blockPos is 0 because the key
        // does not depend on it.
        if (state.getBlock() instanceof EnderChestBlock) {
            return new ChestTarget(StorageKind.ENDER, enderKey(playerUuid), dimensionId, 0L, rawBlockPos, null);
        }
        // Barrels and shulker boxes are treated as one block, so their raw position is also the
        // canonical one.
        if (state.getBlock() instanceof BarrelBlock || state.getBlock() instanceof ShulkerBoxBlock) {
            return new ChestTarget(StorageKind.BLOCK, key(dimensionId, rawBlockPos), dimensionId, rawBlockPos, rawBlockPos, null);
        }
        if (!(state.getBlock() instanceof ChestBlock)) {
            return null;
        }

        ChestType chestType = state.getValue(ChestBlock.TYPE);
        if (chestType == ChestType.SINGLE) {
            return new ChestTarget(StorageKind.BLOCK, key(dimensionId, rawBlockPos), dimensionId, rawBlockPos, rawBlockPos, null);
        }

        // The other half of a double chest lies beside the facing direction: clockwise for a LEFT
        // half, counter-clockwise for a RIGHT half.
        Direction facing = state.getValue(ChestBlock.FACING);
        Direction connectedDirection = switch (chestType) {
            case LEFT -> facing.getClockWise();
            case RIGHT -> facing.getCounterClockWise();
            case SINGLE -> null;
        };
        if (connectedDirection == null) {
            return new ChestTarget(StorageKind.BLOCK, key(dimensionId, rawBlockPos), dimensionId, rawBlockPos, rawBlockPos, null);
        }

        BlockPos linkedPos = rawPos.relative(connectedDirection);
        BlockState linkedState = level.getBlockState(linkedPos);
        // If the neighbour is not the same chest block, or reports itself as SINGLE, the pairing
        // is not trusted and the clicked block is treated as a single chest.
        if (!(linkedState.getBlock() instanceof ChestBlock) || linkedState.getBlock() != state.getBlock() || linkedState.getValue(ChestBlock.TYPE) == ChestType.SINGLE) {
            return new ChestTarget(StorageKind.BLOCK, key(dimensionId, rawBlockPos), dimensionId, rawBlockPos, rawBlockPos, null);
        }

        long linkedBlockPos = linkedPos.asLong();
        // Taking the smaller encoded position gives both halves the same key; clicking a half
        // encoded as 100 whose partner is 99 gives key dimension@99, as does clicking the partner.
        long canonicalBlockPos = Math.min(rawBlockPos, linkedBlockPos);
        return new ChestTarget(
            StorageKind.BLOCK,
            key(dimensionId, canonicalBlockPos),
            dimensionId,
            canonicalBlockPos,
            rawBlockPos,
            linkedBlockPos
        );
    }

    /**
     * Only generic chest-style container screens and shulker box screens qualify; any other
     * AbstractContainerScreen gets no target.
     */
    private boolean supportsTrackedStorageScreen(AbstractContainerScreen<?> screen) {
        return screen instanceof ContainerScreen || screen instanceof ShulkerBoxScreen;
    }

    public enum StorageKind {
        BLOCK,
        ENDER
    }

    /**
     * blockPos is the canonical key position (0 for ender chests), rawBlockPos is the block
     * actually aimed at, and linkedBlockPos is the other double-chest half or null.
     */
    public record ChestTarget(StorageKind storageKind, String profileKey, String dimensionId, long blockPos, long rawBlockPos, Long linkedBlockPos) {
        public boolean isEnderChest() {
            return storageKind == StorageKind.ENDER;
        }
    }
}
