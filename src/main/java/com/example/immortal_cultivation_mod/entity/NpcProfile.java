package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.attachment.CultivationLevels;
import com.example.immortal_cultivation_mod.attachment.CultivationMethods;
import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.client.NpcClientData;
import com.example.immortal_cultivation_mod.network.ModPayloads;
import com.example.immortal_cultivation_mod.spell.ModSpells;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A cultivator NPC's cultivation, kept in its persistent data under its archetype. A profile starts at its
 * archetype's realm with full qi, knowing every spell that realm allows.
 */
public final class NpcProfile {
    /**
     * Every archetype's profile, the command, the commander, the spar partner and the relations
     * all sit under this one key.
     */
    private static final String KEY = "immortal_cultivation_mod.npc_profile";
    private static final String NPC_OWNED_TAG = "ImmortalCultivationNpcOwnedEffect";
    private static final Map<String, String> ARCHETYPE_REALMS = Map.of("fanren", CultivationLevels.FIRST_LEVEL,
            "zhuji", "筑基初期", "jindan", "金丹初期");

    /**
     * Who has each NPC's menu open. It is not saved: a reload ends every talk.
     */
    private static final Map<PathfinderMob, UUID> INTERACTIONS = new WeakHashMap<>();

    private NpcProfile() {
    }

    /**
     * Gives the NPC a fixed cultivation in place of its archetype's: the level, full qi and the spells that level
     * allows, with its identity, skin and gender.
     */
    public static void configureFixedCultivator(PathfinderMob mob, String archetype, String identityId, String skinId,
                                                String gender, String cultivationLevel) {
        // Fills in the archetype's defaults first, then overwrites them. The default Thoughts
        // value is kept.
        CompoundTag profile = profile(mob, archetype);
        profile.putString("Realm", cultivationLevel);
        // Qi starts full for the given level, not for the archetype's realm.
        profile.putInt("Qi", CultivationLevels.getLevelDef(cultivationLevel).maxQi());
        profile.put("Spells", spellsFor(cultivationLevel));
        profile.putString("Identity", identityId);
        profile.putString("Skin", skinId);
        profile.putString("Gender", gender);
    }

    public static List<String> learnedSpellIds(PathfinderMob mob, String archetype) {
        return profile(mob, archetype).getList("Spells", Tag.TAG_STRING).stream().map(Tag::getAsString).toList();
    }

    /**
     * The elements of the NPC's cultivation method.
     */
    public static List<String> spiritRootIds(PathfinderMob mob, String archetype) {
        CultivationMethods.MethodDef method = CultivationMethods.get(methodId(mob, archetype));
        // An unknown method gives no roots. Empty pieces, as in "fire,,water", are dropped.
        return method == null ? List.of() : Arrays.stream(method.element().split(",")).filter(element -> !element.isEmpty()).toList();
    }

    /**
     * Each realm above the mortal's makes an NPC 5% quicker on the chase.
     */
    public static double chaseSpeedMultiplier(PathfinderMob mob) {
        String archetype = NpcSpellcasting.archetype(mob);
        // Realm index 2 gives 1.10.
        return 1.0D + 0.05D * CultivationLevels.getRealmIndex(realm(mob, archetype));
    }

    /**
     * An empty main hand takes up a sword.
     */
    public static void equipCombatWeapon(PathfinderMob mob) {
        if (mob.getMainHandItem().isEmpty()) {
            mob.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        }
    }

    /**
     * No NPC carries a royal pendant, a soul banner or an identity with a combat ability of its own, so none of
     * them fires.
     */
    public static boolean tryUseRoyalPendant(PathfinderMob mob) {
        return false;
    }

    public static boolean tryUseSoulBanner(PathfinderMob mob, LivingEntity target) {
        return false;
    }

    public static boolean tryUseIdentityCombatAbility(PathfinderMob mob) {
        return false;
    }

    /**
     * A sparring match is kept as its partner's UUID.
     */
    public static boolean isSparring(PathfinderMob mob) {
        // Reads without creating the profile, so this check writes nothing.
        return mob.getPersistentData().getCompound(KEY).hasUUID("SparPartner");
    }

    public static boolean isSparPair(PathfinderMob mob, ServerPlayer player) {
        return isSparring(mob) && mob.getPersistentData().getCompound(KEY).getUUID("SparPartner").equals(player.getUUID());
    }

    /**
     * An NPC fights a player only once provoked: the player hurt it or is already its target. Creative and
     * spectating players are left alone.
     */
    public static boolean shouldAttackPlayer(PathfinderMob mob, ServerPlayer player) {
        return !player.isCreative() && !player.isSpectator()
                && (mob.getLastHurtByMob() == player || mob.getTarget() == player);
    }

    public static boolean isInteracting(PathfinderMob mob) {
        return INTERACTIONS.containsKey(mob);
    }

    /**
     * Only the player who opened the NPC's menu may command it through the menu.
     */
    public static boolean isInteractingWith(PathfinderMob mob, ServerPlayer player) {
        // With no entry the lookup is null and the result is false.
        return player.getUUID().equals(INTERACTIONS.get(mob));
    }

    /**
     * Starts the player's talk with the NPC and opens its menu on the player's client.
     */
    public static void openMenu(PathfinderMob mob, ServerPlayer player) {
        INTERACTIONS.put(mob, player.getUUID());
        // A blank status means no message is shown as the menu opens.
        PacketDistributor.sendToPlayer(player, new ModPayloads.ClientboundNpcMenuPayload(menuData(mob, player, "")));
    }

