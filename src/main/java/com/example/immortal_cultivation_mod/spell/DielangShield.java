package com.example.immortal_cultivation_mod.spell;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/**
 * Stacked waves: each cast adds a layer of 8 shield points, up to 3 layers, and each layer costs the spell's qi
 * once more than the last. Damage is taken from the shield first; a spent layer is gone.
 */
public final class DielangShield {
    private static final String REMAINING_TAG = "ImmortalCultivationDielangShield";
    private static final float LAYER_POINTS = 8.0F;
    private static final int MAX_LAYERS = 3;

    private DielangShield() {
    }

    public static float remaining(LivingEntity entity) {
        // Reads 0 when the tag is absent, which is the same as no shield.
        return entity.getPersistentData().getFloat(REMAINING_TAG);
    }

    /**
     * Integer.MAX_VALUE once every layer stands, which no qi pays.
     */
    public static int nextCost(PathfinderMob caster) {
        int layers = layers(caster);
        // The cost grows with each layer. At a qi cost of 40, the layers cost 40, 80 and 120.
        return layers >= MAX_LAYERS ? Integer.MAX_VALUE : ModSpells.get("dielang_shield").qiCost() * (layers + 1);
    }

    public static boolean activateNext(PathfinderMob caster) {
        if (layers(caster) >= MAX_LAYERS) {
            return false;
        }
        // The total is set to whole layers, which also refills a partly spent one. With 10 points
        // (two layers), the next cast sets 24, not 18.
        caster.getPersistentData().putFloat(REMAINING_TAG, (layers(caster) + 1) * LAYER_POINTS);
        return true;
    }

    /**
     * Returns the damage that passes the shield.
     */
    public static float absorb(LivingEntity entity, float damage) {
        float shield = remaining(entity);
        // Non-positive damage passes unchanged and leaves the shield as it is.
        if (shield <= 0.0F || damage <= 0.0F) {
            return damage;
        }
        float absorbed = Math.min(damage, shield);
        if (shield - absorbed <= 0.0F) {
            // The tag is removed at zero, so remaining and layers read 0 afterwards.
            entity.getPersistentData().remove(REMAINING_TAG);
        } else {
            entity.getPersistentData().putFloat(REMAINING_TAG, shield - absorbed);
        }
        return damage - absorbed;
    }

    /**
     * A partly spent layer still counts as a layer.
     */
    private static int layers(LivingEntity entity) {
        // For example, 9 points gives 2 layers, 16 gives 2, and 0 gives 0.
        return (int) Math.ceil(remaining(entity) / LAYER_POINTS);
    }
}
