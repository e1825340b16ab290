// Stand-in for Minecraft's ServerPlayerGameMode: a player's clicks on blocks and uses of items, as the server handles them.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    /** A right click with the item in the air: NeoForge's event first, which may cancel the use. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled()) {
            return InteractionResult.PASS;
        }
        return stack.use(level, player, hand).getResult();
    }

    /** A left click on a block begins breaking it; NeoForge's event comes first. The stand-in breaks nothing. */
    public void handleBlockBreakAction(ServerPlayer player, BlockPos pos, PlayerInteractEvent.LeftClickBlock.Action action) {
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, action));
    }

    /**
     * Unless the player sneaks with an item, the block is used first; when that does nothing, the held item is used
     * on the block.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        BlockState state = level.getBlockState(hitResult.getBlockPos());
        // Unlike NeoForge, no RightClickBlock event comes first, and sneaking checks only this
        // stack, not both hands.
        if (!player.isShiftKeyDown() || stack.isEmpty()) {
            InteractionResult result = state.getBlock().use(state, level, hitResult.getBlockPos(), player, hitResult);
            if (result != InteractionResult.PASS) {
                return result;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(player, hand, hitResult));
    }
}
