/*
 * A block whose state holds a horizontal facing. Each placed stele gets a GeoRockBlockEntity,
 * which carries its GeckoLib model.
 */
package com.example.immortal_cultivation_mod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * The Dunwu stele, the stele of enlightenment: a stone facing one way, drawn as a GeckoLib rock.
 */
public class DunwuSteleBlock extends Block implements EntityBlock {
    /**
     * Only the four horizontal directions. The property must be added in
     * createBlockStateDefinition, or setting it on a state throws.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public DunwuSteleBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // ModBlocks builds the geo_rock type with DUNWU_STELE as its only valid block, which lets
        // this entity live here.
        return new GeoRockBlockEntity(pos, state);
    }
}
