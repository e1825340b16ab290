package com.example.immortal_cultivation_mod.magicritual.effect.custom;

import com.example.immortal_cultivation_mod.magicritual.effect.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Thick fog. A player in a fog center's column also keeps which center it is, for fog drawn around that center.
 */
public class FogEffect extends MobEffect {
    public static final String CENTER_TAG = "ImmortalCultivationFogCenter";
    public static final String RADIUS_TAG = "ImmortalCultivationFogRadius";

    public FogEffect() {
        super(MobEffectCategory.HARMFUL, 0xb8b8c0);
    }

    /**
     * Lasts 60 ticks (3 seconds), ambient, with no particles but with an icon, so callers must
     * reapply it while the player stays in range. Each call overwrites the stored center and
     * radius, so the last center applied wins.
     */
    public static void applyFromCenter(ServerPlayer player, BlockPos centerPos, int radius) {
        player.addEffect(new MobEffectInstance(ModEffects.FOG, 60, 0, true, false, true));
        player.getPersistentData().putLong(CENTER_TAG, centerPos.asLong());
        player.getPersistentData().putInt(RADIUS_TAG, radius);
    }
}
