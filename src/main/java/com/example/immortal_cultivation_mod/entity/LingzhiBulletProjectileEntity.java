/*
 * A spell projectile with no hit behaviour of its own. It hands SpellProjectileEntity the
 * "lingzhi_bullet" id and 5.0F. The first constructor is the registry's factory, and the second
 * sets the shooter.
 */
package com.example.immortal_cultivation_mod.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * The spirit-finger bullet: a fast bolt of plain qi.
 */
public class LingzhiBulletProjectileEntity extends SpellProjectileEntity {
    public LingzhiBulletProjectileEntity(EntityType<? extends LingzhiBulletProjectileEntity> entityType, Level level) {
        super(entityType, level, "lingzhi_bullet", 5.0F);
    }

    public LingzhiBulletProjectileEntity(Level level, LivingEntity shooter) {
        super(ModEntities.LINGZHI_BULLET_PROJECTILE.get(), level, shooter, "lingzhi_bullet", 5.0F);
    }
}
