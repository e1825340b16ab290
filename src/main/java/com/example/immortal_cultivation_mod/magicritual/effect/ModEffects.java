/*
 * Registers the mod's two mob effects in one deferred register keyed by the mod id. Each holder
 * resolves to its effect only after that register has been filled during registration.
 */
package com.example.immortal_cultivation_mod.magicritual.effect;

import com.example.immortal_cultivation_mod.ImmortalCultivationMod;
import com.example.immortal_cultivation_mod.magicritual.effect.custom.FogEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The magic centers' effects: the fog that hides the world around a fog center, and inverted movement.
 */
public final class ModEffects {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, ImmortalCultivationMod.MODID);

    public static final DeferredHolder<MobEffect, FogEffect> FOG = MOB_EFFECTS.register("fog", FogEffect::new);
    /**
     * An anonymous subclass is needed because the MobEffect constructor is protected. The effect
     * adds nothing beyond its harmful category and its colour.
     */
    public static final DeferredHolder<MobEffect, MobEffect> INVERTED_CONTROL = MOB_EFFECTS.register("inverted_control",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 0x7d3cc8) {
            });

    private ModEffects() {
    }
}
