// Stand-in for Minecraft's LightningBolt: a bolt that strikes where it is put and is gone two ticks later; a visual-only bolt hurts nothing.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;

public class LightningBolt extends Entity {
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    /** What a bolt deals to what it strikes. */
    public float getDamage() {
        // Fixed at 5 here; Minecraft's bolt starts at 5 but has a setter.
        return 5.0F;
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public boolean isVisualOnly() {
        return visualOnly;
    }

    /** On its first tick a bolt that is not for show strikes each entity within three blocks, unless NeoForge's event spares it. */
    @Override
    public void tick() {
        super.tick();
        if (tickCount == 1 && !visualOnly) {
            for (Entity struck : level().getEntities(this, getBoundingBox().inflate(3.0D), Entity::isAlive)) {
                if (!NeoForge.EVENT_BUS.post(new EntityStruckByLightningEvent(struck, this)).isCanceled()
                        && struck.hurt(damageSources().lightningBolt(), getDamage())) {
                    struck.igniteForSeconds(8.0F);
                }
            }
        }
        if (tickCount >= 2) {
            discard();
        }
    }
}
