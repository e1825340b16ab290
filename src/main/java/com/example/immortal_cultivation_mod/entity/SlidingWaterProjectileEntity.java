/*
 * A spell projectile that, when its hit deals damage, also slows the target. Flight, damage
 * scaling and removal come from SpellProjectileEntity.
 */
package com.example.immortal_cultivation_mod.entity;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * The sliding water: a control spell that leaves its target slowed.
 */
public class SlidingWaterProjectileEntity extends SpellProjectileEntity {
    public SlidingWaterProjectileEntity(EntityType<? extends SlidingWaterProjectileEntity> entityType, Level level) {
        super(entityType, level, "sliding_water", 3.0F);
    }

    public SlidingWaterProjectileEntity(Level level, LivingEntity shooter) {
        // Used when a caster fires it; the 3.0 base damage is multiplied by the charge before it
        // reaches the damage helper.
        super(ModEntities.SLIDING_WATER_PROJECTILE.get(), level, shooter, "sliding_water", 3.0F);
    }

    @Override
    protected void affect(LivingEntity target) {
        // Slowness at amplifier 1 for 60 ticks times the charge, truncated to an int: a charge of
        // 1.5 gives 90 ticks.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, (int) (60 * chargeScale()), 1));
    }
}
