/*
 * Every 60-tick interval, strikes hostile living entities taken from the context with visual
 * lightning and magic damage, spreading the center's attack count over them from highest qi down.
 * serverTick filters and ranks the targets and tallies strikes per target. strike then spawns the
 * bolts, computes and deals the combined damage, suppresses qi regeneration and emits particles.
 * Fuel use is four times the radius-based base cost.
 */
package com.example.immortal_cultivation_mod.magicritual.center.behavior;

import com.example.immortal_cultivation_mod.effect.ModEffects;
import com.example.immortal_cultivation_mod.entity.SpellImpactParticles;
import com.example.immortal_cultivation_mod.magicritual.center.CenterContext;
import com.example.immortal_cultivation_mod.magicritual.center.CenterEffectSupport;
import com.example.immortal_cultivation_mod.magicritual.center.CenterFuelController;
import com.example.immortal_cultivation_mod.magicritual.center.MagicCenterBehavior;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;

public final class ThunderCenterBehavior implements MagicCenterBehavior {
    @Override
    public void serverTick(CenterContext context) {
        if (!context.center().shouldTriggerEvery(context.level().getGameTime(), 60)) {
            return;
        }

        List<LivingEntity> hostiles = CenterBehaviorUtil.livingEntities(context).stream()
                .filter(entity -> CenterBehaviorUtil.hostile(context, entity))
                .sorted(Comparator.comparingInt(CenterEffectSupport::currentQi).reversed())
                .toList();
        if (hostiles.isEmpty()) {
            return;
        }

        int attackCount = context.center().getAttackCount();
        // Insertion order keeps the qi ranking when the strikes are applied below.
        Map<LivingEntity, Integer> strikeCounts = new LinkedHashMap<>();
        // Spread attacks round-robin over the targets, highest qi first
        for (int hit = 0; hit < attackCount; hit++) {
            // With 5 attacks and 2 targets, hits 0, 2 and 4 go to the first target and hits 1 and
            // 3 to the second, giving counts of 3 and 2; an attack count of zero or less leaves
            // the map empty.
            LivingEntity target = hostiles.get(hit % hostiles.size());
            strikeCounts.merge(target, 1, Integer::sum);
        }

        for (Map.Entry<LivingEntity, Integer> entry : strikeCounts.entrySet()) {
            strike(context, entry.getKey(), entry.getValue());
        }
    }

    private static void strike(CenterContext context, LivingEntity target, int strikeCount) {
        for (int strike = 0; strike < strikeCount; strike++) {
            LightningBolt lightning = EntityType.LIGHTNING_BOLT.create(context.level());
            if (lightning != null) {
                lightning.moveTo(target.position());
                // Visual-only bolts show the strike without the bolt's own damage or fire, so all
                // damage comes from the hurt call below.
                lightning.setVisualOnly(true);
                context.level().addFreshEntity(lightning);
            }
        }

        // Per-strike damage: 100 max health gives 21, which rises to 26.25 for wet or frozen
        // targets; a target with the checked method element takes half, and both modifiers can
        // stack.
        float damage = 20.0F + target.getMaxHealth() * 0.01F;
        if (target.isInWaterRainOrBubble()
                || target.getTicksFrozen() > 0
                || target.hasEffect(ModEffects.FROZEN)
                || target.hasEffect(ModEffects.FROZEN_QI)) {
            damage *= 1.25F;
        }

        if (CenterEffectSupport.hasMethodElement(target, "雷")) {
            damage *= 0.5F;
        }

        // All strikes land as one hit of per-strike damage times strike count, so 3 strikes of 21
        // deal 63.
        target.hurt(target.damageSources().magic(), damage * strikeCount);
        CenterEffectSupport.suppressQiRegeneration(target, 100);
        SpellImpactParticles.lightning(context.level(), target.position());
        // The spark count grows by 36 per strike and caps at 144 from the fourth strike on,
        // centered at the mid-height of the target's bounding box.
        context.level().sendParticles(
                ParticleTypes.ELECTRIC_SPARK,
                target.getX(), target.getY() + target.getBbHeight() * 0.5D, target.getZ(),
                Math.min(144, 36 * strikeCount),
                0.55D, 0.80D, 0.55D,
                0.12D
        );
    }

    @Override
    public int getFuelCostPerMinute(CenterContext context) {
        return CenterFuelController.baseRadiusCost(context.center().getRadius()) * 4;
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
