/*
 * GeckoLib armor renderer for the heavy iron bracer chestplate, loading its default model and
 * assets from armor/heavy_iron_bracer_chestplate and showing only its arm bones.
 */
package com.example.immortal_cultivation_mod.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class HeavyIronBracerChestplateRenderer extends GeoArmorRenderer<HeavyIronBracerChestplateItem> {
    public HeavyIronBracerChestplateRenderer() {
        super(new DefaultedItemGeoModel<>(ResourceLocation.fromNamespaceAndPath(
                "immortal_cultivation_mod", "armor/heavy_iron_bracer_chestplate")));
    }

    @Override
    protected void applyBoneVisibilityBySlot(EquipmentSlot currentSlot) {
        // Hides every bone first, then shows only the two arm bones when drawing the chest slot;
        // any other slot draws nothing.
        setAllBonesVisible(false);
        if (currentSlot == EquipmentSlot.CHEST) {
            setBoneVisible(rightArm, true);
            setBoneVisible(leftArm, true);
        }
    }
}
