package com.example.immortal_cultivation_mod.spell;

import com.example.immortal_cultivation_mod.attachment.CultivationLevels;
import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.entity.CultivationNpc;
import com.example.immortal_cultivation_mod.entity.NpcProfile;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A spell's damage grows by a tenth of its base for each realm its caster stands above the spell's own.
 */
public final class SpellDamageHelper {
    private SpellDamageHelper() {
    }

    public static float damage(Entity caster, float baseDamage, ModSpells.SpellDef spell) {
        // Without a spell definition there is no required realm to compare against, so the base
        // damage goes through unchanged.
        if (spell == null) {
            return baseDamage;
        }
        // Casters below the spell's realm are clamped to zero, so the damage never falls under the
        // base. For example, base 14 with the caster three realms above gives 14 × 1.3 = 18.2.
        int realmsAbove = Math.max(0, CultivationLevels.getRealmIndex(casterLevel(caster))
                - CultivationLevels.getRealmIndex(spell.requiredLevel()));
        return baseDamage * (1.0F + 0.1F * realmsAbove);
    }

    /**
     * The living entities within the radius that the caster's spell may hit: never the caster, and for an NPC
     * never its allies.
     */
    public static List<LivingEntity> targetsAround(LivingEntity caster, Vec3 center, double radius) {
        // The box is a cube around the center, and the squared-distance check trims it to a sphere
        // of the radius.
        return caster.level().getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(radius),
                target -> target != caster && target.isAlive() && target.distanceToSqr(center) <= radius * radius
                        && NpcProfile.canNpcEffectHit(caster, caster, target));
    }

    /**
     * A caster without a cultivation of its own counts as being at the spell's realm.
     */
    private static String casterLevel(Entity caster) {
        if (caster instanceof Player player) {
            return ModAttachments.getData(player).cultivationLevel();
        }
        // Only a PathfinderMob that is also a CultivationNpc has a realm here; every other
        // non-player entity yields null.
        if (caster instanceof PathfinderMob mob && caster instanceof CultivationNpc npc) {
            return NpcProfile.realm(mob, npc.npcArchetype());
        }
        return null;
    }
}
