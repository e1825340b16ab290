// Stand-in for NeoForge's BlockCapability: something a block offers from a side, found through the level.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class BlockCapability<T, C> {
    private final Provider<T, C> provider;

    private BlockCapability(Provider<T, C> provider) {
        this.provider = provider;
    }

    static <T, C> BlockCapability<T, C> create(Provider<T, C> provider) {
        return new BlockCapability<>(provider);
    }

    /**
     * One fixed provider serves every block; NeoForge asks providers registered per block.
     */
    public T getCapability(Level level, BlockPos pos, BlockEntity blockEntity, C context) {
        return provider.get(level, pos, blockEntity, context);
    }

    @FunctionalInterface
    interface Provider<T, C> {
        T get(Level level, BlockPos pos, BlockEntity blockEntity, C context);
    }
}
