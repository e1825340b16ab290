/*
 * Registers the mod's particle types through one deferred register. That register has to be
 * attached to the mod event bus for the holders to resolve, and get() works only after
 * registration. Each type is a SimpleParticleType built with overrideLimiter set to false.
 */
package com.example.immortal_cultivation_mod.particle;

import com.example.immortal_cultivation_mod.ImmortalCultivationMod;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = DeferredRegister.create(Registries.PARTICLE_TYPE, ImmortalCultivationMod.MODID);

    /**
     * The qi of a cultivator whose method has no element of its own.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> METHOD_QI_NEUTRAL =
            PARTICLE_TYPES.register("method_qi_neutral", () -> new SimpleParticleType(false));
    /**
     * The three particle types declared from here have no callers in this document.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DRAGON_EMBER =
            PARTICLE_TYPES.register("dragon_ember", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DRAGON_SCALE_SPARK =
            PARTICLE_TYPES.register("dragon_scale_spark", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DRAGON_FIRE_SIGIL =
            PARTICLE_TYPES.register("dragon_fire_sigil", () -> new SimpleParticleType(false));

    private ModParticles() {
    }
}
