// Stand-in for Minecraft's FloatGoal: a mob in a fluid rises.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        return !mob.level().getFluidState(mob.blockPosition()).isEmpty();
    }

    @Override
    public void tick() {
        // Minecraft makes the mob jump on a random chance instead.
        mob.setDeltaMovement(mob.getDeltaMovement().add(0.0D, 0.04D, 0.0D));
    }
}
