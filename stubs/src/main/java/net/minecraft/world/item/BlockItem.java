// Stand-in for Minecraft's BlockItem: the item that places its block where it is used.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /** The state the block is placed in: the block's default. */
    protected BlockState getPlacementState(BlockPlaceContext context) {
        // This is always the default state; Minecraft asks the block's getStateForPlacement.
        return block.defaultBlockState();
    }

    /** Places the block in the clicked block if it gives way, else against the clicked face; one item is used up. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = level.getBlockState(context.getClickedPos()).canBeReplaced()
                ? context.getClickedPos()
                : context.getClickedPos().relative(context.getClickedFace());
        Player player = context.getPlayer();
        BlockState state = getPlacementState(new BlockPlaceContext(context));
        if (state == null || !level.getBlockState(pos).canBeReplaced() || !player.mayUseItemAt(pos, context.getClickedFace(), context.getItemInHand())
                || !level.setBlock(pos, state, Block.UPDATE_ALL)) {
            return InteractionResult.FAIL;
        }
        if (!player.getAbilities().instabuild) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
