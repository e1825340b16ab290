package com.example.immortal_cultivation_mod.attachment;

import java.util.Map;

/**
 * The cultivation methods a player or NPC can follow, by id. A method's element may list several elements
 * separated by commas; an empty element means none.
 */
public final class CultivationMethods {
    private static final Map<String, MethodDef> METHODS = Map.ofEntries(
            entry(new MethodDef("basic_breathing", "", false)),
            entry(new MethodDef("clear_heart", "水", false)),
            entry(new MethodDef("blood_demon_jindan", "血", true)),
            entry(new MethodDef("blood_demon_yuanying", "血", true)),
            entry(new MethodDef("blood_demon_huashen", "血", true)),
            entry(new MethodDef("pokong_jue", "风", false)),
            entry(new MethodDef("changqing_jue", "木", false)),
            entry(new MethodDef("fentian_life_renewal", "火,木", false)),
            entry(new MethodDef("hanti_bingqin", "冰", false)),
            entry(new MethodDef("cuigu_lianshen", "土", false)),
            entry(new MethodDef("jiuyou_lianshi_jue", "阴", false)),
            entry(new MethodDef("reincarnation_true_art", "", false)),
            entry(new MethodDef("tuntian_demon_art", "", false)));

    private CultivationMethods() {
    }

    private static Map.Entry<String, MethodDef> entry(MethodDef method) {
        return Map.entry(method.id(), method);
    }

    /**
     * Null for an unknown or empty id.
     */
    public static MethodDef get(String methodId) {
        return methodId == null ? null : METHODS.get(methodId);
    }

    public static boolean isBloodDemon(String methodId) {
        MethodDef method = get(methodId);
        return method != null && method.bloodDemon();
    }

    public static boolean isJiuyouLianshiJue(String methodId) {
        return "jiuyou_lianshi_jue".equals(methodId);
    }

    public record MethodDef(String id, String element, boolean bloodDemon) {
    }
}
