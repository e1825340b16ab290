/*
 * Registers the player's cultivation attachment and defines the immutable record it holds. Callers
 * read it with getData and change it by building a new record with a with method, then storing
 * that record with setData. The serializer turns the record into a CompoundTag with save and back
 * with load whenever the player is written to or read from disk.
 */
package com.example.immortal_cultivation_mod.attachment;

import com.example.immortal_cultivation_mod.ImmortalCultivationMod;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModAttachments {
    /**
     * Entries registered here are created only after this register is attached to the mod event
     * bus.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, ImmortalCultivationMod.MODID);

    /**
     * The player's cultivation. It is saved with the player and copied to the new player on respawn, so death
     * costs nothing of it.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<CultivationData>> CULTIVATION =
            ATTACHMENT_TYPES.register("cultivation", () -> AttachmentType.builder(() -> CultivationData.DEFAULT)
                    .serialize(new IAttachmentSerializer<CompoundTag, CultivationData>() {
                        @Override
                        public CultivationData read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
                            // load supplies defaults for missing keys, so an older tag still
                            // yields a complete record.
                            return CultivationData.load(tag);
                        }

                        @Override
                        public CompoundTag write(CultivationData data, HolderLookup.Provider provider) {
                            return data.save();
                        }
                    })
                    .copyOnDeath()
                    .build());

    private ModAttachments() {
    }

    /**
     * When nothing is attached yet, NeoForge calls the builder's supplier, attaches DEFAULT and
     * returns it.
     */
    public static CultivationData getData(Player player) {
        return player.getData(CULTIVATION);
    }

    /**
     * Stores the data on the server only; callers sync it to the client with ServerEvents.syncPlayerData.
     */
    public static void setData(Player player, CultivationData data) {
        // The record is replaced whole. A caller must therefore start from the current record, via
        // getData and a with method, or every other field is lost.
        player.setData(CULTIVATION, data);
    }

    /**
     * Thoughts run from 0 to MAX_THOUGHTS; a new cultivator starts with a clear mind at the top. Proficiency is the
     * level reached in each spell and method, by id; a technique never practised is at level 0.
     */
    public record CultivationData(String cultivationLevel, int qi, long cultivationProgress, boolean meditating,
                                  int skillPoints, int maxQiBonus, float physicalAttack,
                                  String activeCultivationMethod, int thoughts, Map<String, Integer> proficiency) {
        /**
         * Both the upper bound for thoughts and the value that new data and old saves without
         * Thoughts start with.
         */
        public static final int MAX_THOUGHTS = 100;
        /**
         * One shared instance works because the record has no setters and Map.of is immutable.
         */
        public static final CultivationData DEFAULT = new CultivationData(CultivationLevels.FIRST_LEVEL, 0, 0L, false,
                0, 0, 0.0F, "", MAX_THOUGHTS, Map.of());

        /**
         * Each with method copies the other nine fields and swaps one. The proficiency map is
         * passed along as the same reference.
         */
        public CultivationData withCultivationLevel(String level) {
            return new CultivationData(level, qi, cultivationProgress, meditating, skillPoints, maxQiBonus,
                    physicalAttack, activeCultivationMethod, thoughts, proficiency);
        }

        public CultivationData withQi(int value) {
            return new CultivationData(cultivationLevel, value, cultivationProgress, meditating, skillPoints,
                    maxQiBonus, physicalAttack, activeCultivationMethod, thoughts, proficiency);
        }

        public CultivationData withCultivationProgress(long progress) {
            return new CultivationData(cultivationLevel, qi, progress, meditating, skillPoints, maxQiBonus,
                    physicalAttack, activeCultivationMethod, thoughts, proficiency);
        }

        public CultivationData withMeditating(boolean value) {
            return new CultivationData(cultivationLevel, qi, cultivationProgress, value, skillPoints, maxQiBonus,
                    physicalAttack, activeCultivationMethod, thoughts, proficiency);
        }

        /**
         * Adds to the current points rather than replacing them, and no bound is checked. For
         * example, 3 plus -5 gives -2.
         */
        public CultivationData withAddedSkillPoints(int added) {
            return new CultivationData(cultivationLevel, qi, cultivationProgress, meditating, skillPoints + added,
                    maxQiBonus, physicalAttack, activeCultivationMethod, thoughts, proficiency);
        }

        public CultivationData withActiveCultivationMethod(String method) {
            return new CultivationData(cultivationLevel, qi, cultivationProgress, meditating, skillPoints,
                    maxQiBonus, physicalAttack, method, thoughts, proficiency);
        }

        public CultivationData withThoughts(int value) {
            return new CultivationData(cultivationLevel, qi, cultivationProgress, meditating, skillPoints,
                    maxQiBonus, physicalAttack, activeCultivationMethod, value, proficiency);
        }

        /**
         * One key per field. Proficiency is nested as a compound with one int per technique id.
         */
        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putString("CultivationLevel", cultivationLevel);
            tag.putInt("Qi", qi);
            tag.putLong("CultivationProgress", cultivationProgress);
            tag.putBoolean("Meditating", meditating);
            tag.putInt("SkillPoints", skillPoints);
            tag.putInt("MaxQiBonus", maxQiBonus);
            tag.putFloat("PhysicalAttack", physicalAttack);
            tag.putString("ActiveCultivationMethod", activeCultivationMethod);
            tag.putInt("Thoughts", thoughts);
            CompoundTag levels = new CompoundTag();
            // levels::putInt fits the BiConsumer, unboxing each level to an int.
            proficiency.forEach(levels::putInt);
            tag.put("Proficiency", levels);
            return tag;
        }

        /**
         * Missing keys take the defaults, so data saved before a field existed still loads.
         */
        public static CultivationData load(CompoundTag tag) {
            // Absent keys read as 0, false or an empty string. Level and thoughts are checked
            // explicitly because their defaults are not zero: a tag without Thoughts loads at 100,
            // not 0. A missing Proficiency compound reads as empty, which gives an empty map.
            return new CultivationData(
                    tag.contains("CultivationLevel") ? tag.getString("CultivationLevel") : DEFAULT.cultivationLevel(),
                    tag.getInt("Qi"),
                    tag.getLong("CultivationProgress"),
                    tag.getBoolean("Meditating"),
                    tag.getInt("SkillPoints"),
                    tag.getInt("MaxQiBonus"),
                    tag.getFloat("PhysicalAttack"),
                    tag.getString("ActiveCultivationMethod"),
                    tag.contains("Thoughts") ? tag.getInt("Thoughts") : MAX_THOUGHTS,
                    proficiency(tag.getCompound("Proficiency")));
        }

        private static Map<String, Integer> proficiency(CompoundTag levels) {
            // Collected in a TreeMap, then frozen with Map.copyOf, so the record's map can't be
            // changed through it. The copy does not keep the sorted order.
            Map<String, Integer> proficiency = new TreeMap<>();
            levels.getAllKeys().forEach(technique -> proficiency.put(technique, levels.getInt(technique)));
            return Map.copyOf(proficiency);
        }
    }
}
