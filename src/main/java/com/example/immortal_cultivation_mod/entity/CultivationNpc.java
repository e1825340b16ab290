package com.example.immortal_cultivation_mod.entity;

import net.minecraft.world.entity.PathfinderMob;

/**
 * A cultivator NPC; its archetype names the profile that NpcProfile keeps its cultivation under.
 */
public interface CultivationNpc {
    /**
     * The key that NpcProfile looks up this NPC's cultivation under.
     */
    String npcArchetype();

    /**
     * Ticks left of the cast pose; above 0 the NPC is casting.
     */
    int npcCastingTicks();

    /**
     * Starts the cast pose for the given number of ticks.
     */
    void beginNpcCast(int ticks);

    void endNpcCast();

    default PathfinderMob asNpcMob() {
        // The cast means every class that implements this must be a PathfinderMob. Any other class
        // throws ClassCastException here.
        return (PathfinderMob) this;
    }

    default String npcRealm() {
        // Each of these getters asks NpcProfile, keyed by the mob and its archetype.
        return NpcProfile.realm(asNpcMob(), npcArchetype());
    }

    default int npcQi() {
        return NpcProfile.qi(asNpcMob(), npcArchetype());
    }

    default int npcMaxQi() {
        return NpcProfile.maxQi(asNpcMob(), npcArchetype());
    }

    default String npcIdentity() {
        return NpcProfile.identity(asNpcMob(), npcArchetype());
    }
}
