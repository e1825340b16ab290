package com.example.immortal_cultivation_mod.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class ForgingSystem {
    /**
     * A forged weapon carries this compound in CUSTOM_DATA, with the string "recipe" naming what it was forged
     * from (for example "dao").
     */
    private static final String FORGING = "immortal_cultivation_mod.forging";

    private ForgingSystem() {
    }

    public static boolean isForgedWeapon(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return !tag.getCompound(FORGING).getString("recipe").isEmpty();
    }
}
