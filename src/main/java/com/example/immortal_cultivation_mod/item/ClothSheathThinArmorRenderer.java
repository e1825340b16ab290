package com.example.immortal_cultivation_mod.item;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * The cloth sheath on the back, thin for a sword or other narrow blade, in the wool colour of the sheath.
 */
public class ClothSheathThinArmorRenderer extends GeoArmorRenderer<ClothSheathItem> {
    public ClothSheathThinArmorRenderer() {
        // Model and animation come from GeckoLib's default paths for armor/cloth_sheath_thin. Only
        // the texture is replaced.
        super(new DefaultedItemGeoModel<>(ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "armor/cloth_sheath_thin")));
    }

    @Override
    public ResourceLocation getTextureLocation(ClothSheathItem animatable) {
        // Taken from the stack being drawn rather than the item, so each sheath shows its own wool
        // colour.
        return ClothSheathItem.woolTexture(getCurrentStack());
    }
}
