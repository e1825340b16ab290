/*
 * Draws the disguise mask with GeckoLib using the armor/disguise_mask model. Every bone is hidden
 * except the head, which appears only in the head slot while ClientData.debugEyeEnabled() is true.
 */
package com.example.immortal_cultivation_mod.item;

import com.example.immortal_cultivation_mod.client.ClientData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class DisguiseMaskArmorRenderer extends GeoArmorRenderer<DisguiseMaskItem> {
    public DisguiseMaskArmorRenderer() {
        super(new DefaultedItemGeoModel<>(ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "armor/disguise_mask")));
    }

    @Override
    protected void applyBoneVisibilityBySlot(EquipmentSlot currentSlot) {
        // All bones are hidden first, so any slot or state that fails the check below draws
        // nothing.
        this.setAllBonesVisible(false);
        if (currentSlot == EquipmentSlot.HEAD && ClientData.debugEyeEnabled()) {
            this.setBoneVisible(this.head, true);
        }
    }
}
