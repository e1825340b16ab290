/*
 * Assigns a shop price to every registered item, capped at one million. Prices come first from a
 * fixed table keyed by item id. Items not in the table are priced from the cheapest recipe that
 * produces them: the cheapest priced option of each ingredient is summed and divided by the output
 * count. Items with neither a table entry nor a priceable recipe fall back to a value taken from
 * CultivationItemRarity. The full map is built in one pass over the item registry by a Resolver
 * and cached in a volatile PriceState until the recipe manager or recipe count changes or a
 * datapack sync clears it; price still answers with fallback prices when no server is running.
 */
package com.example.immortal_cultivation_mod.system;

import com.example.immortal_cultivation_mod.item.CultivationItemRarity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * The annotation registers the static event handlers below on the NeoForge event bus, so
 * onDatapackSync runs without manual registration.
 */
@EventBusSubscriber(modid = "immortal_cultivation_mod")
public final class SystemShopPrices {
	/**
	 * Upper bound for every computed price. The saturating helpers stop at this value instead of
	 * overflowing, and fallback and recipe prices are clamped into 1..MAX_PRICE.
	 */
	private static final int MAX_PRICE = 1_000_000;
	/**
	 * Keys are full item ids such as "minecraft:stone", matching ResourceLocation.toString() as
	 * used in resolvePrice. The table is built once at class load and is immutable afterwards.
	 */
	private static final Map<String, Integer> BASE_PRICES = createBasePrices();

	/**
	 * Volatile so that a PriceState published under the lock in state() is seen fully built by
	 * threads that read it without locking. Null means no map has been built yet or it was
	 * cleared.
	 */
	private static volatile PriceState state;

	private SystemShopPrices() {
	}

	/**
	 * Returns the unit price of the stack's item; the stack count plays no part. Empty stacks cost
	 * 0. With no running server the fallback price is used, and an item missing from the cached
	 * map also gets its fallback price.
	 */
	public static int price(ItemStack stack) {
		if (stack.isEmpty()) {
			return 0;
		}
		PriceState current = state();
		if (current == null) {
			return fallbackPrice(stack.getItem());
		}
		return current.prices().getOrDefault(stack.getItem(), fallbackPrice(stack.getItem()));
	}

	/**
	 * Drops the cached price map so the next price call rebuilds it, and calls
	 * SystemShop.invalidateCatalog in the same step.
	 */
	public static void invalidate() {
		state = null;
		SystemShop.invalidateCatalog();
	}

	/**
	 * A datapack reload can change recipes and therefore derived prices, so the cache is cleared
	 * whenever NeoForge posts this event.
	 */
	@SubscribeEvent
	public static void onDatapackSync(OnDatapackSyncEvent event) {
		invalidate();
	}

