/*
 * Holds a fixed, immutable table of method definitions keyed by id and answers questions about it.
 * get returns a definition or null, and isBloodDemon reads that definition's flag. Each named
 * predicate just compares the given id with one literal id. methodProficiencyDescription reads the
 * method's level from the cultivation data's proficiency map and wraps it in translatable text.
 */
package com.example.immortal_cultivation_mod.attachment;

import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * The cultivation methods a player or NPC can follow, by id. A method's element may list several elements
 * separated by commas; an empty element means none. Its tier follows its worth, from huang, xuan and di to tian, and
 * its limit is the highest level it leads to.
 */
public final class CultivationMethods {
    /**
     * Map.ofEntries throws while the class initializes if two entries share an id, so each id must
     * appear once.
     */
    private static final Map<String, MethodDef> METHODS = Map.ofEntries(
            entry(new MethodDef("basic_breathing", "", false, "huang", "筑基后期")),
            entry(new MethodDef("clear_heart", "水", false, "huang", "筑基后期")),
            entry(new MethodDef("blood_demon_jindan", "血", true, "xuan", "金丹后期")),
            entry(new MethodDef("blood_demon_yuanying", "血", true, "xuan", "元婴后期")),
            entry(new MethodDef("blood_demon_huashen", "血", true, "di", "化神后期")),
            entry(new MethodDef("pokong_jue", "风", false, "xuan", "元婴后期")),
            entry(new MethodDef("changqing_jue", "木", false, "xuan", "元婴后期")),
            entry(new MethodDef("fentian_life_renewal", "火,木", false, "xuan", "元婴后期")),
            entry(new MethodDef("hanti_bingqin", "冰", false, "di", "化神后期")),
            entry(new MethodDef("cuigu_lianshen", "土", false, "di", "化神后期")),
            entry(new MethodDef("jiuyou_lianshi_jue", "阴", false, "xuan", "元婴后期")),
            entry(new MethodDef("reincarnation_true_art", "", false, "tian", "渡劫后期")),
            entry(new MethodDef("tuntian_demon_art", "", false, "tian", "渡劫后期")));

    private CultivationMethods() {
    }

    /**
     * Keys each entry by the definition's own id, so a key can never differ from the record it
     * maps to.
     */
    private static Map.Entry<String, MethodDef> entry(MethodDef method) {
        return Map.entry(method.id(), method);
    }

    /**
     * Null for an unknown or empty id.
     */
    public static MethodDef get(String methodId) {
        // The null check comes first because a Map.ofEntries map throws NullPointerException on
        // get(null). An empty or unknown id is simply absent and gives null.
        return methodId == null ? null : METHODS.get(methodId);
    }

    public static boolean isBloodDemon(String methodId) {
        MethodDef method = get(methodId);
        // An unknown id gives false instead of throwing.
        return method != null && method.bloodDemon();
    }

    public static boolean isJiuyouLianshiJue(String methodId) {
        // The literal is compared first, so a null id gives false, and the same holds for every
        // predicate below.
        return "jiuyou_lianshi_jue".equals(methodId);
    }

    public static boolean isReincarnationTrueArt(String methodId) {
        return "reincarnation_true_art".equals(methodId);
    }

    public static boolean isTuntianDemonArt(String methodId) {
        return "tuntian_demon_art".equals(methodId);
    }

    public static boolean isPokongJue(String methodId) {
        return "pokong_jue".equals(methodId);
    }

    public static boolean isChangqingJue(String methodId) {
        return "changqing_jue".equals(methodId);
    }

    public static boolean isFentianLifeRenewal(String methodId) {
        return "fentian_life_renewal".equals(methodId);
    }

    public static boolean isHantiBingqin(String methodId) {
        return "hanti_bingqin".equals(methodId);
    }

    /**
     * The literal is cuigu_lianshen, exactly as the table lists it.
     */
    public static boolean isCuiguLianshenJue(String methodId) {
        return "cuigu_lianshen".equals(methodId);
    }

    /**
     * The level the cultivator has reached in the method.
     */
    public static Component methodProficiencyDescription(ModAttachments.CultivationData data, String methodId) {
        // A method with no proficiency entry reads as level 0. The number fills the placeholder of
        // the translation key.
        return Component.translatable("proficiency.immortal_cultivation_mod.level", data.proficiency().getOrDefault(methodId, 0));
    }

    public record MethodDef(String id, String element, boolean bloodDemon, String tier, String limitLevel) {
        /**
         * For example, pokong_jue gives method.immortal_cultivation_mod.pokong_jue.
         */
        public String nameKey() {
            return "method.immortal_cultivation_mod." + id;
        }
    }
}
