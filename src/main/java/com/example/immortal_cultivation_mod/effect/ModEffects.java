/*
 * Declares the mod's mob effects in one DeferredRegister; the holders resolve only once that
 * register is attached to the mod event bus and registration has run, and calling get() earlier
 * fails. Nine effects go through the plain helper and carry only a category and a packed RGB
 * colour. The two effects that need behaviour of their own get their own classes.
 */
package com.example.immortal_cultivation_mod.effect;

import com.example.immortal_cultivation_mod.ImmortalCultivationMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's mob effects. Most have no tick of their own: what they do lives in the code that checks for them
 * (being frozen, bound in place, dazed, gathering qi, riding the wind, ...).
 */
public final class ModEffects {
    /**
     * The one register that every holder below is added to; it is public so it can be attached to
     * the mod event bus.
     */
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, ImmortalCultivationMod.MODID);

    public static final DeferredHolder<MobEffect, MobEffect> FROZEN = plain("frozen", MobEffectCategory.HARMFUL, 0x9fd8ff);
    public static final DeferredHolder<MobEffect, MobEffect> FROZEN_QI = plain("frozen_qi", MobEffectCategory.HARMFUL, 0x6fa8dc);
    public static final DeferredHolder<MobEffect, MobEffect> SPIRIT_SIGHT = plain("spirit_sight", MobEffectCategory.BENEFICIAL, 0xc9b6ff);
    public static final DeferredHolder<MobEffect, MobEffect> QI_GATHERING = plain("qi_gathering", MobEffectCategory.BENEFICIAL, 0x7be0c3);
    public static final DeferredHolder<MobEffect, MobEffect> DAZE = plain("daze", MobEffectCategory.HARMFUL, 0xb8a26a);
    public static final DeferredHolder<MobEffect, MobEffect> DINGSHEN = plain("dingshen", MobEffectCategory.HARMFUL, 0xe6c34a);
    public static final DeferredHolder<MobEffect, MobEffect> LINGBENG = plain("lingbeng", MobEffectCategory.BENEFICIAL, 0x9b59d0);
    public static final DeferredHolder<MobEffect, MobEffect> YUFENG_JUE = plain("yufeng_jue", MobEffectCategory.BENEFICIAL, 0xd8f5e6);
    public static final DeferredHolder<MobEffect, MobEffect> WIND_STEP = plain("wind_step", MobEffectCategory.BENEFICIAL, 0xa8e6cf);
    /**
     * Registered with its own class, and the holder is typed to that subclass, so callers get it
     * without a cast.
     */
    public static final DeferredHolder<MobEffect, QiFireBurnEffect> QI_FIRE_BURN = MOB_EFFECTS.register("qi_fire_burn", QiFireBurnEffect::new);
    public static final DeferredHolder<MobEffect, XinliaoEffect> XINLIAO = MOB_EFFECTS.register("xinliao", XinliaoEffect::new);

    private ModEffects() {
    }

    /**
     * The trailing braces make an anonymous subclass, since MobEffect's constructor is not public;
     * the supplier delays creating the effect until registration calls it.
     */
    private static DeferredHolder<MobEffect, MobEffect> plain(String name, MobEffectCategory category, int color) {
        return MOB_EFFECTS.register(name, () -> new MobEffect(category, color) {
        });
    }
}
