/*
 * Gives an NPC caster the mod's WIND_STEP effect at amplifier 0 and Speed at amplifier 1 for
 * DURATION ticks each, and always reports success.
 */
package com.example.immortal_cultivation_mod.spell;

import com.example.immortal_cultivation_mod.effect.ModEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.PathfinderMob;

/**
 * Wind step: five seconds of WIND_STEP with Speed II.
 */
public final class WindStep {
    private static final int DURATION = 100;

    private WindStep() {
    }

    public static boolean activateNpc(PathfinderMob caster) {
        caster.addEffect(new MobEffectInstance(ModEffects.WIND_STEP, DURATION, 0, false, false, true));
        // Amplifier 1 is Speed II. Both effects share DURATION, so they end on the same tick.
        caster.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, DURATION, 1, false, false, true));
        return true;
    }
}
