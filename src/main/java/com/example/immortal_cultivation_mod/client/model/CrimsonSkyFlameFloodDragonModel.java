/*
 * Points GeckoLib at the crimson dragon's three asset files in the mod's namespace; every path is
 * fixed, so all dragons share one model, texture and animation set, whatever animatable is passed
 * in.
 */
package com.example.immortal_cultivation_mod.client.model;

import com.example.immortal_cultivation_mod.entity.CrimsonSkyFlameFloodDragonEntity;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.GeoModel;

/**
 * Where the crimson dragon's GeckoLib model, texture and animations are.
 */
public class CrimsonSkyFlameFloodDragonModel extends GeoModel<CrimsonSkyFlameFloodDragonEntity> {
    @Override
    public ResourceLocation getModelResource(CrimsonSkyFlameFloodDragonEntity animatable) {
        // The path is relative to the namespace's assets folder, so the file lives under
        // geo/entity there.
        return ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "geo/entity/crimson_sky_flame_flood_dragon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CrimsonSkyFlameFloodDragonEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "textures/entity/crimson_sky_flame_flood_dragon.png");
    }

    @Override
    public ResourceLocation getAnimationResource(CrimsonSkyFlameFloodDragonEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod",
                "animations/entity/crimson_sky_flame_flood_dragon.animation.json");
    }
}
