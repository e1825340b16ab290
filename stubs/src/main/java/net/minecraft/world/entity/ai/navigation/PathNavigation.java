// Stand-in for Minecraft's PathNavigation. Paths run straight to the target, block by block, and stop at the first
// block the mob's body cannot pass; following one hands the target to the move control until the mob is there.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private Vec3 destination;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * Minecraft searches around obstacles and may give null; this stub gives a straight-line path,
     * never null.
     */
    public Path createPath(BlockPos target, int accuracy) {
        List<BlockPos> nodes = new ArrayList<>();
        Vec3 start = Vec3.atBottomCenterOf(mob.blockPosition());
        Vec3 end = Vec3.atBottomCenterOf(target);
        int steps = Math.max(1, (int) Math.ceil(start.distanceTo(end)));
        for (int step = 1; step <= steps; step++) {
            BlockPos node = BlockPos.containing(start.lerp(end, step / (double) steps));
            if (!canPass(node)) {
                return new Path(nodes, target, false);
            }
            if (nodes.isEmpty() || !nodes.get(nodes.size() - 1).equals(node)) {
                nodes.add(node);
            }
        }
        BlockPos last = nodes.isEmpty() ? mob.blockPosition() : nodes.get(nodes.size() - 1);
        return new Path(nodes, target, last.distManhattan(target) <= accuracy);
    }

    /** The mob's body fits where neither the block nor the one above it has a collision shape. */
    protected boolean canPass(BlockPos pos) {
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty();
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        Path path = createPath(BlockPos.containing(x, y, z), 1);
        // Minecraft follows a path that falls short of the target; this stub refuses it.
        if (!path.canReach()) {
            return false;
        }
        this.destination = new Vec3(x, y, z);
        this.speedModifier = speedModifier;
        return true;
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speedModifier);
    }

    public void tick() {
        if (destination == null) {
            return;
        }
        if (mob.position().distanceToSqr(destination) < 0.25D) {
            stop();
            return;
        }
        mob.getMoveControl().setWantedPosition(destination.x, destination.y, destination.z, speedModifier);
    }

    public void stop() {
        destination = null;
    }

    public boolean isDone() {
        return destination == null;
    }

    public boolean isInProgress() {
        return destination != null;
    }

    /**
     * This does nothing here, unlike Minecraft, which passes the flag to its path search.
     */
    public void setCanFloat(boolean canFloat) {
    }
}
