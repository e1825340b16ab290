package com.example.immortal_cultivation_mod.item;

import java.util.Random;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class ForgingSystem {
    /**
     * A forged weapon carries this compound in CUSTOM_DATA, with the string "recipe" naming what it was forged
     * from (for example "dao"), and a forging material its int "purity", from 1 to 100.
     */
    private static final String FORGING = "immortal_cultivation_mod.forging";

    private ForgingSystem() {
    }

    public static boolean isForgedWeapon(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return !tag.getCompound(FORGING).getString("recipe").isEmpty();
    }

    /**
     * A forged weapon hits harder the purer its material: half its purity, in hundredths of the damage.
     */
    public static float adjustWeaponDamage(ItemStack stack, LivingEntity target, float damage) {
        if (!isForgedWeapon(stack)) {
            return damage;
        }
        int purity = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompound(FORGING).getInt("purity");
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
            forging.putInt("purity", 1 + new Random(seed).nextInt(100));
            tag.put(FORGING, forging);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    public static void copyPurity(ItemStack from, ItemStack to) {
        CompoundTag source = from.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompound(FORGING);
        if (source.contains("purity")) {
            CompoundTag tag = to.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            CompoundTag forging = tag.getCompound(FORGING);
            forging.putInt("purity", source.getInt("purity"));
            tag.put(FORGING, forging);
            to.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }
}
