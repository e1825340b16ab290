package com.example.immortal_cultivation_mod.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * Qi channelled into a weapon: the qi and the extra damage it gives are kept on the stack, and a hit that uses the
 * damage spends both. A player's outward-qi switches decide whether that qi leaves the weapon as a slash, and
 * whether the slash breaks blocks.
 */
public final class QiInfusedWeapon {
    /**
     * Key of the compound in the stack's custom data that holds "qi" and "damage".
     */
    private static final String WEAPON_QI = "immortal_cultivation_mod.weapon_qi";
    /**
     * Both switches live in the player's persistent data and read false until set.
     */
    private static final String OUTWARD_QI_RELEASE_TAG = "ImmortalCultivationOutwardQiRelease";
    private static final String OUTWARD_QI_BLOCK_BREAKING_TAG = "ImmortalCultivationOutwardQiBlockBreaking";

    private QiInfusedWeapon() {
    }

    public static double getQi(ItemStack stack) {
        // Returns 0 when the weapon holds no qi.
        return weaponQi(stack).getDouble("qi");
    }

    public static float injectedQiDamage(ItemStack stack) {
        return weaponQi(stack).getFloat("damage");
    }

    /**
     * Spends the damage; the qi goes with it in the same share, and all of it once the damage is gone.
     */
    public static void consumeInjectedQiDamage(ItemStack stack, float amount) {
        float damage = injectedQiDamage(stack);
        // If there is nothing to spend, or the amount is not positive, the stack is left
        // untouched.
        if (damage <= 0.0F || amount <= 0.0F) {
            return;
        }
        float left = Math.max(0.0F, damage - amount);
        CompoundTag qi = weaponQi(stack);
        // The qi shrinks by the same share as the damage. With 10 damage and 50 qi, spending 4
        // leaves 6 damage and 50 * 6 / 10 = 30 qi.
        qi.putDouble("qi", left <= 0.0F ? 0.0D : qi.getDouble("qi") * left / damage);
        qi.putFloat("damage", left);
        // weaponQi works on a copy, so the changed compound has to be written back into a fresh
        // copy of the custom data, which keeps its other keys.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.put(WEAPON_QI, qi);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * A bare hand's 1 and what the weapon adds.
     */
    public static double baseAttackDamage(ItemStack stack) {
        // A stack with no attribute modifiers adds nothing, giving 1.
        return 1.0D + stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).attackDamage();
    }

    /**
     * Fists are an empty hand or a real heavy iron bracer.
     */
    public static boolean isFistWeapon(ItemStack stack) {
        // An empty hand counts, so supportsOutwardQi is true for bare fists.
        return stack.isEmpty() || HeavyIronBracerItem.isRealStack(stack);
    }

    public static boolean isSwordOrDao(ItemStack stack) {
        return stack.getItem() instanceof SwordItem;
    }

    public static boolean isSpear(ItemStack stack) {
        // Any item whose registry path contains "spear" counts, whatever its namespace.
        return !stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().contains("spear");
    }

    public static boolean isWeapon(ItemStack stack) {
        return !stack.isEmpty() && (stack.getItem() instanceof SwordItem || stack.getItem() instanceof ThrowingKnifeItem
                || HeavyIronBracerItem.isRealStack(stack) || ForgingSystem.isForgedWeapon(stack));
    }

    /**
     * Weapons and fists can send their qi outward.
     */
    public static boolean supportsOutwardQi(ItemStack stack) {
        return isWeapon(stack) || isFistWeapon(stack);
    }

    public static boolean outwardQiReleaseEnabled(Player player) {
        return player.getPersistentData().getBoolean(OUTWARD_QI_RELEASE_TAG);
    }

    public static void setOutwardQiRelease(Player player, boolean enabled) {
        player.getPersistentData().putBoolean(OUTWARD_QI_RELEASE_TAG, enabled);
    }

    public static boolean outwardQiBlockBreakingEnabled(Player player) {
        return player.getPersistentData().getBoolean(OUTWARD_QI_BLOCK_BREAKING_TAG);
    }

    public static void setOutwardQiBlockBreaking(Player player, boolean enabled) {
        player.getPersistentData().putBoolean(OUTWARD_QI_BLOCK_BREAKING_TAG, enabled);
    }

    private static CompoundTag weaponQi(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompound(WEAPON_QI);
    }
}
