// Stand-in for Minecraft's LookControl: the mob turns to look at what it is told to.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * Turns at once; Minecraft turns gradually.
     */
    public void setLookAt(Entity entity, float maxYRotIncrease, float maxXRotIncrease) {
        mob.lookAt(entity, maxYRotIncrease, maxXRotIncrease);
    }
}
