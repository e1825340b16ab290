/*
 * The center block: its radius is the RADIUS state property, bounded by the block entity's limits
 * and starting at its default. Each placed block gets a MagicCenterBlockEntity, and only a server
 * level gets a ticker, which calls that entity's serverTick every tick.
 */
package com.example.immortal_cultivation_mod.magicritual.block.custom;

import com.example.immortal_cultivation_mod.magicritual.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * The magic center. Its radius is part of its state; its block entity keeps the rest and runs it on the server.
 */
public class MagicCenterBlock extends Block implements EntityBlock {
    /**
     * Ranges from 1 to 13 inclusive, so each center has 13 possible states; setValue outside that
     * range fails, which is why setRadius clamps first.
     */
    public static final IntegerProperty RADIUS = IntegerProperty.create("radius", MagicCenterBlockEntity.MIN_RADIUS,
            MagicCenterBlockEntity.MAX_RADIUS);

    public MagicCenterBlock(Properties properties) {
        super(properties);
        // RADIUS is already in the state definition here because Block's constructor calls
        // createBlockStateDefinition before this line runs.
        registerDefaultState(defaultBlockState().setValue(RADIUS, MagicCenterBlockEntity.DEFAULT_RADIUS));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(RADIUS);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MagicCenterBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Null on the client and for any other block entity type, so those never tick; the double
        // cast only retypes the method reference, and the type check ensures T is
        // MagicCenterBlockEntity.
        return level.isClientSide() || type != ModBlocks.MAGIC_CENTER_BLOCK_ENTITY.get()
                ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<MagicCenterBlockEntity>) MagicCenterBlockEntity::serverTick;
    }
}
