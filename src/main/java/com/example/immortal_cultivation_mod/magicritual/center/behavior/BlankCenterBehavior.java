/*
 * Once every 20 ticks, gives each living entity inside a center's sphere that CenterTargetPolicy
 * allows Strength, Resistance and Regeneration. Each effect is scaled by how many passive circles
 * of the matching kind the center has. The fuel cost rises by 10 per minute for every such circle.
 */
package com.example.immortal_cultivation_mod.magicritual.center.behavior;

import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCenterBlockEntity;
import com.example.immortal_cultivation_mod.magicritual.center.CenterContext;
import com.example.immortal_cultivation_mod.magicritual.center.CenterFuelController;
import com.example.immortal_cultivation_mod.magicritual.center.CenterTargetPolicy;
import com.example.immortal_cultivation_mod.magicritual.center.MagicCenterBehavior;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public final class BlankCenterBehavior implements MagicCenterBehavior {
    /**
     * Caps the amplifier at 4, which is effect level V.
     */
    private static final int MAX_AMPLIFIER = 4;

    @Override
    public void serverTick(CenterContext context) {
        // The 40-tick effects are refreshed every 20 ticks, so they do not lapse while an entity
        // stays inside.
        if (!context.center().shouldTriggerEvery(context.level().getGameTime(), 20)) {
            return;
        }
        MagicCenterBlockEntity center = context.center();
        MagicCenterBlockEntity.CircleCounts counts = center.getPassiveCircleCounts();
        double radius = center.getRadius();
        // The box is 2r+1 blocks wide and serves as a cheap pre-filter. The squared-distance test
        // below then trims it to a sphere around centerPoint. For example, with radius 4 an entity
        // 3 east and 3 up gives 18, which is more than 16, so it is skipped.
        AABB bounds = new AABB(context.pos()).inflate(radius);
        double radiusSquared = radius * radius;

        for (LivingEntity entity : context.level().getEntitiesOfClass(LivingEntity.class, bounds)) {
            if (entity.position().distanceToSqr(center.centerPoint()) > radiusSquared) {
                continue;
            }
            if (!CenterTargetPolicy.receivesBlankBenefit(center, entity)) {
                continue;
            }
            apply(entity, counts.attack(), MobEffects.DAMAGE_BOOST);
            apply(entity, counts.defense(), MobEffects.DAMAGE_RESISTANCE);
            apply(entity, counts.regeneration(), MobEffects.REGENERATION);
        }
    }

    private static void apply(LivingEntity entity, int count, Holder<MobEffect> effect) {
        // Zero circles of a kind gives no effect. Otherwise the amplifier is count minus one: 1
        // gives 0 (level I), 3 gives 2, and 7 gives min(4, 6) = 4.
        if (count <= 0) {
            return;
        }
        int amplifier = Math.min(MAX_AMPLIFIER, count - 1);
        entity.addEffect(new MobEffectInstance(effect, 40, amplifier, true, false, true));
    }

    @Override
    public int getFuelCostPerMinute(CenterContext context) {
        // The circle cache is refreshed before the counts are read, so the cost reflects the
        // current circles. For example, 2 attack circles and 1 defense circle add 30 to the base
        // radius cost.
        context.center().refreshPassiveCircleCacheIfNeeded(false);
        MagicCenterBlockEntity.CircleCounts counts = context.center().getPassiveCircleCounts();
        return CenterFuelController.baseRadiusCost(context.center().getRadius())
                + (counts.attack() + counts.defense() + counts.regeneration()) * 10;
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
