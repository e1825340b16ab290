/*
 * GeckoLib item renderer for FuchenItem, backed by FuchenItemModel.
 */
package com.example.immortal_cultivation_mod.item;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class FuchenItemRenderer extends GeoItemRenderer<FuchenItem> {
    public FuchenItemRenderer() {
        super(new FuchenItemModel());
    }
}
