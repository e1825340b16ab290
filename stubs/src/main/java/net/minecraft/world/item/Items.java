// Stand-in for Minecraft's Items: a small sample of vanilla items, enough for the mod's callers and the stand-in recipes.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STONE = register("stone", new BlockItem(new Block(), new Item.Properties()));
    public static final Item IRON_BLOCK = register("iron_block", new BlockItem(new Block(), new Item.Properties()));
    public static final Item DRAGON_EGG = register("dragon_egg",
            new BlockItem(new Block(), new Item.Properties().rarity(Rarity.EPIC)));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item APPLE = register("apple", new Item(new Item.Properties().food(new FoodProperties(4, 2.4F))));
    /**
     * Eating gives no effects here; the game's enchanted golden apple grants regeneration and
     * absorption among others.
     */
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple",
            new Item(new Item.Properties().rarity(Rarity.EPIC).food(new FoodProperties(4, 9.6F))));
    public static final Item ENDER_PEARL = register("ender_pearl", new EnderpearlItem(new Item.Properties().stacksTo(16)));
    /**
     * A plain item here; the game's chorus fruit is food that teleports.
     */
    public static final Item CHORUS_FRUIT = register("chorus_fruit", new Item(new Item.Properties()));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3.0F, -2.4F))));
    public static final Item ELYTRA = register("elytra",
            new Item(new Item.Properties().durability(432).rarity(Rarity.EPIC)));

    private Items() {
    }

    private static Item register(String path, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(path), item);
    }
}
