package com.example.immortal_cultivation_mod.attachment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cultivation levels in order. A mortal (凡人) has one level; every later realm has three stages, so a level
 * such as 金丹后期 is the realm's name followed by its stage.
 */
public final class CultivationLevels {
    public static final String FIRST_LEVEL = "凡人";
    private static final String[] REALMS = {"凡人", "练气", "筑基", "金丹", "元婴", "化神", "炼虚", "合体", "大乘", "渡劫"};
    private static final String[] STAGES = {"初期", "中期", "后期"};
    /**
     * Max qi at each realm's first stage; the middle stage holds half as much again and the late stage twice as
     * much.
     */
    private static final int[] REALM_MAX_QI = {0, 100, 500, 2000, 5000, 10000, 20000, 40000, 80000, 160000};
    /**
     * The LinkedHashMap keeps the levels in the order they were added. ORDER also records that
     * order, and getNextStage walks it.
     */
    private static final Map<String, LevelDef> LEVELS = new LinkedHashMap<>();
    private static final List<String> ORDER = new ArrayList<>();

    static {
        add(new LevelDef(FIRST_LEVEL, REALMS[0], REALM_MAX_QI[0]));
        for (int realm = 1; realm < REALMS.length; realm++) {
            for (int stage = 0; stage < STAGES.length; stage++) {
                // Example: 金丹 has a base of 2000, giving 初期 2000, 中期 2000*3/2 = 3000 and 后期
                // 2000*4/2 = 4000. Every base is even, so the integer division loses nothing. The
                // table holds 1 + 9*3 = 31 levels.
                add(new LevelDef(REALMS[realm] + STAGES[stage], REALMS[realm], REALM_MAX_QI[realm] * (stage + 2) / 2));
            }
        }
    }

    private CultivationLevels() {
    }

    private static void add(LevelDef level) {
        LEVELS.put(level.id(), level);
        ORDER.add(level.id());
    }

    /**
     * A level id gives that level, a bare realm name its first stage; anything else counts as a mortal.
     */
    public static LevelDef getLevelDef(String level) {
        LevelDef def = LEVELS.get(level);
        if (def == null) {
            // "金丹" becomes "金丹初期". A null level becomes "null初期", matches nothing and so falls
            // through to the mortal level.
            def = LEVELS.get(level + STAGES[0]);
        }
        return def == null ? LEVELS.get(FIRST_LEVEL) : def;
    }

    /**
     * The realm's place in order (凡人 0 ... 金丹 3 ... 渡劫 9) for a level or a bare realm name; -1 when unknown.
     */
    public static int getRealmIndex(String levelOrRealm) {
        LevelDef def = levelOrRealm == null ? null : LEVELS.get(levelOrRealm);
        // "凡人" is both a level id and a realm name, so either path gives 0. A null or unknown
        // string gives -1.
        return Arrays.asList(REALMS).indexOf(def == null ? levelOrRealm : def.realm());
    }

    /**
     * The level after the given one, or null at the top level.
     */
    public static String getNextStage(String currentStage) {
        // An unknown level counts as a mortal here, so its next stage is 练气初期. Only 渡劫后期 gives
        // null.
        int index = ORDER.indexOf(getLevelDef(currentStage).id());
        return index + 1 < ORDER.size() ? ORDER.get(index + 1) : null;
    }

    public record LevelDef(String id, String realm, int maxQi) {
    }
}
