/*
 * Builds the player-facing description text for spells and cultivation methods. When ClientData's
 * poem flag is on, a poem key is used if I18n reports it exists in the current language; otherwise
 * a generic poem template is filled with the technique name, plus the element for spells. With the
 * flag off, spells use their description key and methods use the effect key chosen by
 * methodEffectKey. element formats element strings for both this class and
 * TechniqueDescriptionScreen.
 */
package com.example.immortal_cultivation_mod.screen;

import com.example.immortal_cultivation_mod.attachment.CultivationMethods;
import com.example.immortal_cultivation_mod.client.ClientData;
import com.example.immortal_cultivation_mod.spell.ModSpells;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * Maps canonical technique IDs to player-facing language keys.
 */
public final class TechniqueDescriptions {
    private static final String SCREEN_PREFIX = "screen.immortal_cultivation_mod.description.";

    private TechniqueDescriptions() {
    }

    /**
     * The base key is built from translationKey, e.g.
     * spell.immortal_cultivation_mod.<translationKey>.description, and the poem variant appends
     * .poem.
     */
    public static Component spell(ModSpells.SpellDef spell) {
        String baseKey = "spell.immortal_cultivation_mod." + spell.translationKey() + ".description";
        if (!ClientData.chinesePoemDescriptions()) {
            return Component.translatable(baseKey);
        }
        String poemKey = baseKey + ".poem";
        if (I18n.exists(poemKey)) {
            return Component.translatable(poemKey);
        }
        // The fallback template receives the spell name and its formatted element as arguments.
        return Component.translatable(SCREEN_PREFIX + "spell_poem_fallback",
                spell.name(), element(spell.element()));
    }

    /**
     * An unknown id returns the unknown-method text before the poem flag is even checked. The poem
     * key is built from the method id, not from a translation key.
     */
    public static Component method(String methodId) {
        CultivationMethods.MethodDef method = CultivationMethods.get(methodId);
        if (method == null) {
            return Component.translatable("screen.immortal_cultivation_mod.unknown_method");
        }
        if (ClientData.chinesePoemDescriptions()) {
            String poemKey = "method_poem.immortal_cultivation_mod." + method.id();
            if (I18n.exists(poemKey)) {
                return Component.translatable(poemKey);
            }
            return Component.translatable(SCREEN_PREFIX + "method_poem_fallback",
                    Component.translatable(method.nameKey()));
        }
        return Component.translatable(methodEffectKey(methodId));
    }

    /**
     * Null, blank, "any" and "none" all map to the translated none text. Any other element is
     * shown literally, without translation.
     */
    public static Component element(String element) {
        if (element == null || element.isBlank() || "any".equals(element) || "none".equals(element)) {
            return Component.translatable(SCREEN_PREFIX + "none");
        }
        return Component.literal(element);
    }

    /**
     * Checks run in a fixed order and the first match wins, so a blood-demon method gets that text
     * even if it also matches a named art. An unknown id and a method with no matching flag both
     * get the none key.
     */
    public static String methodEffectKey(String methodId) {
        CultivationMethods.MethodDef method = CultivationMethods.get(methodId);
        if (method == null) {
            return "method_special.immortal_cultivation_mod.none";
        }
        if (method.bloodDemon()) {
            return "method_special.immortal_cultivation_mod.blood_demon";
        }
        if (CultivationMethods.isReincarnationTrueArt(methodId)) {
            return "method_special.immortal_cultivation_mod.reincarnation_true_art";
        }
        if (CultivationMethods.isTuntianDemonArt(methodId)) {
            return "method_special.immortal_cultivation_mod.tuntian_demon_art";
        }
        if (CultivationMethods.isPokongJue(methodId)) {
            return "method_special.immortal_cultivation_mod.pokong_jue";
        }
        if (CultivationMethods.isChangqingJue(methodId)) {
            return "method_special.immortal_cultivation_mod.changqing_jue";
        }
        if (CultivationMethods.isFentianLifeRenewal(methodId)) {
            return "method_special.immortal_cultivation_mod.fentian_life_renewal";
        }
        if (CultivationMethods.isHantiBingqin(methodId)) {
            return "method_special.immortal_cultivation_mod.hanti_bingqin";
        }
        if (CultivationMethods.isCuiguLianshenJue(methodId)) {
            return "method_special.immortal_cultivation_mod.cuigu_lianshen_jue";
        }
        if (CultivationMethods.isJiuyouLianshiJue(methodId)) {
            return "method_special.immortal_cultivation_mod.jiuyou_lianshi_jue";
        }
        return "method_special.immortal_cultivation_mod.none";
    }
}
