/*
 * Once every 20 ticks, heals and cleanses each living entity that CenterTargetPolicy allows to
 * receive beneficial effects. It gives Regeneration II, shortens burning, removes level-I Poison
 * and Weakness, restores a little qi and shows particles. The fuel cost is twice the base radius
 * cost.
 */
package com.example.immortal_cultivation_mod.magicritual.center.behavior;

import com.example.immortal_cultivation_mod.magicritual.center.CenterContext;
import com.example.immortal_cultivation_mod.magicritual.center.CenterEffectSupport;
import com.example.immortal_cultivation_mod.magicritual.center.CenterFuelController;
import com.example.immortal_cultivation_mod.magicritual.center.CenterTargetPolicy;
import com.example.immortal_cultivation_mod.magicritual.center.MagicCenterBehavior;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public final class SanctuaryCenterBehavior implements MagicCenterBehavior {
    @Override
    public void serverTick(CenterContext context) {
        if (!context.center().shouldTriggerEvery(context.level().getGameTime(), 20)) {
            return;
        }
        for (LivingEntity entity : CenterBehaviorUtil.livingEntities(context)) {
            if (!CenterTargetPolicy.receivesBeneficialEffect(context.center(), entity)) {
                continue;
            }
            // Amplifier 1 is Regeneration II. The 50-tick effect outlasts the 20-tick interval.
            entity.addEffect(new MobEffectInstance(
                    MobEffects.REGENERATION,
                    50,
                    1,
                    true,
                    false,
                    true
            ));
            // Removes 40 burning ticks per run, never going below zero: 100 becomes 60, and 30
            // becomes 0.
            entity.setRemainingFireTicks(Math.max(0, entity.getRemainingFireTicks() - 40));
            removeMinorEffect(entity, MobEffects.POISON);
            removeMinorEffect(entity, MobEffects.WEAKNESS);
            // Restores 1% of max qi, at least 1. A maximum of 250 restores 2, and 50 restores 1,
            // because 50/100 rounds down to 0.
            CenterEffectSupport.restoreQi(entity, Math.max(1, CenterEffectSupport.maxQi(entity) / 100));
            context.level().sendParticles(
                    ParticleTypes.HAPPY_VILLAGER,
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() * 0.55,
                    entity.getZ(),
                    5,
                    0.3,
                    0.45,
                    0.3,
                    0.01
            );
        }
    }

    // Only level-one instances are cleansed
    private static void removeMinorEffect(LivingEntity entity, Holder<MobEffect> effect) {
        // getEffect is null when the effect is absent. A stronger instance, such as Poison II, is
        // left in place.
        MobEffectInstance instance = entity.getEffect(effect);
        if (instance != null && instance.getAmplifier() == 0) {
            entity.removeEffect(effect);
        }
    }

    @Override
    public int getFuelCostPerMinute(CenterContext context) {
        return CenterFuelController.baseRadiusCost(context.center().getRadius()) * 2;
    }

    @Override
    public boolean supportsHostileMobSetting() {
        return true;
    }

    @Override
    public boolean supportsPassiveMobSetting() {
        return true;
    }
}
