// Stand-in for Minecraft's LightningBolt: a bolt that strikes where it is put and is gone two ticks later; a visual-only bolt hurts nothing.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    /** What a bolt deals to what it strikes. */
    public float getDamage() {
        return 5.0F;
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public boolean isVisualOnly() {
        return visualOnly;
    }

    @Override
    public void tick() {
        super.tick();
        if (tickCount >= 2) {
            discard();
        }
    }
}
