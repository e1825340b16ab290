package com.example.immortal_cultivation_mod.item;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * The cloth sheath on the back, wide for a dao or other wide blade, in the wool colour of the sheath.
 */
public class ClothSheathWideArmorRenderer extends GeoArmorRenderer<ClothSheathItem> {
    public ClothSheathWideArmorRenderer() {
        // Model and animation come from GeckoLib's default paths for armor/cloth_sheath_wide. Only
        // the texture is replaced.
        super(new DefaultedItemGeoModel<>(ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "armor/cloth_sheath_wide")));
    }

    @Override
    public ResourceLocation getTextureLocation(ClothSheathItem animatable) {
        // Taken from the stack being drawn rather than the item, so each sheath shows its own wool
        // colour.
        return ClothSheathItem.woolTexture(getCurrentStack());
    }
}
