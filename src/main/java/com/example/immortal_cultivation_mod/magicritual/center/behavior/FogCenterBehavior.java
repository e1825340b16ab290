/*
 * Once every 20 ticks, puts Fog on each living entity the center affects. Players go through
 * FogEffect.applyFromCenter, which receives the center's position and radius. Other entities get a
 * plain 60-tick effect. The fuel cost is 1.5 times the base radius cost, rounded up.
 */
package com.example.immortal_cultivation_mod.magicritual.center.behavior;

import com.example.immortal_cultivation_mod.magicritual.center.CenterContext;
import com.example.immortal_cultivation_mod.magicritual.center.CenterFuelController;
import com.example.immortal_cultivation_mod.magicritual.center.MagicCenterBehavior;
import com.example.immortal_cultivation_mod.magicritual.effect.ModEffects;
import com.example.immortal_cultivation_mod.magicritual.effect.custom.FogEffect;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class FogCenterBehavior implements MagicCenterBehavior {
    @Override
    public void serverTick(CenterContext context) {
        if (!context.center().shouldTriggerEvery(context.level().getGameTime(), 20)) {
            return;
        }
        for (LivingEntity entity : CenterBehaviorUtil.livingEntities(context)) {
            if (!context.center().isAffectedByCircle(entity)) {
                continue;
            }
            if (entity instanceof ServerPlayer player) {
                // Players get no duration from here; how long their fog lasts is decided by
                // applyFromCenter.
                FogEffect.applyFromCenter(player, context.pos(), context.center().getRadius());
            } else {
                // Sixty ticks covers three intervals, so a mob stays fogged for up to 60 ticks
                // after leaving.
                entity.addEffect(new MobEffectInstance(
                        ModEffects.FOG,
                        60,
                        0,
                        true,
                        false,
                        true
                ));
            }
        }
    }

    @Override
    public int getFuelCostPerMinute(CenterContext context) {
        // Rounded up: a base cost of 7 gives 10.5, which becomes 11.
        return (int) Math.ceil(CenterFuelController.baseRadiusCost(context.center().getRadius()) * 1.5D);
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
