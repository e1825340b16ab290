package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.effect.ModEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * The body-fixing spell: binds its target with DINGSHEN for two seconds, longer with charge.
 */
public class DingshenProjectileEntity extends SpellProjectileEntity {
    public DingshenProjectileEntity(EntityType<? extends DingshenProjectileEntity> entityType, Level level) {
        super(entityType, level, "dingshen", 1.0F);
    }

    public DingshenProjectileEntity(Level level, LivingEntity shooter) {
        super(ModEntities.DINGSHEN_PROJECTILE.get(), level, shooter, "dingshen", 1.0F);
    }

    /**
     * A living target that is not bound already can be bound.
     */
    public static boolean canBind(LivingEntity caster, LivingEntity target) {
        return target != null && target != caster && target.isAlive() && !target.hasEffect(ModEffects.DINGSHEN);
    }

    @Override
    protected void affect(LivingEntity target) {
        // The caster is passed as null, so only the target's own checks apply: it must be alive
        // and not already bound.
        if (canBind(null, target)) {
            // 40 ticks is two seconds at full scale; a chargeScale of 2.0 gives 80 ticks. A target
            // already bound is not refreshed.
            target.addEffect(new MobEffectInstance(ModEffects.DINGSHEN, (int) (40 * chargeScale()), 0));
        }
    }
}
