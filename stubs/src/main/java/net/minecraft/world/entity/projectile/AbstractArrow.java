// Stand-in for Minecraft's AbstractArrow: an arrow-like projectile.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * No flight or hit logic here, unlike Minecraft's arrows.
 */
public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0D;

    public double getBaseDamage() {
        return baseDamage;
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }
}
