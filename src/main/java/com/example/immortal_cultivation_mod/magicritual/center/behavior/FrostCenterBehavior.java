package com.example.immortal_cultivation_mod.magicritual.center.behavior;

import com.example.immortal_cultivation_mod.effect.ModEffects;
import com.example.immortal_cultivation_mod.magicritual.center.CenterContext;
import com.example.immortal_cultivation_mod.magicritual.center.CenterEffectSupport;
import com.example.immortal_cultivation_mod.magicritual.center.CenterFuelController;
import com.example.immortal_cultivation_mod.magicritual.center.MagicCenterBehavior;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public final class FrostCenterBehavior implements MagicCenterBehavior {
    @Override
    public void serverTick(CenterContext context) {
        if (!context.center().shouldTriggerEvery(context.level().getGameTime(), 20)) {
            return;
        }
        int attackCount = context.center().getAttackCount();
        for (LivingEntity entity : CenterBehaviorUtil.livingEntities(context)) {
            if (!CenterBehaviorUtil.hostile(context, entity)) {
                continue;
            }
            boolean resistant = CenterEffectSupport.hasMethodElement(entity, "冰");
            entity.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SLOWDOWN,
                    50,
                    resistant ? 0 : 1,
                    true,
                    false,
                    true
            ));
            // Fire is cleared on every run.
            entity.clearFire();
            int freezeIncrease = 40 * attackCount;
            // Each run adds 40 frozen ticks per attack circle. The total is capped at the entity's
            // freeze requirement plus 80, so it cannot build up without limit.
            entity.setTicksFrozen(Math.min(
                    entity.getTicksRequiredToFreeze() + 80,
                    entity.getTicksFrozen() + freezeIncrease
            ));
            int frozenTicks = entity.getTicksFrozen();
            // One amplifier step per 100 frozen ticks, up to 2: 80 gives 0, 150 gives 1, and 220
            // gives 2.
            int amplifier = Math.min(2, frozenTicks / 100);
            entity.addEffect(new MobEffectInstance(
                    ModEffects.FROZEN_QI,
                    60,
                    amplifier,
                    true,
                    false,
                    true
            ));
            // The damage is 2 per attack circle, or 1 for resistant entities, so 3 circles deal 6
            // or 3. It uses the frozen count read after this run's increase.
            if (frozenTicks >= 100) {
                entity.hurt(entity.damageSources().freeze(), (resistant ? 1.0F : 2.0F) * attackCount);
            }
            // Eight snowflakes per attack circle, capped at 96.
            context.level().sendParticles(
                    ParticleTypes.SNOWFLAKE,
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() * 0.5,
                    entity.getZ(),
                    Math.min(96, 8 * attackCount),
                    0.35,
                    0.45,
                    0.35,
                    0.02
            );
        }
    }

    @Override
    public int getFuelCostPerMinute(CenterContext context) {
        return CenterFuelController.baseRadiusCost(context.center().getRadius()) * 3;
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
