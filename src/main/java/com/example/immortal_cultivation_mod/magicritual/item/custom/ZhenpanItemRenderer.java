package com.example.immortal_cultivation_mod.magicritual.item.custom;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer that draws the Formation Plate with its GeckoLib model.
 */
public class ZhenpanItemRenderer extends GeoItemRenderer<ZhenpanItem> {
    public ZhenpanItemRenderer() {
        // GeckoLib's defaulted model finds the model, texture and animation files by this id under
        // its default item folders.
        super(new DefaultedItemGeoModel<>(ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "zhenpan")));
    }
}
