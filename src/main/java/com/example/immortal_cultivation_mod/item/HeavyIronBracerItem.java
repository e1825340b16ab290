package com.example.immortal_cultivation_mod.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * The heavy iron bracer, a fist weapon. A stack marked as a debug stack looks like one but never fights.
 */
public class HeavyIronBracerItem extends Item {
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
}