    /**
     * How the NPC stands with the player, its friendship, trust, affection and hatred, is 0 until something changes
     * it.
     */
    public static NpcClientData menuData(PathfinderMob mob, ServerPlayer player, String status) {
        String archetype = NpcSpellcasting.archetype(mob);
        // A missing relation reads as an empty tag, so every score is 0.
        CompoundTag relation = mob.getPersistentData().getCompound(KEY).getCompound("Relations").getCompound(player.getUUID().toString());
        List<String> items = Stream.of(mob.getMainHandItem(), mob.getOffhandItem()).filter(stack -> !stack.isEmpty())
                .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()).toList();
        return new NpcClientData(mob.getId(), mob.getName().getString(), realm(mob, archetype), identity(mob, archetype),
                profile(mob, archetype).getString("Gender"), commandMode(mob), relation.getInt("Friendship"), relation.getInt("Trust"),
                relation.getInt("Affection"), relation.getInt("Hatred"), learnedSpellIds(mob, archetype), items, status);
    }

    public static void endInteraction(PathfinderMob mob) {
        INTERACTIONS.remove(mob);
    }

    /**
     * A player who leaves ends every talk they had open, so no NPC waits for their menu to close.
     */
    public static void endInteractions(ServerPlayer player) {
        // Removing through the values view removes the whole entry for each matching talk.
        INTERACTIONS.values().removeIf(player.getUUID()::equals);
    }

    /**
     * "free" until a player tells the NPC to follow them or to stay.
     */
    public static String commandMode(PathfinderMob mob) {
        String mode = mob.getPersistentData().getCompound(KEY).getString("Command");
        // Reads only; a blank value means nothing was ever commanded.
        return mode.isEmpty() ? "free" : mode;
    }

    public static UUID commandingPlayer(PathfinderMob mob) {
        CompoundTag profiles = mob.getPersistentData().getCompound(KEY);
        return profiles.hasUUID("Commander") ? profiles.getUUID("Commander") : null;
    }

    public static void setCommand(PathfinderMob mob, String mode, ServerPlayer player) {
        CompoundTag profiles = mob.getPersistentData().getCompound(KEY);
        // The mode and the commander are set together, so a command always has a commander.
        profiles.putString("Command", mode);
        profiles.putUUID("Commander", player.getUUID());
        // getCompound returns a detached empty tag when the key is absent, so the tag must be put
        // back for the change to persist.
        mob.getPersistentData().put(KEY, profiles);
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
        // The id is normalised before the lookup, so callers may pass a spell id that is not
        // normalised.
        String id = ModSpells.normalizeId(spellId);
        return profile(mob, archetype).getList("Spells", Tag.TAG_STRING).stream().anyMatch(tag -> tag.getAsString().equals(id));
    }

    /**
     * False, with nothing spent, when qi is short.
     */
    public static boolean spendQi(PathfinderMob mob, String archetype, int amount) {
        CompoundTag profile = profile(mob, archetype);
        // Nothing is spent when the check fails, so a failed cast costs no qi.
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
        // With a max of 100 and qi at 95, restoring 10 leaves 100.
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
        // An unmarked effect is never orphaned. A marked one is orphaned once its owner is missing
        // or dead.
        return effect.getPersistentData().getBoolean(NPC_OWNED_TAG) && (owner == null || !owner.isAlive());
    }

    /**
     * An NPC's spell spares the NPC and its allies; a spell of anyone else hits what it meets.
     */
    public static boolean canNpcEffectHit(Entity effect, Entity owner, Entity target) {
        if (!(owner instanceof CultivationNpc) || !(owner instanceof LivingEntity npc)) {
            // A spell of anyone who is not a living cultivator NPC is not filtered here.
            return true;
        }
        // A model part resolves to its parent first. A target that is not living is always hit.
        return !(ModelBonePartEntity.resolveParent(target) instanceof LivingEntity living) || !areCombatAllies(npc, living);
    }

    /**
     * An entity is its own ally, and cultivator NPCs are allies while neither fights the other.
     */
    public static boolean areCombatAllies(LivingEntity first, LivingEntity second) {
        if (first == second) {
            return true;
        }
        // Two NPCs stop being allies as soon as either one targets the other.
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
        // Any living pair that is not allied counts as enemies, so the first three checks matter
        // only for allied NPCs.
        return targets(owner, target) || targets(target, owner) || owner.getLastHurtByMob() == target
                || !areCombatAllies(owner, target);
    }

    private static boolean targets(LivingEntity attacker, LivingEntity target) {
        return attacker instanceof Mob mob && mob.getTarget() == target;
    }

    private static ListTag spellsFor(String realm) {
        ListTag spells = new ListTag();
        // Sorted so that the stored list has a stable order, whatever order the registry gives.
        ModSpells.ids().stream().sorted()
                .filter(id -> ModSpells.meetsRequirement(realm, ModSpells.get(id)))
                .forEach(id -> spells.add(StringTag.valueOf(id)));
        return spells;
    }

    private static CompoundTag profile(PathfinderMob mob, String archetype) {
        CompoundTag profiles = mob.getPersistentData().getCompound(KEY);
        CompoundTag profile = profiles.getCompound(archetype);
        // A profile with no Realm is new, and it starts at its archetype's realm with full qi and
        // full thoughts. An unknown archetype starts at the first level.
        if (!profile.contains("Realm")) {
            String realm = ARCHETYPE_REALMS.getOrDefault(archetype, CultivationLevels.FIRST_LEVEL);
            profile.putString("Realm", realm);
            profile.putInt("Qi", CultivationLevels.getLevelDef(realm).maxQi());
            profile.putInt("Thoughts", ModAttachments.CultivationData.MAX_THOUGHTS);
            profile.put("Spells", spellsFor(realm));
        }
        // Both tags are put back every time. getCompound returns detached empty tags for missing
        // keys, and callers write into the returned profile expecting the change to be saved.
        profiles.put(archetype, profile);
        mob.getPersistentData().put(KEY, profiles);
        return profile;
    }
}
