/*
 * Once every 20 ticks, gives each living entity that CenterBehaviorUtil.hostile accepts Wither and
 * Weakness and a dust particle burst. The Wither level and the particle count scale with the
 * center's attack count. Entities with blood or corpse affinity get shorter effects and fewer
 * particles. The fuel cost is three times the base radius cost.
 */
package com.example.immortal_cultivation_mod.magicritual.center.behavior;

import com.example.immortal_cultivation_mod.magicritual.center.CenterContext;
import com.example.immortal_cultivation_mod.magicritual.center.CenterEffectSupport;
import com.example.immortal_cultivation_mod.magicritual.center.CenterFuelController;
import com.example.immortal_cultivation_mod.magicritual.center.MagicCenterBehavior;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3f;

public final class DecayCenterBehavior implements MagicCenterBehavior {
    /**
     * One dust particle setting shared by every tick and every entity.
     */
    private static final DustParticleOptions BLOOD_MIST =
            new DustParticleOptions(new Vector3f(0.42F, 0.02F, 0.04F), 1.15F);

    @Override
    public void serverTick(CenterContext context) {
        if (!context.center().shouldTriggerEvery(context.level().getGameTime(), 20)) {
            return;
        }
        // Wither's amplifier is the attack count minus one, so 3 attack circles give amplifier 2,
        // which is Wither III.
        int attackCount = context.center().getAttackCount();
        for (LivingEntity entity : CenterBehaviorUtil.livingEntities(context)) {
            if (!CenterBehaviorUtil.hostile(context, entity)) {
                continue;
            }
            boolean resistant = CenterEffectSupport.hasBloodOrCorpseAffinity(entity);
            // Both durations are longer than the 20-tick interval, so the effects stay active
            // while a target remains in range.
            int duration = resistant ? 30 : 50;
            entity.addEffect(new MobEffectInstance(MobEffects.WITHER, duration, attackCount - 1, true, false, true));
            entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, duration, 0, true, false, true));
            // The burst is 8 particles per attack circle, or 3 for resistant targets, capped at
            // 96. For example, 5 circles give 40 or 15, and 13 circles give 104, which is cut to
            // 96.
            context.level().sendParticles(
                    BLOOD_MIST,
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() * 0.5,
                    entity.getZ(),
                    Math.min(96, (resistant ? 3 : 8) * attackCount),
                    0.35,
                    0.45,
                    0.35,
                    0.015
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
