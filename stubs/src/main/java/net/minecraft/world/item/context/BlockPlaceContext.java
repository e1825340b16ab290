// Stand-in for Minecraft's BlockPlaceContext: the use of an item on a block that places a block.
package net.minecraft.world.item.context;

/**
 * getClickedPos is the hit block here; Minecraft gives the block beside it on the clicked face
 * unless the hit block is replaceable.
 */
public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext context) {
        super(context.getPlayer(), context.getHand(), context.getHitResult());
    }
}
