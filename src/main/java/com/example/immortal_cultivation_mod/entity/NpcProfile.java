package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.attachment.ModAttachments;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.PathfinderMob;

/**
 * A cultivator NPC's cultivation, kept in its persistent data under its archetype.
 */
public final class NpcProfile {
    private static final String KEY = "immortal_cultivation_mod.npc_profile";

    private NpcProfile() {
    }

    /**
     * Qi never falls below zero.
     */
    public static void drainQi(PathfinderMob mob, String archetype, int amount) {
        CompoundTag profile = profile(mob, archetype);
        profile.putInt("Qi", Math.max(0, profile.getInt("Qi") - amount));
    }

    /**
     * Thoughts stay within 0 and MAX_THOUGHTS, as a player's do; an NPC starts at the top.
     */
    public static void adjustThoughts(PathfinderMob mob, String archetype, int delta) {
        CompoundTag profile = profile(mob, archetype);
        int thoughts = profile.contains("Thoughts") ? profile.getInt("Thoughts") : ModAttachments.CultivationData.MAX_THOUGHTS;
        profile.putInt("Thoughts", Mth.clamp(thoughts + delta, 0, ModAttachments.CultivationData.MAX_THOUGHTS));
    }

    private static CompoundTag profile(PathfinderMob mob, String archetype) {
        CompoundTag profiles = mob.getPersistentData().getCompound(KEY);
        CompoundTag profile = profiles.getCompound(archetype);
        profiles.put(archetype, profile);
        mob.getPersistentData().put(KEY, profiles);
        return profile;
    }
}
