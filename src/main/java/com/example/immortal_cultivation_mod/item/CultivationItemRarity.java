/*
 * Assigns every item a display tier and a numeric gift value. A fixed table from registry id to
 * number is built once at class load and then frozen. Both of and giftValue consult this table
 * first. Items not in the table fall back on rules: forged weapons from this mod are raised to at
 * least rare, unlisted mod items count as common, and other items derive from their vanilla
 * rarity. The Tier gift values 2, 10, 50 and 500 also act as the thresholds that sort table
 * numbers into tiers. tooltip combines the tier name with the gift value.
 */
package com.example.immortal_cultivation_mod.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class CultivationItemRarity {
    /**
     * Built during class initialization and unmodifiable afterwards.
     */
    private static final Map<String, Integer> ITEM_RARITY_NUMBERS = createItemRarityNumbers();

    private CultivationItemRarity() {
    }

    /**
     * True only for items registered under the immortal_cultivation_mod namespace.
     */
    public static boolean isModItem(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null && "immortal_cultivation_mod".equals(id.getNamespace());
    }

    /**
     * The forged check comes first, so a forged mod weapon shows RARE even when its table number
     * would give another tier.
     */
    public static Tier of(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id != null && "immortal_cultivation_mod".equals(id.getNamespace()) && ForgingSystem.isForgedWeapon(stack)) {
            return Tier.RARE;
        }
        // The table also covers vanilla ids. For example, minecraft:diamond is listed as 1 and
        // becomes COMMON.
        Integer listedRarity = id == null ? null : ITEM_RARITY_NUMBERS.get(id.toString());
        if (listedRarity != null) {
            return tierForNumber(listedRarity);
        }
        // An unlisted mod item is COMMON no matter what vanilla rarity it declares.
        if (id != null && "immortal_cultivation_mod".equals(id.getNamespace())) {
            return Tier.COMMON;
        }
        return switch (stack.getRarity()) {
            case COMMON -> Tier.COMMON;
            case UNCOMMON -> Tier.UNCOMMON;
            case RARE -> Tier.RARE;
            case EPIC -> Tier.EPIC;
        };
    }

    /**
     * Unlike of, the forged adjustment here applies only to listed items and is not limited to
     * this mod's namespace. For example, a forged listed item at 2 gives max(50, 2) = 50, and one
     * listed at 150 keeps 150.
     */
    public static int giftValue(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        Integer listedRarity = id == null ? null : ITEM_RARITY_NUMBERS.get(id.toString());
        if (listedRarity != null) {
            return ForgingSystem.isForgedWeapon(stack)
                    ? Math.max(Tier.RARE.giftValue(), listedRarity)
                    : listedRarity;
        }
        // Base value for unlisted items, taken from their vanilla rarity.
        int value = switch (stack.getRarity()) {
            case COMMON -> 2;
            case UNCOMMON -> 7;
            case RARE -> 22;
            case EPIC -> 70;
        };
        // Food is capped at 3 before the bonuses below, so enchanted food can still end above 3.
        if (stack.has(DataComponents.FOOD)) {
            value = Math.min(value, 3);
        }
        // Durability bonus is max durability divided by 100, capped at 30. For example, a common
        // tool with 250 durability gives 2 + 2 = 4.
        if (stack.isDamageableItem()) {
            value += Math.min(30, stack.getMaxDamage() / 100);
        }
        if (stack.isEnchanted()) {
            // The enchantment bonus is half the current value, with a minimum of 1. Continuing the
            // example, 4 becomes 6, and a value of 2 becomes 3.
            value += Math.max(1, value / 2);
        }
        return value;
    }

    /**
     * Tier and number come from of and giftValue separately, so an unlisted forged mod weapon
     * shows RARE next to a value computed from its vanilla rarity.
     */
    public static Component tooltip(ItemStack stack) {
        Tier tier = of(stack);
        Component tierName = Component
                .translatable("rarity.immortal_cultivation_mod." + tier.key())
                .withStyle(tier.color());
        return Component.translatable("tooltip.immortal_cultivation_mod.rarity", tierName, giftValue(stack))
                .withStyle(ChatFormatting.DARK_GRAY);
    }

    /**
     * Returns the frozen table itself; callers cannot modify it.
     */
    public static Map<String, Integer> listedNumbers() {
        return ITEM_RARITY_NUMBERS;
    }

    /**
     * Thresholds are inclusive: 0 to 9 is COMMON, 10 to 49 is UNCOMMON, 50 to 499 is RARE, and 500
     * and above is EPIC.
     */
    private static Tier tierForNumber(int rarity) {
        if (rarity >= Tier.EPIC.giftValue()) {
            return Tier.EPIC;
        }
        if (rarity >= Tier.RARE.giftValue()) {
            return Tier.RARE;
        }
        if (rarity >= Tier.UNCOMMON.giftValue()) {
            return Tier.UNCOMMON;
        }
        return Tier.COMMON;
    }

    /**
     * Entries from putMod get the mod prefix added, while put takes full ids. A later call for the
     * same id overwrites an earlier one.
     */
    private static Map<String, Integer> createItemRarityNumbers() {
        Map<String, Integer> values = new HashMap<>();
        putMod(values, 0, "debug_stat_editor", "zhenshi_seal_helmet", "heavy_iron_bracer_chestplate_debug", "yaoyuan_fist_bone_chestplate_debug",
                "zhuji_cultivator_spawn_egg", "jindan_cultivator_spawn_egg", "fanren_npc_spawn_egg",
                "crimson_scale_flame_lizard_spawn_egg", "crimson_sky_flame_flood_dragon_spawn_egg",
                "blood_ape_demon_general_spawn_egg", "azure_spirit_silkworm_spawn_egg");
        putMod(values, 2, "blood", "nuomi", "nuomi_seed", "red_string", "copper_coin",
                "white_wool_strip", "orange_wool_strip", "magenta_wool_strip", "light_blue_wool_strip",
                "yellow_wool_strip", "lime_wool_strip", "pink_wool_strip", "gray_wool_strip",
                "light_gray_wool_strip", "cyan_wool_strip", "purple_wool_strip", "blue_wool_strip",
                "brown_wool_strip", "green_wool_strip", "red_wool_strip", "black_wool_strip",
                "nuomi_plant", "qingling_grass", "cloth_sheath", "xiujian", "wanted_order");
        putMod(values, 5, "nuomi_zhou", "bigu_pill", "low_qi_recovery_pill", "low_yangjian_stone",
                "low_sword_grindstone", "low_saber_grindstone", "lethal_poison", "chiyan_flower",
                "ninglu_zhi", "ziyun_vine", "jinwen_fruit", "blindfold", "blindfold2", "straw_hat", "flag");
        putMod(values, 10, "xuanbing_lotus", "shihun_grass", "huanxia_si", "modou_line",
                "taomu_sword", "copper_coin_sword", "fengyan_talisman", "fireball_talisman",
                "cu_tie_xiaoding", "qingtong_yinhuo_ding", "sword_mold", "saber_mold", "spear_mold",
                "weapon_mold", "daofu_chestplate", "enlightenment_pill");
        putMod(values, 20, "fireball_scroll", "beam_scroll", "cleanse_scroll", "qi_gathering_scroll",
                "spirit_sight_scroll", "lingzhi_bullet_scroll", "wind_blade_scroll", "wind_step_scroll",
                "smoke_art_scroll", "ignite_flare_scroll", "basic_breathing_method", "body_tempering_pill",
                "blood_qi_pill", "blood_crystal", "zhenhun_bell", "yinhun_gong");
        putMod(values, 35, "lingbeng_scroll", "earth_escape_scroll", "yufeng_jue_scroll", "yinlei_jue_scroll",
                "huti_qi_scroll", "michen_zhang_scroll", "sliding_water_scroll", "regeneration_scroll",
                "light_beam_attack_scroll", "kongshi_shu_scroll", "clear_heart_method", "middle_qi_recovery_pill",
                "middle_yangjian_stone", "middle_sword_grindstone", "middle_saber_grindstone", "qi_pouch",
                "breakthrough_pill", "zhenshi_talisman");
        putMod(values, 50, "jingtie_motherstone", "yunwen_silver_crystal", "lingjiao_scale", "bisui_stone",
                "hanpo_jade", "moxuan_iron", "liujin_sand", "chitong_sui", "flying_sword", "dao",
                "jingtie_spear", "tiegu_shan", "whip", "flying_needle", "heavy_iron_bracer_yujian",
                "small_level_up", "jiuye_xianlan", "family_token", "disguise_mask", "star_dust_stone", "sword_case");
        putMod(values, 75, "dielang_shield_scroll", "zhenshan_palm_scroll", "dingshen_scroll", "wulei_zhengfa_scroll",
                "sifang_jie_scroll", "gushi_shield_scroll", "xuying_ta_scroll", "duanliu_kongdun_scroll",
                "yihen_ci_scroll", "jinhuo_xinliao_scroll", "suigui_xingyun_scroll", "shixu_chiliu_scroll",
                "liuguang_jianying_scroll", "yinyang_compass", "coffin", "fugu_tai",
                "high_qi_recovery_pill", "high_yangjian_stone", "high_sword_grindstone", "high_saber_grindstone", "big_level_up", "royal_token");
        putMod(values, 100, "blood_demon_jindan_method", "corpse_refining_secret", "qiannian_lingmu_heart");
        putMod(values, 150, "pokong_jue_method", "changqing_jue_method", "fentian_life_renewal_method", "blood_demon_yuanying_method",
                "feijian_yujian", "dao_yujian", "jingtie_spear_yujian", "flying_needle_yujian", "protective_jade_pendant", "fog_revealing_mirror");
        putMod(values, 250, "cuigu_lianshen_method", "hanti_bingqin_method");
        putMod(values, 350, "blood_demon_huashen_method");
        putMod(values, 500, "reincarnation_true_art_method", "tuntian_demon_art_method", "jade_pendant");

        // These numbers replace the rarity-based calculation for the listed vanilla items,
        // including durability and enchantment bonuses.
        put(values, 0, "minecraft:dirt", "minecraft:cobblestone", "minecraft:rotten_flesh", "minecraft:poisonous_potato", "minecraft:stick");
        put(values, 1, "minecraft:diamond");
        put(values, 3, "minecraft:golden_apple");
        put(values, 5, "minecraft:netherite_ingot");
        put(values, 8, "minecraft:enchanted_golden_apple");
        put(values, 10, "minecraft:nether_star");
        // The spirit stone entries use full ids with the mod namespace, so they go through put
        // rather than putMod.
        put(values, 10, "immortal_cultivation_mod:spirit_stone", "immortal_cultivation_mod:low_grade_spirit_stone", "immortal_cultivation_mod:low_spirit_stone", "immortal_cultivation_mod:lower_grade_spirit_stone");
        put(values, 100, "immortal_cultivation_mod:middle_grade_spirit_stone", "immortal_cultivation_mod:medium_grade_spirit_stone", "immortal_cultivation_mod:mid_grade_spirit_stone", "immortal_cultivation_mod:middle_spirit_stone", "immortal_cultivation_mod:medium_spirit_stone");
        put(values, 1000, "immortal_cultivation_mod:high_grade_spirit_stone", "immortal_cultivation_mod:high_spirit_stone", "immortal_cultivation_mod:upper_grade_spirit_stone", "immortal_cultivation_mod:upper_spirit_stone");
        // Map.copyOf freezes the table, so later changes to values do not reach it.
        return Map.copyOf(values);
    }

    private static void putMod(Map<String, Integer> values, int rarity, String... paths) {
        for (String path : paths) {
            values.put("immortal_cultivation_mod:" + path, rarity);
        }
    }

    private static void put(Map<String, Integer> values, int rarity, String... ids) {
        for (String id : ids) {
            values.put(id, rarity);
        }
    }

    /**
     * Each giftValue is both the lower bound used by tierForNumber and, for RARE, the minimum gift
     * value of a forged weapon.
     */
    public enum Tier {
        COMMON("common", 2, ChatFormatting.GRAY),
        UNCOMMON("uncommon", 10, ChatFormatting.YELLOW),
        RARE("rare", 50, ChatFormatting.AQUA),
        EPIC("epic", 500, ChatFormatting.LIGHT_PURPLE);

        private final String key;
        private final int giftValue;
        private final ChatFormatting color;

        Tier(String key, int giftValue, ChatFormatting color) {
            this.key = key;
            this.giftValue = giftValue;
            this.color = color;
        }

        public String key() {
            return key;
        }

        public int giftValue() {
            return giftValue;
        }

        public ChatFormatting color() {
            return color;
        }
    }
}
