/*
 * Gives GeckoLib fixed paths for the binding plume's geometry, texture and animations; the
 * animatable argument is ignored, so every plume looks and animates alike.
 */
package com.example.immortal_cultivation_mod.client.model;

import com.example.immortal_cultivation_mod.entity.FuchenBindingPlumeEntity;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.GeoModel;

/**
 * Where the binding plume's GeckoLib model, texture and animations are.
 */
public class FuchenBindingPlumeModel extends GeoModel<FuchenBindingPlumeEntity> {
    @Override
    public ResourceLocation getModelResource(FuchenBindingPlumeEntity animatable) {
        // Paths resolve inside the mod's assets folder; renaming a file there means changing its
        // string here too.
        return ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "geo/entity/fuchen_binding_plume.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(FuchenBindingPlumeEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "textures/entity/fuchen_binding_plume.png");
    }

    @Override
    public ResourceLocation getAnimationResource(FuchenBindingPlumeEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "animations/entity/fuchen_binding_plume.animation.json");
    }
}
