package com.example.immortal_cultivation_mod.magicritual.item;

import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCircleBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block item that places a magic circle of its own kind: an attack, defense or regeneration circle, or a formation
 * flag.
 */
public final class MagicCircleItem extends BlockItem {
    private final MagicCircleBlock.Kind kind;

    /**
     * Every circle item places the same block; only the KIND value set at placement tells them
     * apart.
     */
    public MagicCircleItem(Block block, MagicCircleBlock.Kind kind, Item.Properties properties) {
        super(block, properties);
        this.kind = kind;
    }

    @Override
    protected BlockState getPlacementState(BlockPlaceContext context) {
        // The superclass returns null when the block can't go there; null is passed on so
        // placement fails.
        BlockState state = super.getPlacementState(context);
        return state == null ? null : state.setValue(MagicCircleBlock.KIND, kind);
    }
}
