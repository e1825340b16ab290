/*
 * A spell projectile that blinds the target after its hit deals damage, otherwise behaving as
 * every SpellProjectileEntity does.
 */
package com.example.immortal_cultivation_mod.entity;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * The smoke art: a control spell that blinds its target.
 */
public class SmokeProjectileEntity extends SpellProjectileEntity {
    public SmokeProjectileEntity(EntityType<? extends SmokeProjectileEntity> entityType, Level level) {
        super(entityType, level, "smoke_art", 2.0F);
    }

    public SmokeProjectileEntity(Level level, LivingEntity shooter) {
        // The 2.0 base damage is scaled by the charge in the superclass.
        super(ModEntities.SMOKE_PROJECTILE.get(), level, shooter, "smoke_art", 2.0F);
    }

    @Override
    protected void affect(LivingEntity target) {
        // Blindness at amplifier 0 for 80 ticks times the charge, truncated: a charge of 2.0 gives
        // 160 ticks.
        target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, (int) (80 * chargeScale()), 0));
    }
}
