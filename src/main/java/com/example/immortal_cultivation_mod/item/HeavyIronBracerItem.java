package com.example.immortal_cultivation_mod.item;

import com.example.immortal_cultivation_mod.combat.CombatStateManager;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * The heavy iron bracer, a fist weapon. A stack marked as a debug stack looks like one but never fights.
 */
public class HeavyIronBracerItem extends Item {
    /**
     * Stored as a boolean in the stack's custom data. A stack with no custom data reads as false,
     * so every fresh bracer is a real one.
     */
    private static final String DEBUG_TAG = "ImmortalCultivationDebugBracer";

    public HeavyIronBracerItem(Properties properties) {
        super(properties);
    }

    public static boolean isDebugStack(ItemStack stack) {
        return stack.getItem() instanceof HeavyIronBracerItem
                && stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBoolean(DEBUG_TAG);
    }

    public static boolean isRealStack(ItemStack stack) {
        return stack.getItem() instanceof HeavyIronBracerItem && !isDebugStack(stack);
    }

    /**
     * Bracers are worn in pairs: while an NPC's main hand holds a real one, its empty off hand shows a companion
     * that never fights, and the companion goes once the main hand holds something else.
     */
    public static void syncNpcOffhandCompanion(PathfinderMob mob) {
        ItemStack offhand = mob.getOffhandItem();
        // Only an empty off hand is filled, so an item the NPC already holds there is never
        // replaced.
        if (isRealStack(mob.getMainHandItem()) && offhand.isEmpty()) {
            CompoundTag tag = new CompoundTag();
            tag.putBoolean(DEBUG_TAG, true);
            // The companion is a new one-item stack of the same item, with none of the main-hand
            // stack's other data.
            ItemStack companion = new ItemStack(mob.getMainHandItem().getItem());
            companion.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            mob.setItemInHand(InteractionHand.OFF_HAND, companion);
        } else if (!isRealStack(mob.getMainHandItem()) && isDebugStack(offhand)) {
            mob.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        }
    }

    /**
     * An NPC's bracer punch; a heavy one lands as a heavy attack.
     */
    public static boolean punchNpc(PathfinderMob mob, LivingEntity target, boolean heavy) {
        // The arm swings even if the punch then misses.
        mob.swing(InteractionHand.MAIN_HAND, true);
        // Returns whether the attack landed.
        return heavy ? CombatStateManager.performNpcHeavyAttack(mob, target) : mob.doHurtTarget(target);
    }
}
