package com.example.immortal_cultivation_mod.item;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.DefaultedItemGeoModel;

/**
 * The Fuchen's GeckoLib model, at GeckoLib's default paths.
 */
public class FuchenItemModel extends DefaultedItemGeoModel<FuchenItem> {
    public FuchenItemModel() {
        // One name selects the model, animation and texture from GeckoLib's default item folders.
        super(ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "fuchen"));
    }
}
