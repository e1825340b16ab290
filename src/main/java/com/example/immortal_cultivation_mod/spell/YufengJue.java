package com.example.immortal_cultivation_mod.spell;

import com.example.immortal_cultivation_mod.effect.ModEffects;
import com.example.immortal_cultivation_mod.entity.CultivationNpc;
import com.example.immortal_cultivation_mod.entity.NpcProfile;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/**
 * Wind-riding art: ten seconds of YUFENG_JUE flight with gravity off.
 */
public final class YufengJue {
    private static final int DURATION = 200;

    private YufengJue() {
    }

    /**
     * A cultivator NPC can keep flying while it has qi left and its realm allows the art.
     */
    public static boolean hasFlightSupport(LivingEntity entity) {
        // Any entity that is not a cultivation NPC mob gets false, players included, and so does
        // an NPC with no qi left.
        return entity instanceof PathfinderMob mob && entity instanceof CultivationNpc npc
                && NpcProfile.qi(mob, npc.npcArchetype()) > 0
                && ModSpells.meetsRequirement(NpcProfile.realm(mob, npc.npcArchetype()), ModSpells.get("yufeng_jue"));
    }

    public static boolean activateNpc(PathfinderMob caster) {
        // This is refused before any effect or gravity change, so a failed activation leaves the
        // mob untouched.
        if (!hasFlightSupport(caster)) {
            return false;
        }
        caster.addEffect(new MobEffectInstance(ModEffects.YUFENG_JUE, DURATION, 0, false, false, true));
        caster.setNoGravity(true);
        return true;
    }
}
