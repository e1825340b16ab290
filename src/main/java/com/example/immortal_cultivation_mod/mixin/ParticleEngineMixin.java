/*
 * Swaps the int constant 16384 in ParticleEngine's tick lambda for 65536, so four times as many
 * particles can be kept before the cap applies.
 */
package com.example.immortal_cultivation_mod.mixin;

import net.minecraft.client.particle.ParticleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Particle Limit Mixin
 * Raises the per-layer particle cap used inside the tick lambda
 */
@Mixin(ParticleEngine.class)
public class ParticleEngineMixin {

    private static final int MOD_PARTICLES_PER_LAYER = 65536;

    /**
     * Targets the lambda by its compiled name, so the injection only matches while that lambda
     * keeps that name.
     */
    @ModifyConstant(
            method = "lambda$tick$11",
            constant = @Constant(intValue = 16384)
    )
    private static int immortalCultivation$increaseParticleCap(int original) {
        return MOD_PARTICLES_PER_LAYER;
    }
}
