/*
 * A spell projectile that hands SpellProjectileEntity the "fireball" id and 6.0F, and whose hit
 * effect sets a living target burning for at least five seconds.
 */
package com.example.immortal_cultivation_mod.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * The fireball: burns what it hits for five seconds.
 */
public class FireballProjectileEntity extends SpellProjectileEntity {
    public FireballProjectileEntity(EntityType<? extends FireballProjectileEntity> entityType, Level level) {
        super(entityType, level, "fireball", 6.0F);
    }

    public FireballProjectileEntity(Level level, LivingEntity shooter) {
        super(ModEntities.FIREBALL_PROJECTILE.get(), level, shooter, "fireball", 6.0F);
    }

    @Override
    protected void affect(LivingEntity target) {
        // Math.max keeps any longer burn: 160 remaining fire ticks stay 160, while 30 rise to 100.
        // At 20 ticks a second, 100 ticks is five seconds, and charge does not scale it.
        target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 100));
    }
}
