/*
 * One model class serves every rock variant by building each asset path from the block entity's
 * model name; for a model name of mossy_rock, the three paths become
 * geo/block/mossy_rock.geo.json, textures/block/mossy_rock.png and
 * animations/block/mossy_rock.animation.json.
 */
package com.example.immortal_cultivation_mod.client.model;

import com.example.immortal_cultivation_mod.block.GeoRockBlockEntity;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.GeoModel;

/**
 * Where a GeckoLib rock's model, texture and animations are, by its model name.
 */
public class GeoRockModel extends GeoModel<GeoRockBlockEntity> {
    @Override
    public ResourceLocation getModelResource(GeoRockBlockEntity animatable) {
        // fromNamespaceAndPath throws on characters a resource path forbids, such as uppercase
        // letters, so modelName() must return a valid path segment.
        return ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "geo/block/" + animatable.modelName() + ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GeoRockBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "textures/block/" + animatable.modelName() + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(GeoRockBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "animations/block/" + animatable.modelName() + ".animation.json");
    }
}
