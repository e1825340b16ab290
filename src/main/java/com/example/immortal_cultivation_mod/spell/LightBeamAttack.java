package com.example.immortal_cultivation_mod.spell;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A volley of six light beams from the caster's eyes along the direction; each strikes the first entity on its
 * 30-block path that the caster may hit.
 */
public final class LightBeamAttack {
    private static final int BEAMS = 6;
    private static final double RANGE = 30.0D;
    private static final float BEAM_DAMAGE = 4.0F;

    private LightBeamAttack() {
    }

    /**
     * False when the direction is empty.
     */
    public static boolean prepareAndFireVolley(LivingEntity caster, Vec3 direction) {
        // A zero vector cannot be normalised into a beam line.
        if (direction.lengthSqr() == 0.0D) {
            return false;
        }
        Vec3 from = caster.getEyePosition();
        Vec3 to = from.add(direction.normalize().scale(RANGE));
        // The damage is worked out once and used for every beam of the volley.
        float damage = SpellDamageHelper.damage(caster, BEAM_DAMAGE, ModSpells.get("light_beam_attack"));
        for (int beam = 0; beam < BEAMS; beam++) {
            // Every beam uses the same line and picks the target closest to the eyes at its turn.
            // Hitboxes are widened by 0.3 so near misses still count.
            Optional<LivingEntity> hit = SpellDamageHelper.targetsAround(caster, from, RANGE).stream()
                    .filter(target -> target.getBoundingBox().inflate(0.3D).clip(from, to).isPresent())
                    .min(Comparator.comparingDouble(target -> target.distanceToSqr(from)));
            // invulnerableTime is reset so every beam of the volley lands, not only the first.
            hit.ifPresent(target -> {
                target.invulnerableTime = 0;
                target.hurt(caster.damageSources().indirectMagic(caster, caster), damage);
            });
        }
        return true;
    }
}
