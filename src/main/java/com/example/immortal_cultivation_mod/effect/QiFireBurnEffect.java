package com.example.immortal_cultivation_mod.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Harmful effect marking a cultivation-qi fire burn.
 */
public class QiFireBurnEffect extends MobEffect {
    public QiFireBurnEffect() {
        // The second argument is the effect's RGB particle and icon color.
        super(MobEffectCategory.HARMFUL, 0x1b4dff);
    }
}
