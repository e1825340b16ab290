/*
 * Draws cultivator NPCs with the vanilla player model and the default player skin for every
 * instance.
 */
package com.example.immortal_cultivation_mod.client.renderer;

import com.example.immortal_cultivation_mod.entity.JindanCultivatorEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws cultivator NPCs as players with the default skin.
 */
public class CultivatorRenderer<T extends JindanCultivatorEntity> extends HumanoidMobRenderer<T, PlayerModel<T>> {
    public CultivatorRenderer(EntityRendererProvider.Context context) {
        // false selects the wide-arm player layout; 0.5F is the shadow radius.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        // The entity is ignored, so every cultivator shares one texture.
        return DefaultPlayerSkin.getDefaultTexture();
    }
}
