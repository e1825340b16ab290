// Stand-in for Minecraft's RandomLookAroundGoal: now and then the mob turns to a random facing.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    private final Mob mob;
    private int lookTime;

    public RandomLookAroundGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return mob.getRandom().nextFloat() < 0.02F;
    }

    @Override
    public boolean canContinueToUse() {
        return lookTime >= 0;
    }

    @Override
    public void start() {
        lookTime = 20 + mob.getRandom().nextInt(20);
        // Minecraft picks a random point and turns the look control toward it.
        mob.setYRot(mob.getRandom().nextFloat() * 360.0F - 180.0F);
    }

    @Override
    public void tick() {
        lookTime--;
    }
}
