package com.example.immortal_cultivation_mod.spell;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Shattered-return star cloud: a falling star strikes the aimed point, hurting and burning what the caster may hit
 * within 4 blocks of it, wider with charge.
 */
public final class SuiguiXingyun {
    private static final double RADIUS = 4.0D;
    private static final float BASE_DAMAGE = 14.0F;

    private SuiguiXingyun() {
    }

    public static boolean castAt(LivingEntity caster, Vec3 aim, float scale) {
        // The charge scale multiplies both the base damage and the radius, and the realm bonus
        // applies after it.
        float damage = SpellDamageHelper.damage(caster, BASE_DAMAGE * scale, ModSpells.get("suigui_xingyun"));
        for (LivingEntity target : SpellDamageHelper.targetsAround(caster, aim, RADIUS * scale)) {
            if (target.hurt(caster.damageSources().indirectMagic(caster, caster), damage)) {
                // Fire is set only on a hit that landed, and it never shortens a longer burn
                // already running: at least 60 ticks.
                target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 60));
            }
        }
        return true;
    }
}
