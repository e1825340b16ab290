/*
 * Draws the dragon with its GeckoLib model, scaled by MODEL_SCALE.
 */
package com.example.immortal_cultivation_mod.client.renderer;

import com.example.immortal_cultivation_mod.client.model.CrimsonSkyFlameFloodDragonModel;
import com.example.immortal_cultivation_mod.entity.CrimsonSkyFlameFloodDragonEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class CrimsonSkyFlameFloodDragonRenderer extends GeoEntityRenderer<CrimsonSkyFlameFloodDragonEntity> {
    public CrimsonSkyFlameFloodDragonRenderer(EntityRendererProvider.Context context) {
        super(context, new CrimsonSkyFlameFloodDragonModel());
        withScale(CrimsonSkyFlameFloodDragonEntity.MODEL_SCALE);
        // The shadow grows with the model, e.g. a scale of 2 gives a radius of 4.8 blocks.
        shadowRadius = 2.4F * CrimsonSkyFlameFloodDragonEntity.MODEL_SCALE;
    }
}
