/*
 * Every 20 ticks this burns the hostile living entities the center reaches, with magic damage,
 * fire, qi drain and flame particles. Each effect is multiplied by the center's attack count. A
 * target that has the fire method element ("火") takes half the damage, half the fire time and half
 * the qi drain rate. Whatever qi the target cannot pay is dealt again as extra damage.
 */
package com.example.immortal_cultivation_mod.magicritual.center.behavior;

import com.example.immortal_cultivation_mod.effect.ModEffects;
import com.example.immortal_cultivation_mod.magicritual.center.CenterContext;
import com.example.immortal_cultivation_mod.magicritual.center.CenterEffectSupport;
import com.example.immortal_cultivation_mod.magicritual.center.CenterFuelController;
import com.example.immortal_cultivation_mod.magicritual.center.MagicCenterBehavior;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.LivingEntity;

/**
 * Center behavior that damages and burns hostile entities. It charges fuel per minute like other
 * area centers.
 */
public final class ScorchingCenterBehavior implements MagicCenterBehavior {
    /**
     * Caps the max-health-based part of each hit, which is reached at 10000 max health (10000 ×
     * 0.005 = 50).
     */
    private static final float MAX_HEALTH_BONUS_DAMAGE = 50.0F;

    @Override
    public void serverTick(CenterContext context) {
        if (!context.center().shouldTriggerEvery(context.level().getGameTime(), 20)) {
            return;
        }

        int attackCount = context.center().getAttackCount();
        for (LivingEntity target : CenterBehaviorUtil.livingEntities(context)) {
            if (!CenterBehaviorUtil.hostile(context, target)) {
                continue;
            }

            boolean fireSuppressed = CenterEffectSupport.hasMethodElement(target, "火");
            // Example: 2000 max health gives 2000 × 0.005 = 10 bonus, so an attack count of 2
            // deals (2 + 10) × 2 = 24, or 12 if fire is suppressed.
            float maxHealthDamage = Math.min(MAX_HEALTH_BONUS_DAMAGE, target.getMaxHealth() * 0.005F);
            float damage = (2.0F + maxHealthDamage) * attackCount;
            if (fireSuppressed) {
                damage *= 0.5F;
            }
            target.hurt(target.damageSources().magic(), damage);

            int fireTicks = (fireSuppressed ? 30 : 60) * attackCount;
            // Keeps a longer fire already burning rather than shortening it.
            target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), fireTicks));
            target.removeEffect(ModEffects.FROZEN);
            target.removeEffect(ModEffects.FROZEN_QI);

            int maxQi = CenterEffectSupport.maxQi(target);
            // At least 1 qi per attack. Example: 5000 max qi drains 50 per attack, or 25 when
            // suppressed.
            int qiDrain = Math.max(1, maxQi / (fireSuppressed ? 200 : 100));
            // Multiplied in long, then clamped to int, so a huge qi pool times the attack count
            // cannot wrap negative.
            long totalQiDrain = (long) qiDrain * attackCount;
            int requestedQiDrain =
                    (int) Math.min(Integer.MAX_VALUE, totalQiDrain);
            int drainedQi = CenterEffectSupport.drainQi(target, requestedQiDrain);
            int qiShortfall = requestedQiDrain - drainedQi;
            if (qiShortfall > 0) {
                // Clears the invulnerability frames left by the first hit this tick so the
                // shortfall damage still lands.
                target.invulnerableTime = 0;
                target.hurt(target.damageSources().magic(), Math.max(1.0F, qiShortfall));
            }

            // The particle count grows 12 per attack and stops at 96, from an attack count of 8
            // upward.
            context.level().sendParticles(
                    ParticleTypes.FLAME,
                    target.getX(),
                    target.getY() + 0.1D,
                    target.getZ(),
                    Math.min(96, 12 * attackCount),
                    0.30D,
                    0.12D,
                    0.30D,
                    0.025D
            );
        }
    }

    @Override
    public int getFuelCostPerMinute(CenterContext context) {
        // Three times the radius-based base cost.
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
