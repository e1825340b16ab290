/*
 * Keeps an iron-bone fan's open or closed state as one boolean flag in the stack's custom data,
 * which isClosed reads and setOpen writes.
 */
package com.example.immortal_cultivation_mod.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.CustomData;

/**
 * The iron-bone fan: it fights open, and strikes heavy while closed. A new fan is closed.
 */
public class TieguShanItem extends SwordItem {
    private static final String OPEN_TAG = "ImmortalCultivationFanOpen";

    public TieguShanItem(Properties properties) {
        super(Tiers.IRON, properties.attributes(createAttributes(Tiers.IRON, 3.0F, -2.2F)));
    }

    public static boolean isClosed(ItemStack stack) {
        // Missing custom data or a missing flag reads as false, hence closed, which is why a new
        // fan starts closed; a stack of any other item is never closed.
        return stack.getItem() instanceof TieguShanItem
                && !stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBoolean(OPEN_TAG);
    }

    public static void setOpen(ItemStack stack, boolean open) {
        // The tag is a copy, so it is set back as new custom data; other keys already on the stack
        // are carried over.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putBoolean(OPEN_TAG, open);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}