	/**
	 * Returns the current price map, rebuilding it when it is missing or stale. A cached state is
	 * reused only if it was built from the same RecipeManager instance and the same recipe count.
	 * The check runs once without locking as a fast path and again inside the lock, so two threads
	 * that both see a stale state build it only once.
	 */
	private static PriceState state() {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null) {
			return null;
		}
		RecipeManager manager = server.getRecipeManager();
		// Recording the count lets a change in the number of recipes trigger a rebuild even while
		// the manager instance stays the same.
		int recipeCount = manager.getRecipes().size();
		PriceState current = state;
		if (current != null && current.manager() == manager && current.recipeCount() == recipeCount) {
			return current;
		}
		synchronized (SystemShopPrices.class) {
			// Re-read under the lock, because another thread may have finished a rebuild while
			// this one was waiting.
			current = state;
			if (current == null || current.manager() != manager || current.recipeCount() != recipeCount) {
				// One Resolver serves the whole registry pass, so prices resolved for one item,
				// including its ingredients, are memoised and reused for later items.
				Resolver resolver = new Resolver(server, manager);
				Map<Item, Integer> prices = new HashMap<>();
				for (Item item : BuiltInRegistries.ITEM) {
					prices.put(item, resolver.resolvePrice(item));
				}
				// The map is copied into an immutable one before publishing, so a reader holding
				// either an old or a new state never sees it change.
				state = new PriceState(manager, recipeCount, Map.copyOf(prices));
			}
			// Returns the field rather than the local, so a state built by another thread is
			// returned when this thread skipped the rebuild.
			return state;
		}
	}

	/**
	 * Builds the base price table. Vanilla entries go through putVanilla, which adds the minecraft
	 * namespace; mod entries are written with their full id. Every call puts into the same
	 * HashMap, so an id listed in more than one call keeps the price from the last call.
	 */
	private static Map<String, Integer> createBasePrices() {
		Map<String, Integer> values = new HashMap<>();
		// Cheapest vanilla tier: common blocks, crops, flowers, dyes and basic mob drops at 1
		// each. Later calls assign higher tiers.
		putVanilla(values, 1, "stone", "cobblestone", "deepslate", "cobbled_deepslate",
				"granite", "diorite", "andesite", "tuff", "calcite", "dripstone_block", "pointed_dripstone",
				"dirt", "grass_block", "sand", "red_sand", "gravel", "clay_ball", "mud",
				"netherrack", "soul_sand", "soul_soil", "basalt", "blackstone", "end_stone",
				"snowball", "ice", "moss_block", "moss_carpet", "vine", "glow_lichen", "lily_pad",
				"seagrass", "kelp", "bamboo", "cactus", "sugar_cane", "wheat", "wheat_seeds",
				"carrot", "potato", "poisonous_potato", "beetroot", "beetroot_seeds", "melon_slice",
				"melon_seeds", "pumpkin_seeds", "sweet_berries", "brown_mushroom", "red_mushroom",
				"apple", "egg", "feather", "ink_sac", "rotten_flesh", "flint", "string",
				"spider_eye", "bone_meal", "white_dye", "black_dye", "red_dye", "green_dye",
				"brown_dye", "blue_dye", "purple_dye", "cyan_dye", "light_gray_dye", "gray_dye",
				"pink_dye", "lime_dye", "yellow_dye", "light_blue_dye", "magenta_dye",
				"orange_dye", "allium", "azure_bluet", "blue_orchid", "cornflower", "dandelion",
				"lily_of_the_valley", "oxeye_daisy", "poppy", "red_tulip", "orange_tulip",
				"white_tulip", "pink_tulip", "torchflower", "torchflower_seeds", "pitcher_pod",
				"small_dripleaf", "big_dripleaf", "hanging_roots", "mangrove_roots",
				"dead_bush", "fern", "short_grass", "large_fern", "tall_grass");
		putVanilla(values, 2, "raw_copper", "copper_ingot", "copper_ore", "deepslate_copper_ore",
				"lapis_lazuli", "lapis_ore", "deepslate_lapis_ore", "quartz", "nether_quartz_ore",
				"bone", "leather", "rabbit", "rabbit_hide", "chicken", "cod", "salmon",
				"tropical_fish", "beef", "porkchop", "mutton", "glow_berries", "cocoa_beans",
				"crimson_fungus", "warped_fungus", "honeycomb", "prismarine_shard",
				"scute", "armadillo_scute", "goat_horn", "nautilus_shell_fragment");
		putVanilla(values, 3, "raw_iron", "iron_ingot", "iron_ore", "deepslate_iron_ore",
				"glow_ink_sac", "pufferfish", "rabbit_foot", "prismarine_crystals", "nether_wart",
				"chorus_fruit", "gunpowder", "slime_ball", "clay", "sponge", "wet_sponge", "honey_bottle");
		putVanilla(values, 4, "coal", "coal_ore", "deepslate_coal_ore", "amethyst_shard",
				"redstone_ore", "deepslate_redstone_ore", "glowstone_dust", "obsidian",
				"cobweb", "pumpkin", "chorus_flower", "sea_pickle", "turtle_egg", "sniffer_egg");
		putVanilla(values, 6, "raw_gold", "gold_ingot", "gold_ore",
				"deepslate_gold_ore", "nether_gold_ore", "ancient_debris", "netherite_scrap",
				"blaze_powder", "phantom_membrane", "magma_cream");
		putVanilla(values, 8, "emerald", "emerald_ore", "deepslate_emerald_ore",
				"crying_obsidian", "rabbit_foot", "sculk", "sculk_vein", "ochre_froglight", "verdant_froglight", "pearlescent_froglight");
		putVanilla(values, 12, "ender_pearl", "echo_shard", "disc_fragment_5",
				"dragon_breath", "trial_key", "breeze_rod", "shulker_shell");
		putVanilla(values, 16, "diamond", "diamond_ore", "deepslate_diamond_ore", "blaze_rod", "name_tag", "saddle",
				"ominous_bottle", "ominous_trial_key", "music_disc_13", "music_disc_cat",
				"music_disc_blocks", "music_disc_chirp", "music_disc_far", "music_disc_mall",
				"music_disc_mellohi", "music_disc_stal", "music_disc_strad", "music_disc_ward",
				"music_disc_11", "music_disc_wait", "music_disc_otherside", "music_disc_5",
				"music_disc_pigstep", "music_disc_relic", "music_disc_creator",
				"music_disc_creator_music_box", "music_disc_precipice");
		putVanilla(values, 20, "ghast_tear", "nautilus_shell", "heart_of_the_sea");
		putVanilla(values, 24, "iron_horse_armor", "golden_horse_armor", "wolf_armor");
		putVanilla(values, 32, "diamond_horse_armor", "creeper_head", "zombie_head",
				"skeleton_skull", "wither_skeleton_skull", "piglin_head", "player_head", "heavy_core");
		putVanilla(values, 64, "nether_star", "trident", "heart_of_the_sea");
		putVanilla(values, 128, "enchanted_golden_apple", "elytra", "totem_of_undying");
		putVanilla(values, 256, "dragon_egg");
		// Logs, wood blocks and their stripped forms all share one price of 4, whatever the
		// species.
		putVanilla(values, 4, "oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log",
				"dark_oak_log", "mangrove_log", "cherry_log", "pale_oak_log", "crimson_stem", "warped_stem",
				"oak_wood", "spruce_wood", "birch_wood", "jungle_wood", "acacia_wood",
				"dark_oak_wood", "mangrove_wood", "cherry_wood", "pale_oak_wood", "crimson_hyphae", "warped_hyphae",
				"stripped_oak_log", "stripped_spruce_log", "stripped_birch_log", "stripped_jungle_log", "stripped_acacia_log",
				"stripped_dark_oak_log", "stripped_mangrove_log", "stripped_cherry_log", "stripped_pale_oak_log",
				"stripped_crimson_stem", "stripped_warped_stem", "stripped_oak_wood", "stripped_spruce_wood",
				"stripped_birch_wood", "stripped_jungle_wood", "stripped_acacia_wood", "stripped_dark_oak_wood",
				"stripped_mangrove_wood", "stripped_cherry_wood", "stripped_pale_oak_wood", "stripped_crimson_hyphae",
				"stripped_warped_hyphae");
		putVanilla(values, 1, "oak_leaves", "spruce_leaves", "birch_leaves", "jungle_leaves",
				"acacia_leaves", "dark_oak_leaves", "mangrove_leaves", "cherry_leaves", "pale_oak_leaves",
				"azalea_leaves", "flowering_azalea_leaves");
		putVanilla(values, 2, "oak_sapling", "spruce_sapling", "birch_sapling", "jungle_sapling",
				"acacia_sapling", "dark_oak_sapling", "mangrove_propagule", "cherry_sapling",
				"pale_oak_sapling", "azalea", "flowering_azalea");
		putVanilla(values, 4, "white_wool", "orange_wool", "magenta_wool", "light_blue_wool", "yellow_wool",
				"lime_wool", "pink_wool", "gray_wool", "light_gray_wool", "cyan_wool", "purple_wool",
				"blue_wool", "brown_wool", "green_wool", "red_wool", "black_wool");
		// Because these buckets have entries here, they take these fixed prices instead of being
		// resolved from recipes.
		putVanilla(values, 10, "water_bucket", "milk_bucket", "powder_snow_bucket");
		putVanilla(values, 14, "lava_bucket");
		putVanilla(values, 16, "cod_bucket", "salmon_bucket", "pufferfish_bucket",
				"tropical_fish_bucket", "tadpole_bucket", "axolotl_bucket");

		putVanilla(values, 4, "angler_pottery_sherd", "archer_pottery_sherd", "arms_up_pottery_sherd",
				"blade_pottery_sherd", "brewer_pottery_sherd", "burn_pottery_sherd",
				"danger_pottery_sherd", "explorer_pottery_sherd", "flow_pottery_sherd",
				"friend_pottery_sherd", "guster_pottery_sherd", "heart_pottery_sherd",
				"heartbreak_pottery_sherd", "howl_pottery_sherd", "miner_pottery_sherd",
				"mourner_pottery_sherd", "plenty_pottery_sherd", "prize_pottery_sherd",
				"scrape_pottery_sherd", "sheaf_pottery_sherd", "shelter_pottery_sherd",
				"skull_pottery_sherd", "snort_pottery_sherd");

		// Mod items use their full namespaced id. A mod item not listed here is priced from its
		// recipes or, failing that, by fallbackPrice.
		values.put("immortal_cultivation_mod:spirit_stone", 10);
		values.put("immortal_cultivation_mod:medium_spirit_stone", 100);
		values.put("immortal_cultivation_mod:high_spirit_stone", 1000);
		values.put("immortal_cultivation_mod:qingling_grass", 10);
		values.put("immortal_cultivation_mod:chiyan_flower", 20);
		values.put("immortal_cultivation_mod:ninglu_zhi", 30);
		values.put("immortal_cultivation_mod:jinwen_fruit", 40);
		values.put("immortal_cultivation_mod:xuanbing_lotus", 60);
		values.put("immortal_cultivation_mod:jingtie_motherstone", 300);
		values.put("immortal_cultivation_mod:yunwen_silver_crystal", 400);
		values.put("immortal_cultivation_mod:hanpo_jade", 600);
		values.put("immortal_cultivation_mod:moxuan_iron", 800);
		values.put("immortal_cultivation_mod:qingtong_yinhuo_ding", 20000);
		values.put("immortal_cultivation_mod:chi_lin", 100);
		values.put("immortal_cultivation_mod:huo_xi_blood", 10);
		values.put("immortal_cultivation_mod:jindan_yaodan", 10000);
		values.put("immortal_cultivation_mod:chiyan_bone", 9000);
		values.put("immortal_cultivation_mod:fireball_scroll", 100);
		values.put("immortal_cultivation_mod:lingbeng_scroll", 500);
		values.put("immortal_cultivation_mod:regeneration_scroll", 300);
		values.put("immortal_cultivation_mod:beam_scroll", 100);
		values.put("immortal_cultivation_mod:earth_escape_scroll", 500);
		values.put("immortal_cultivation_mod:cleanse_scroll", 100);
		values.put("immortal_cultivation_mod:qi_gathering_scroll", 100);
		values.put("immortal_cultivation_mod:ignite_flare_scroll", 150);
		values.put("immortal_cultivation_mod:spirit_sight_scroll", 250);
		values.put("immortal_cultivation_mod:zhenshan_palm_scroll", 12800);
		values.put("immortal_cultivation_mod:light_beam_attack_scroll", 2000);
		values.put("immortal_cultivation_mod:dielang_shield_scroll", 1500);
		values.put("immortal_cultivation_mod:lingzhi_bullet_scroll", 100);
		values.put("immortal_cultivation_mod:wind_blade_scroll", 100);
		values.put("immortal_cultivation_mod:wind_step_scroll", 200);
		values.put("immortal_cultivation_mod:yufeng_jue_scroll", 1000);
		values.put("immortal_cultivation_mod:smoke_art_scroll", 300);
		values.put("immortal_cultivation_mod:huti_qi_scroll", 500);
		values.put("immortal_cultivation_mod:michen_zhang_scroll", 800);
		values.put("immortal_cultivation_mod:sliding_water_scroll", 800);
		values.put("immortal_cultivation_mod:dingshen_scroll", 1000);
		values.put("immortal_cultivation_mod:yinlei_jue_scroll", 1500);
		values.put("immortal_cultivation_mod:wulei_zhengfa_scroll", 3000);
		values.put("immortal_cultivation_mod:liuguang_jianying_scroll", 5000);
		values.put("immortal_cultivation_mod:sifang_jie_scroll", 8000);
		values.put("immortal_cultivation_mod:gushi_shield_scroll", 2000);
		values.put("immortal_cultivation_mod:kongshi_shu_scroll", 1000);
		values.put("immortal_cultivation_mod:xuying_ta_scroll", 10000);
		values.put("immortal_cultivation_mod:duanliu_kongdun_scroll", 12000);
		values.put("immortal_cultivation_mod:yihen_ci_scroll", 8000);
		values.put("immortal_cultivation_mod:jinhuo_xinliao_scroll", 15000);
		values.put("immortal_cultivation_mod:suigui_xingyun_scroll", 18000);
		values.put("immortal_cultivation_mod:shixu_chiliu_scroll", 25000);
		values.put("immortal_cultivation_mod:enlightenment_pill", 500);
		values.put("immortal_cultivation_mod:breakthrough_pill", 500);
		values.put("immortal_cultivation_mod:body_tempering_pill", 10000);
		values.put("immortal_cultivation_mod:blood_qi_pill", 1000);
		values.put("immortal_cultivation_mod:restriction_insight", 5000);
		values.put("immortal_cultivation_mod:fog_revealing_mirror", 5000);
		values.put("immortal_cultivation_mod:yinyang_compass", 7000);
		values.put("immortal_cultivation_mod:zhenpan", 5000);
		values.put("immortal_cultivation_mod:blank_formation_flag", 3000);
		values.put("immortal_cultivation_mod:duration_flag", 3000);
		values.put("immortal_cultivation_mod:amplifier_flag", 3000);
		values.put("immortal_cultivation_mod:spirit_gathering_flag", 3000);
		values.put("immortal_cultivation_mod:haste_flag", 3000);
		values.put("immortal_cultivation_mod:qi_return_flag", 3000);
		values.put("immortal_cultivation_mod:zhenshi_talisman", 1280);
		values.put("immortal_cultivation_mod:zhenhun_bell", 2000);
		values.put("immortal_cultivation_mod:yinhun_gong", 1500);
		values.put("immortal_cultivation_mod:fengyan_talisman", 1000);
		values.put("immortal_cultivation_mod:fireball_talisman", 1000);
		values.put("immortal_cultivation_mod:blood", 10);
		values.put("immortal_cultivation_mod:blood_crystal", 100);
		values.put("immortal_cultivation_mod:nuomi", 5);
		values.put("immortal_cultivation_mod:nuomi_seed", 5);
		values.put("immortal_cultivation_mod:nuomi_zhou", 20);
		values.put("immortal_cultivation_mod:modou_line", 150);
		values.put("immortal_cultivation_mod:taomu_sword", 500);
		values.put("immortal_cultivation_mod:red_string", 10);
		values.put("immortal_cultivation_mod:copper_coin", 1);
		values.put("immortal_cultivation_mod:bigu_pill", 40);
		values.put("immortal_cultivation_mod:low_qi_recovery_pill", 80);
		values.put("immortal_cultivation_mod:middle_qi_recovery_pill", 600);
		values.put("immortal_cultivation_mod:high_qi_recovery_pill", 1600);
		values.put("immortal_cultivation_mod:low_yangjian_stone", 80);
		values.put("immortal_cultivation_mod:middle_yangjian_stone", 800);
		values.put("immortal_cultivation_mod:high_yangjian_stone", 5000);
		values.put("immortal_cultivation_mod:low_sword_grindstone", 80);
		values.put("immortal_cultivation_mod:middle_sword_grindstone", 800);
		values.put("immortal_cultivation_mod:high_sword_grindstone", 5000);
		values.put("immortal_cultivation_mod:low_saber_grindstone", 80);
		values.put("immortal_cultivation_mod:middle_saber_grindstone", 800);
		values.put("immortal_cultivation_mod:high_saber_grindstone", 5000);
		values.put("immortal_cultivation_mod:family_token", 5000);
		values.put("immortal_cultivation_mod:royal_token", 8000);
		values.put("immortal_cultivation_mod:protective_jade_pendant", 25000);
		values.put("immortal_cultivation_mod:lethal_poison", 50);
		values.put("immortal_cultivation_mod:wanted_order", 10);
		values.put("immortal_cultivation_mod:disguise_mask", 2000);
		values.put("immortal_cultivation_mod:corpse_refining_secret", 600000);
		values.put("immortal_cultivation_mod:copper_coin_sword", 100);
		values.put("immortal_cultivation_mod:coffin", 5000);
		values.put("immortal_cultivation_mod:flag", 1000);
		values.put("immortal_cultivation_mod:xiujian", 2500);
		values.put("immortal_cultivation_mod:blindfold", 250);
		values.put("immortal_cultivation_mod:blindfold2", 500);
		values.put("immortal_cultivation_mod:straw_hat", 100);
		values.put("immortal_cultivation_mod:jade_pendant", 50000);
		values.put("immortal_cultivation_mod:daofu_chestplate", 500);
		values.put("immortal_cultivation_mod:flying_sword", 5000);
		values.put("immortal_cultivation_mod:feijian_yujian", 8000);
		values.put("immortal_cultivation_mod:dao_yujian", 8000);
		values.put("immortal_cultivation_mod:jingtie_spear_yujian", 8000);
		values.put("immortal_cultivation_mod:heavy_iron_bracer_yujian", 8000);
		values.put("immortal_cultivation_mod:throwing_knife_yujian", 8000);
		values.put("immortal_cultivation_mod:flying_needle_yujian", 8000);
		values.put("immortal_cultivation_mod:zhenpan_yujian", 8000);
		values.put("immortal_cultivation_mod:blank_formation_flag_yujian", 8000);
		values.put("immortal_cultivation_mod:duration_flag_yujian", 8000);
		values.put("immortal_cultivation_mod:amplifier_flag_yujian", 8000);
		values.put("immortal_cultivation_mod:spirit_gathering_flag_yujian", 8000);
		values.put("immortal_cultivation_mod:haste_flag_yujian", 8000);
		values.put("immortal_cultivation_mod:qi_return_flag_yujian", 8000);
		values.put("immortal_cultivation_mod:dao", 5000);
		values.put("immortal_cultivation_mod:jingtie_spear", 8000);
		values.put("immortal_cultivation_mod:throwing_knife", 3000);
		values.put("immortal_cultivation_mod:flying_needle", 2000);
		values.put("immortal_cultivation_mod:tiegu_shan", 5000);
		values.put("immortal_cultivation_mod:fuchen", 3000);
		values.put("immortal_cultivation_mod:whip", 3000);
		values.put("immortal_cultivation_mod:heavy_iron_bracer", 5000);
		values.put("immortal_cultivation_mod:sword_mold", 4000);
		values.put("immortal_cultivation_mod:saber_mold", 4000);
		values.put("immortal_cultivation_mod:spear_mold", 4000);
		values.put("immortal_cultivation_mod:weapon_mold", 4000);
		values.put("immortal_cultivation_mod:basic_breathing_method", 100);
		values.put("immortal_cultivation_mod:clear_heart_method", 100);
		values.put("immortal_cultivation_mod:blood_demon_jindan_method", 12800);
		values.put("immortal_cultivation_mod:blood_demon_yuanying_method", 325000);
		values.put("immortal_cultivation_mod:blood_demon_huashen_method", 500000);
		values.put("immortal_cultivation_mod:reincarnation_true_art_method", 750000);
		values.put("immortal_cultivation_mod:tuntian_demon_art_method", 750000);
		values.put("immortal_cultivation_mod:pokong_jue_method", 22800);
		values.put("immortal_cultivation_mod:changqing_jue_method", 12800);
		values.put("immortal_cultivation_mod:fentian_life_renewal_method", 32800);
		values.put("immortal_cultivation_mod:hanti_bingqin_method", 25000);
		values.put("immortal_cultivation_mod:cuigu_lianshen_method", 48000);
		values.put("immortal_cultivation_mod:lingjiao_scale", 500);
		values.put("immortal_cultivation_mod:shihunfan", 10000);
		values.put("immortal_cultivation_mod:yuanhun_bottle", 1000);
		values.put("immortal_cultivation_mod:white_wool_strip", 1);
		values.put("immortal_cultivation_mod:orange_wool_strip", 1);
		values.put("immortal_cultivation_mod:magenta_wool_strip", 1);
		values.put("immortal_cultivation_mod:light_blue_wool_strip", 1);
		values.put("immortal_cultivation_mod:yellow_wool_strip", 1);
		values.put("immortal_cultivation_mod:lime_wool_strip", 1);
		values.put("immortal_cultivation_mod:pink_wool_strip", 1);
		values.put("immortal_cultivation_mod:gray_wool_strip", 1);
		values.put("immortal_cultivation_mod:light_gray_wool_strip", 1);
		values.put("immortal_cultivation_mod:cyan_wool_strip", 1);
		values.put("immortal_cultivation_mod:purple_wool_strip", 1);
		values.put("immortal_cultivation_mod:blue_wool_strip", 1);
		values.put("immortal_cultivation_mod:brown_wool_strip", 1);
		values.put("immortal_cultivation_mod:green_wool_strip", 1);
		values.put("immortal_cultivation_mod:red_wool_strip", 1);
		values.put("immortal_cultivation_mod:black_wool_strip", 1);
		values.put("immortal_cultivation_mod:neijia_chestplate", 500);
		values.put("immortal_cultivation_mod:zhongyi", 500);
		values.put("immortal_cultivation_mod:spirit_vein_center", 10000);
		values.put("immortal_cultivation_mod:flowing_spirit_crystal", 6000);
		values.put("immortal_cultivation_mod:lingmu_flagpole", 200);
		values.put("immortal_cultivation_mod:patterned_cloth", 500);
		values.put("immortal_cultivation_mod:ritual_dagger", 3000);
		values.put("immortal_cultivation_mod:spirit_guiding_thread", 500);
		values.put("immortal_cultivation_mod:spirit_map", 1000);
		values.put("immortal_cultivation_mod:spirit_silkworm_silk", 400);
		values.put("immortal_cultivation_mod:spirit_storage_crystal", 4000);
		values.put("immortal_cultivation_mod:zhenwen_jade", 500);
		values.put("immortal_cultivation_mod:dunwu_stele", 500000);
		values.put("immortal_cultivation_mod:lingmu", 300);
		values.put("immortal_cultivation_mod:lingmu_leaves", 10);
		values.put("immortal_cultivation_mod:lingmu_log", 100);
		values.put("immortal_cultivation_mod:restriction_table", 100);
		values.put("immortal_cultivation_mod:spirit_ore", 50);
		values.put("immortal_cultivation_mod:yuanying_yaodan", 300000);
		values.put("immortal_cultivation_mod:yanjiao_horn", 100000);
		values.put("immortal_cultivation_mod:yaoyuan_fist_bone", 300000);
		values.put("immortal_cultivation_mod:yaoyuan_bone", 20000);
		values.put("immortal_cultivation_mod:xuesha_hide", 40000);
		// Returns an immutable copy so the shared table cannot be modified after class
		// initialisation.
		return Map.copyOf(values);
	}

	/**
	 * Adds each path under the minecraft namespace with the same price. For example, the path
	 * "diamond" with price 16 becomes the key "minecraft:diamond" mapped to 16.
	 */
	private static void putVanilla(Map<String, Integer> values, int price, String... paths) {
		for (String path : paths) {
			values.put("minecraft:" + path, price);
		}
	}

	/**
	 * Price for items with no base price and no priceable recipe. It starts from
	 * CultivationItemRarity.giftValue of the item's default stack, raised to at least 1. Vanilla
	 * items are then halved but kept at least 1, and the result is clamped to 1..MAX_PRICE.
	 * Example: a gift value of 7 gives 7 for a mod item and 7 / 2 = 3 for a vanilla item, and a
	 * gift value of 0 gives 1 either way.
	 */
	private static int fallbackPrice(Item item) {
		// Air has no price, matching the rule for empty stacks in price.
		if (item == Items.AIR) {
			return 0;
		}
		ItemStack stack = item.getDefaultInstance();
		int value = Math.max(1, CultivationItemRarity.giftValue(stack));
		ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
		if (id != null && "minecraft".equals(id.getNamespace())) {
			value = Math.max(1, value / 2);
		}
		return Mth.clamp(value, 1, MAX_PRICE);
	}

	/**
	 * Saturating addition for price totals. If either side already reaches MAX_PRICE the result is
	 * MAX_PRICE; otherwise the sum is capped there, so 700000 + 400000 gives 1000000.
	 */
	private static long safeAdd(long left, long right) {
		if (left >= MAX_PRICE || right >= MAX_PRICE) {
			return MAX_PRICE;
		}
		return Math.min(MAX_PRICE, left + right);
	}

	/**
	 * Saturating multiplication of a unit price by an item count. Non-positive inputs give 0, so
	 * callers can treat 0 as unpriced. Comparing against MAX_PRICE / count avoids computing an
	 * overflowing product. With count 4 the limit is 250000, so a value of 300000 returns
	 * MAX_PRICE while 250000 returns exactly 1000000.
	 */
	private static long safeMultiply(long value, int count) {
		if (value <= 0 || count <= 0) {
			return 0L;
		}
		if (value > MAX_PRICE / count) {
			return MAX_PRICE;
		}
		return value * count;
	}

	/**
	 * Spreads a total cost over the output count, rounding up so the per-item price never drops a
	 * fraction. For example, a total of 6 over 4 outputs is (6 + 3) / 4 = 2. Non-positive inputs
	 * give 0, and any positive result is clamped into 1..MAX_PRICE.
	 */
	private static int ceilDivide(long value, int divisor) {
		if (value <= 0 || divisor <= 0) {
			return 0;
		}
		return Mth.clamp((int) Math.min(MAX_PRICE, (value + divisor - 1L) / divisor), 1, MAX_PRICE);
	}

	/**
	 * Immutable snapshot of computed prices, stored with the manager instance and recipe count it
	 * came from so state() can tell when it is stale.
	 */
	private record PriceState(RecipeManager manager, int recipeCount, Map<Item, Integer> prices) {
	}

	/**
	 * Computes prices for one rebuild. It indexes recipes by output item, then resolves each item
	 * recursively through its ingredients. Finished results are memoised in resolved, and items
	 * currently being priced are tracked in resolving to break recipe cycles. Its maps are plain
	 * HashMaps, and state() creates and uses it only inside the lock.
	 */
	private static final class Resolver {
		private final MinecraftServer server;
		/**
		 * Every recipe that yields a given item, so that resolvePrice can compare all the ways of
		 * producing it.
		 */
		private final Map<Item, List<Recipe<?>>> recipesByOutput = new HashMap<>();
		/**
		 * Memo of finished prices, shared across all items of one rebuild.
		 */
		private final Map<Item, Integer> resolved = new HashMap<>();
		/**
		 * Items whose price is still being computed further up the recursion; meeting one of them
		 * again means a recipe cycle.
		 */
		private final Set<Item> resolving = new HashSet<>();

		private Resolver(MinecraftServer server, RecipeManager manager) {
			this.server = server;
			for (RecipeHolder<?> holder : manager.getRecipes()) {
				Recipe<?> recipe = holder.value();
				ItemStack output;
				// Recipes whose result lookup throws are skipped, as are those with an empty
				// result, so only recipes with a real output are indexed.
				try {
					output = recipe.getResultItem(server.registryAccess());
				} catch (RuntimeException exception) {
					continue;
				}
				if (!output.isEmpty() && output.getCount() > 0) {
					recipesByOutput.computeIfAbsent(output.getItem(), ignored -> new ArrayList<>()).add(recipe);
				}
			}
		}

		/**
		 * Resolves an item's unit price in a fixed order: memoised result, then the base table,
		 * then the cheapest positive recipe price, then fallbackPrice. A base price wins even when
		 * a cheaper recipe exists.
		 */
		private int resolvePrice(Item item) {
			if (item == Items.AIR) {
				return 0;
			}
			Integer cached = resolved.get(item);
			if (cached != null) {
				return cached;
			}
			ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
			Integer base = id == null ? null : BASE_PRICES.get(id.toString());
			if (base != null) {
				int value = Mth.clamp(base, 0, MAX_PRICE);
				resolved.put(item, value);
				return value;
			}
			// Recipe cycle: the item is already being priced further up the chain
			if (!resolving.add(item)) {
				// Returning 0 makes recipePrice skip this option, so a cycle cannot feed an item's
				// own price back into itself.
				return 0;
			}
			// Integer.MAX_VALUE marks that no recipe has yet produced a usable price; recipes
			// returning 0 never replace it.
			int best = Integer.MAX_VALUE;
			for (Recipe<?> recipe : recipesByOutput.getOrDefault(item, List.of())) {
				int value = recipePrice(recipe);
				if (value > 0 && value < best) {
					best = value;
				}
			}
			// The item is no longer in progress once all its recipes have been compared, so it
			// leaves the cycle set before its result is stored.
			resolving.remove(item);
			// Example: recipes pricing at 12 and 9 give 9. If every recipe returned 0, or the item
			// has no recipes, the fallback price is used.
			int result = best == Integer.MAX_VALUE ? fallbackPrice(item) : Mth.clamp(best, 1, MAX_PRICE);
			resolved.put(item, result);
			return result;
		}

		/**
		 * Prices one recipe per unit of output, or returns 0 when it cannot be priced. For each
		 * non-empty ingredient it takes the cheapest option whose own resolved price is positive,
		 * multiplied by that option's stack count. It adds these with safeAdd and divides the
		 * total by the result count, rounding up. Example: ingredients whose cheapest options cost
		 * 4 and 2, with a result count of 4, give ceil(6 / 4) = 2.
		 */
		private int recipePrice(Recipe<?> recipe) {
			ItemStack output;
			List<Ingredient> ingredients;
			// A recipe that throws while its result or ingredients are read is treated as
			// unpriceable, so the whole rebuild does not fail.
			try {
				output = recipe.getResultItem(server.registryAccess());
				ingredients = recipe.getIngredients();
			} catch (RuntimeException exception) {
				return 0;
			}
			if (output.isEmpty() || output.getCount() <= 0 || ingredients.isEmpty()) {
				return 0;
			}
			long total = 0L;
			int usedIngredients = 0;
			for (Ingredient ingredient : ingredients) {
				// Null or empty ingredients, such as blank slots, add nothing and are not counted
				// as used.
				if (ingredient == null || ingredient.isEmpty()) {
					continue;
				}
				long cheapest = Long.MAX_VALUE;
				for (ItemStack option : ingredient.getItems()) {
					if (option.isEmpty()) {
						continue;
					}
					// Recursive step: pricing an option may first resolve that option's own
					// recipes, and the shared memo keeps a repeated ingredient from being priced
					// twice.
					int optionPrice = resolvePrice(option.getItem());
					if (optionPrice <= 0) {
						continue;
					}
					// A count below 1 is treated as 1, so an option always costs at least its unit
					// price.
					long candidate = safeMultiply(optionPrice, Math.max(1, option.getCount()));
					if (candidate > 0 && candidate < cheapest) {
						cheapest = candidate;
					}
				}
				// An ingredient with no priceable option makes the whole recipe unpriceable,
				// rather than letting that ingredient count as free.
				if (cheapest == Long.MAX_VALUE) {
					return 0;
				}
				total = safeAdd(total, cheapest);
				usedIngredients++;
			}
			// A recipe made only of empty ingredients has no cost basis and is rejected.
			if (usedIngredients == 0 || total <= 0) {
				return 0;
			}
			return ceilDivide(total, output.getCount());
		}
	}
}
