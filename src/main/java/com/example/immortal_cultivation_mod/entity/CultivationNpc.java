package com.example.immortal_cultivation_mod.entity;

/**
 * A cultivator NPC; its archetype names the profile that NpcProfile keeps its cultivation under.
 */
public interface CultivationNpc {
    String npcArchetype();
}
