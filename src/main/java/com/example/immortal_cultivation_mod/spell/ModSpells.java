package com.example.immortal_cultivation_mod.spell;

import com.example.immortal_cultivation_mod.attachment.CultivationLevels;
import com.example.immortal_cultivation_mod.attachment.ModAttachments;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;

/**
 * The spells: each with its qi cost, element, the realm it needs and its cooldown. A spell's realm matches its
 * scroll's rarity: the common scrolls are 练气 spells, the uncommon ones 筑基 and the rare ones 金丹.
 */
public final class ModSpells {
    /**
     * Map.ofEntries throws at class load on a repeated id, so every id must be unique. The last
     * field is in ticks, at 20 per second.
     */
    private static final Map<String, SpellDef> SPELLS = Map.ofEntries(
            spell(new SpellDef("fireball", 20, "火", "练气", 40)),
            spell(new SpellDef("ignite_flare", 15, "火", "练气", 30)),
            spell(new SpellDef("lingzhi_bullet", 10, "", "练气", 20)),
            spell(new SpellDef("wind_blade", 15, "风", "练气", 30)),
            spell(new SpellDef("wind_step", 20, "风", "练气", 200)),
            spell(new SpellDef("smoke_art", 15, "", "练气", 120)),
            spell(new SpellDef("cleanse", 30, "水", "练气", 160)),
            spell(new SpellDef("qi_gathering", 0, "", "练气", 100)),
            spell(new SpellDef("lingbeng", 60, "", "筑基", 200)),
            spell(new SpellDef("regeneration", 40, "木", "筑基", 200)),
            spell(new SpellDef("light_beam_attack", 20, "", "筑基", 100)),
            spell(new SpellDef("yufeng_jue", 60, "风", "筑基", 300)),
            spell(new SpellDef("sliding_water", 25, "水", "筑基", 100)),
            spell(new SpellDef("yinlei_jue", 40, "雷", "筑基", 60)),
            spell(new SpellDef("dielang_shield", 40, "水", "金丹", 60)),
            spell(new SpellDef("zhenshan_palm", 80, "土", "金丹", 120)),
            spell(new SpellDef("dingshen", 70, "", "金丹", 240)),
            spell(new SpellDef("wulei_zhengfa", 120, "雷", "金丹", 160)),
            spell(new SpellDef("liuguang_jianying", 100, "金", "金丹", 200)),
            spell(new SpellDef("jinhuo_xinliao", 150, "火", "金丹", 300)),
            spell(new SpellDef("suigui_xingyun", 200, "火", "金丹", 400)));

    /**
     * The spells whose effect grows with a charge from 1.0 to 2.0.
     */
    private static final Set<String> CHARGED = Set.of("fireball", "ignite_flare", "lingzhi_bullet", "wind_blade",
            "sliding_water", "smoke_art", "dingshen", "yinlei_jue", "wulei_zhengfa", "zhenshan_palm", "jinhuo_xinliao",
            "liuguang_jianying", "suigui_xingyun");

    private ModSpells() {
    }

    private static Map.Entry<String, SpellDef> spell(SpellDef def) {
        return Map.entry(def.id(), def);
    }

    /**
     * The spell's id in lower case, without the mod's namespace or a scroll's suffix; blank when no spell has it.
     */
    public static String normalizeId(String spellId) {
        if (spellId == null) {
            return "";
        }
        // For example, " immortal_cultivation_mod:Fireball_Scroll " becomes "fireball". Without a
        // colon, indexOf gives -1 and the whole id is kept.
        String id = spellId.trim().toLowerCase(Locale.ROOT);
        id = id.substring(id.indexOf(':') + 1);
        if (id.endsWith("_scroll")) {
            id = id.substring(0, id.length() - "_scroll".length());
        }
        // Blank is never a key, so an unknown id later reads as a missing spell.
        return SPELLS.containsKey(id) ? id : "";
    }

    public static Set<String> ids() {
        return SPELLS.keySet();
    }

    /**
     * Null for an unknown id.
     */
    public static SpellDef get(String spellId) {
        // A null or unknown id normalises to blank and so returns null.
        return SPELLS.get(normalizeId(spellId));
    }

    /**
     * True when the cultivation level's realm is at least the spell's.
     */
    public static boolean meetsRequirement(String cultivationLevel, SpellDef spell) {
        // A null spell never meets the requirement.
        return spell != null && CultivationLevels.getRealmIndex(cultivationLevel) >= CultivationLevels.getRealmIndex(spell.requiredLevel());
    }

    /**
     * Zero for an unknown id.
     */
    public static int cooldownTicks(String spellId) {
        SpellDef spell = get(spellId);
        return spell == null ? 0 : spell.cooldownTicks();
    }

    /**
     * The spells whose cast takes a charge are prepared first, charging while the caster holds them.
     */
    public static boolean requiresPreparation(String spellId) {
        // The id is normalised first, so a scroll id or a namespaced id matches too.
        return CHARGED.contains(normalizeId(spellId));
    }

    /**
     * The cooldown in seconds, e.g. "2.0s".
     */
    public static String cooldownText(String spellId) {
        // For example, 40 ticks gives "2.0s". An unknown id gives "0.0s".
        return String.format(Locale.ROOT, "%.1fs", cooldownTicks(spellId) / 20.0D);
    }

    /**
     * The level the cultivator has reached in the spell.
     */
    public static Component spellProficiencyLevel(ModAttachments.CultivationData data, String spellId) {
        // Proficiency is looked up by normalised id. A spell not yet used shows level 0.
        return Component.translatable("proficiency.immortal_cultivation_mod.level",
                data.proficiency().getOrDefault(normalizeId(spellId), 0));
    }

    /**
     * A spell's tier follows its realm: 练气 spells are huang, 筑基 xuan, 金丹 di.
     */
    public record SpellDef(String id, int qiCost, String element, String requiredLevel, int cooldownTicks) {
        public String translationKey() {
            // The translation key is the bare id, with the spell prefix added in name().
            return id;
        }

        public Component name() {
            return Component.translatable("spell.immortal_cultivation_mod." + translationKey());
        }

        public String tier() {
            // Realm index 1 is huang and 2 is xuan. Any other index, including one returned for an
            // unrecognised level, falls to di.
            return switch (CultivationLevels.getRealmIndex(requiredLevel)) {
                case 1 -> "huang";
                case 2 -> "xuan";
                default -> "di";
            };
        }
    }
}
