// Stand-in for Minecraft's Path: the blocks a mob steps through to a target, and whether the last reaches it.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Path {
    private final List<BlockPos> nodes;
    private final BlockPos target;
    private final boolean reached;

    public Path(List<BlockPos> nodes, BlockPos target, boolean reached) {
        this.nodes = List.copyOf(nodes);
        this.target = target;
        this.reached = reached;
    }

    public int getNodeCount() {
        return nodes.size();
    }

    public BlockPos getNodePos(int index) {
        return nodes.get(index);
    }

    /** Where the entity stands on that node: the block's bottom centre. */
    public Vec3 getEntityPosAtNode(Entity entity, int index) {
        // The entity is ignored here; Minecraft offsets the position by the entity's width.
        return Vec3.atBottomCenterOf(nodes.get(index));
    }

    public BlockPos getTarget() {
        return target;
    }

    public boolean canReach() {
        return reached;
    }
}
