/*
 * A block that owns a RestrictionTableBlockEntity. Using it with an empty hand opens that entity's
 * menu. On the server, it also hands out the entity's serverTick as its ticker, so a running
 * carving can finish without anyone watching.
 */
package com.example.immortal_cultivation_mod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The restriction table, where restrictions are carved into a weapon. Using it opens its menu.
 */
public class RestrictionTableBlock extends Block implements EntityBlock {
    public RestrictionTableBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The menu opens on the server only. Passing pos writes it into the opening packet, so the
        // client's menu can find the same table.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof RestrictionTableBlockEntity table) {
            player.openMenu(table, pos);
        }
        // Returns SUCCESS on the client, which swings the arm, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RestrictionTableBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns no ticker on the client or for any other entity type. The double cast turns the
        // typed method reference into the generic ticker, and that is sound only because the type
        // was compared first.
        return level.isClientSide() || type != ModBlocks.RESTRICTION_TABLE_BLOCK_ENTITY.get()
                ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<RestrictionTableBlockEntity>) RestrictionTableBlockEntity::serverTick;
    }
}
