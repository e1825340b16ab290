// Stand-in for Minecraft's WaterAvoidingRandomFlyingGoal: an idle flyer now and then flies to a random dry spot near it.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

public class WaterAvoidingRandomFlyingGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;

    public WaterAvoidingRandomFlyingGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return mob.getTarget() == null && mob.getNavigation().isDone() && mob.getRandom().nextInt(120) == 0;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        // Minecraft picks the spot with its random-position helpers around the mob's view; this
        // stub takes any point in a box.
        double x = mob.getX() + (mob.getRandom().nextDouble() - 0.5D) * 20.0D;
        double y = mob.getY() + (mob.getRandom().nextDouble() - 0.5D) * 8.0D;
        double z = mob.getZ() + (mob.getRandom().nextDouble() - 0.5D) * 20.0D;
        if (mob.level().getFluidState(BlockPos.containing(x, y, z)).isEmpty()) {
            mob.getNavigation().moveTo(x, y, z, speedModifier);
        }
    }
}
