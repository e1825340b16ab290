package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.attachment.CultivationLevels;
import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.spell.ModSpells;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;

/**
 * A cultivator NPC's cultivation, kept in its persistent data under its archetype. A profile starts at its
 * archetype's realm with full qi, knowing every spell that realm allows.
 */
public final class NpcProfile {
    private static final String KEY = "immortal_cultivation_mod.npc_profile";
    private static final String NPC_OWNED_TAG = "ImmortalCultivationNpcOwnedEffect";
    private static final Map<String, String> ARCHETYPE_REALMS = Map.of("fanren", CultivationLevels.FIRST_LEVEL,
            "zhuji", "筑基初期", "jindan", "金丹初期");

    private NpcProfile() {
    }

    public static String realm(PathfinderMob mob, String archetype) {
        return profile(mob, archetype).getString("Realm");
    }

    /**
     * Blank for an NPC without an identity.
     */
    public static String identity(PathfinderMob mob, String archetype) {
        return profile(mob, archetype).getString("Identity");
    }

    /**
     * Blank for an NPC without a cultivation method.
     */
    public static String methodId(PathfinderMob mob, String archetype) {
        return profile(mob, archetype).getString("Method");
    }

    public static int qi(PathfinderMob mob, String archetype) {
        return profile(mob, archetype).getInt("Qi");
    }

    public static int maxQi(PathfinderMob mob, String archetype) {
        return CultivationLevels.getLevelDef(realm(mob, archetype)).maxQi();
    }

    public static boolean knowsSpell(PathfinderMob mob, String archetype, String spellId) {
        String id = ModSpells.normalizeId(spellId);
        return profile(mob, archetype).getList("Spells", Tag.TAG_STRING).stream().anyMatch(tag -> tag.getAsString().equals(id));
    }

    /**
     * False, with nothing spent, when qi is short.
     */
    public static boolean spendQi(PathfinderMob mob, String archetype, int amount) {
        CompoundTag profile = profile(mob, archetype);
        if (profile.getInt("Qi") < amount) {
            return false;
        }
        profile.putInt("Qi", profile.getInt("Qi") - amount);
        return true;
    }

    /**
     * Qi never rises above the realm's max.
     */
    public static void restoreQi(PathfinderMob mob, String archetype, int amount) {
        CompoundTag profile = profile(mob, archetype);
        profile.putInt("Qi", Math.min(maxQi(mob, archetype), profile.getInt("Qi") + amount));
    }

    /**
     * Qi never falls below zero.
     */
    public static void drainQi(PathfinderMob mob, String archetype, int amount) {
        CompoundTag profile = profile(mob, archetype);
        profile.putInt("Qi", Math.max(0, profile.getInt("Qi") - amount));
    }

    /**
     * Thoughts stay within 0 and MAX_THOUGHTS, as a player's do.
     */
    public static void adjustThoughts(PathfinderMob mob, String archetype, int delta) {
        CompoundTag profile = profile(mob, archetype);
        profile.putInt("Thoughts", Mth.clamp(profile.getInt("Thoughts") + delta, 0, ModAttachments.CultivationData.MAX_THOUGHTS));
    }

    /**
     * Marks a spell's entity as an NPC's, so it goes when its owner is gone.
     */
    public static void markNpcOwnedEffect(Entity effect, Entity owner) {
        if (owner instanceof CultivationNpc) {
            effect.getPersistentData().putBoolean(NPC_OWNED_TAG, true);
        }
    }

    public static boolean isOrphanedNpcEffect(Entity effect, Entity owner) {
        return effect.getPersistentData().getBoolean(NPC_OWNED_TAG) && (owner == null || !owner.isAlive());
    }

    /**
     * An NPC's spell spares the NPC and its allies; a spell of anyone else hits what it meets.
     */
    public static boolean canNpcEffectHit(Entity effect, Entity owner, Entity target) {
        if (!(owner instanceof CultivationNpc) || !(owner instanceof LivingEntity npc)) {
            return true;
        }
        return !(ModelBonePartEntity.resolveParent(target) instanceof LivingEntity living) || !areCombatAllies(npc, living);
    }

    /**
     * An entity is its own ally, and cultivator NPCs are allies while neither fights the other.
     */
    public static boolean areCombatAllies(LivingEntity first, LivingEntity second) {
        if (first == second) {
            return true;
        }
        return first instanceof CultivationNpc && second instanceof CultivationNpc
                && !targets(first, second) && !targets(second, first);
    }

    /**
     * The owner may hurt its target, whoever fights it or hurt it last, and any other entity that is not its ally.
     */
    public static boolean isCombatEnemy(LivingEntity owner, LivingEntity target) {
        if (target == null || !target.isAlive()) {
            return false;
        }
        return targets(owner, target) || targets(target, owner) || owner.getLastHurtByMob() == target
                || !areCombatAllies(owner, target);
    }

    private static boolean targets(LivingEntity attacker, LivingEntity target) {
        return attacker instanceof Mob mob && mob.getTarget() == target;
    }

    private static CompoundTag profile(PathfinderMob mob, String archetype) {
        CompoundTag profiles = mob.getPersistentData().getCompound(KEY);
        CompoundTag profile = profiles.getCompound(archetype);
        if (!profile.contains("Realm")) {
            String realm = ARCHETYPE_REALMS.getOrDefault(archetype, CultivationLevels.FIRST_LEVEL);
            profile.putString("Realm", realm);
            profile.putInt("Qi", CultivationLevels.getLevelDef(realm).maxQi());
            profile.putInt("Thoughts", ModAttachments.CultivationData.MAX_THOUGHTS);
            ListTag spells = new ListTag();
            ModSpells.ids().stream().sorted()
                    .filter(id -> ModSpells.meetsRequirement(realm, ModSpells.get(id)))
                    .forEach(id -> spells.add(StringTag.valueOf(id)));
            profile.put("Spells", spells);
        }
        profiles.put(archetype, profile);
        mob.getPersistentData().put(KEY, profiles);
        return profile;
    }
}
