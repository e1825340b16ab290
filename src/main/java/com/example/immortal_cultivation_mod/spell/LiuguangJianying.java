package com.example.immortal_cultivation_mod.spell;

import net.minecraft.world.entity.LivingEntity;

/**
 * Flowing-light sword shadows: a ring of sword shadows strikes everything the caster may hit within 10 blocks.
 */
public final class LiuguangJianying {
    private static final double RADIUS = 10.0D;
    private static final float BASE_DAMAGE = 9.0F;

    private LiuguangJianying() {
    }

    public static boolean cast(LivingEntity caster, float chargeScale) {
        // With a charge of 1.0 to 2.0, the base is 9 to 18 before SpellDamageHelper. The cast
        // returns true even when nothing is in range.
        float damage = SpellDamageHelper.damage(caster, BASE_DAMAGE * chargeScale, ModSpells.get("liuguang_jianying"));
        for (LivingEntity target : SpellDamageHelper.targetsAround(caster, caster.position(), RADIUS)) {
            target.hurt(caster.damageSources().indirectMagic(caster, caster), damage);
        }
        return true;
    }
}
