package com.example.immortal_cultivation_mod.item;

import java.util.Map;
import java.util.Random;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

/**
 * Forged weapons: the recipes the forging yujian teach, and the purity that raises a forged
 * weapon's damage.
 */
public final class ForgingSystem {
    /**
     * A forged weapon carries this compound in CUSTOM_DATA, with the string "recipe" naming what it was forged
     * from (for example "dao"), and a forging material its int "purity", from 1 to 100.
     */
    private static final String FORGING = "immortal_cultivation_mod.forging";

    /**
     * What each forging yujian teaches, by the name of the weapon it forges.
     */
    private static final Map<String, ForgingRecipe> RECIPES = Map.of(
            "dao", new ForgingRecipe(Map.of(Items.IRON_INGOT, 3), 2, 1200));

    private ForgingSystem() {
    }

    /**
     * The recipe a forging yujian teaches: a yujian is named after its weapon, as dao_yujian. Null for any other
     * stack.
     */
    public static ForgingRecipe recipe(ItemStack stack) {
        if (!(stack.getItem() instanceof ForgingYujianItem)) {
            return null;
        }
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        // Strips the _yujian suffix, so dao_yujian gives dao. A name with no recipe gives null.
        return RECIPES.get(path.substring(0, path.length() - "_yujian".length()));
    }

    /**
     * The items a forging needs with their counts, how many spirit stones of any grade it takes besides, and the
     * heat it is held at.
     */
    public record ForgingRecipe(Map<Item, Integer> required, int spiritStoneCount, int averageTemp) {
    }

    public static boolean isForgedWeapon(ItemStack stack) {
        // Works on a copy of the tag, so reading here never changes the stack.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Missing keys read as an empty compound and an empty string, so a stack without forging
        // data is not forged.
        return !tag.getCompound(FORGING).getString("recipe").isEmpty();
    }

    /**
     * A forged weapon hits harder the purer its material: half its purity, in hundredths of the damage.
     */
    public static float adjustWeaponDamage(ItemStack stack, LivingEntity target, float damage) {
        if (!isForgedWeapon(stack)) {
            return damage;
        }
        // A forged weapon without a purity reads 0, which leaves the damage unchanged.
        int purity = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompound(FORGING).getInt("purity");
        // Purity 100 gives 1.5 times the damage, and purity 40 gives 1.2 times.
        return damage * (1.0F + purity / 200.0F);
    }

    /**
     * Forging keeps nothing that acts on the target beyond the damage.
     */
    public static void applyWeaponHitEffects(ItemStack stack, LivingEntity target) {
    }

    /**
     * A stack without a purity gets one drawn from the seed.
     */
    public static void ensurePurity(ItemStack stack, int seed) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag forging = tag.getCompound(FORGING);
        if (!forging.contains("purity")) {
            // From 1 to 100 inclusive. The same seed always gives the same purity.
            forging.putInt("purity", 1 + new Random(seed).nextInt(100));
            tag.put(FORGING, forging);
            // The tag is a copy, so it has to be set back for the change to take effect.
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    public static void copyPurity(ItemStack from, ItemStack to) {
        CompoundTag source = from.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompound(FORGING);
        // Nothing is copied when the source has no purity, so the target keeps any purity it
        // already has.
        if (source.contains("purity")) {
            CompoundTag tag = to.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            CompoundTag forging = tag.getCompound(FORGING);
            // Only the purity is copied. The target's recipe, if any, stays as it was.
            forging.putInt("purity", source.getInt("purity"));
            tag.put(FORGING, forging);
            to.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }
}
