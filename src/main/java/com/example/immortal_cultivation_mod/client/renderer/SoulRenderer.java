/*
 * Draws a soul entity as a faint, see-through player body. Each frame, render picks the slim or
 * wide player model, and getTextureLocation picks the texture: the soul's own texture ID if it
 * parses, otherwise its owner's skin. Skin lookup tries the owner's online player entry, then the
 * textures property of the entity's game profile, and falls back to a built-in Steve skin whenever
 * neither yields a usable texture or a runtime exception occurs. Both models replace the colour
 * they are given with one fixed low-alpha white tint, and the render type is always translucent so
 * that alpha takes effect.
 */
package com.example.immortal_cultivation_mod.client.renderer;

import com.example.immortal_cultivation_mod.entity.SoulEntity;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders soul bodies as translucent player models. A soul with a texture ID uses that texture;
 * otherwise it uses its owner's tab-list skin or profile skin, falling back to the Steve skin.
 */
public class SoulRenderer extends HumanoidMobRenderer<SoulEntity, PlayerModel<SoulEntity>> {
    /**
     * ARGB tint: alpha 0x26 is 38 of 255, about 15% opacity, and RGB is plain white so the skin
     * colours are kept.
     */
    private static final int SOUL_COLOR = 0x26ffffff;
    /**
     * Fallback skin with only the texture and the wide model set; the other fields are null.
     */
    private static final PlayerSkin STEVE_SKIN = new PlayerSkin(
            ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"),
            null,
            null,
            null,
            PlayerSkin.Model.WIDE,
            true);

    private final PlayerModel<SoulEntity> slimModel;
    private final PlayerModel<SoulEntity> wideModel;

    /**
     * The shadow radius of 0.0f gives the soul no shadow.
     */
    public SoulRenderer(EntityRendererProvider.Context context) {
        super(
                context,
                new SoulPlayerModel(context.bakeLayer(ModelLayers.PLAYER_SLIM), true),
                0.0f);
        // The superclass stores the slim model passed above in its model field, so this keeps a
        // reference to it before render starts swapping that field.
        slimModel = model;
        wideModel = new SoulPlayerModel(context.bakeLayer(ModelLayers.PLAYER), false);
    }

    @Override
    public void render(SoulEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // The model field is shared by every soul this renderer draws, so it is chosen again each
        // frame before super.render uses it; a custom texture always gets the slim model.
        if (entity.textureId().isBlank()) {
            PlayerSkin skin = resolvePlayerSkin(entity);
            model = skin.model() == PlayerSkin.Model.SLIM ? slimModel : wideModel;
        } else {
            model = slimModel;
        }
        // These flags are cleared on whichever model was chosen, since either one may keep values
        // set during an earlier frame.
        model.young = false;
        model.attackTime = 0.0f;
        model.riding = false;
        model.crouching = false;
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    protected RenderType getRenderType(SoulEntity entity, boolean bodyVisible,
                                       boolean translucent, boolean glowing) {
        // Translucent regardless of the visibility flags, so the alpha in SOUL_COLOR is applied.
        return RenderType.entityTranslucent(getTextureLocation(entity));
    }

    @Override
    public ResourceLocation getTextureLocation(SoulEntity entity) {
        String textureId = entity.textureId();
        if (!textureId.isBlank()) {
            // tryParse returns null for a malformed ID; that case and an empty path both fall
            // through to the owner's skin.
            ResourceLocation texture = ResourceLocation.tryParse(textureId);
            if (texture != null && !texture.getPath().isBlank()) {
                return texture;
            }
        }
        return resolvePlayerSkin(entity).texture();
    }

    /**
     * Nothing is cached: render and getTextureLocation each run this lookup, so it happens up to
     * twice per frame.
     */
    private static PlayerSkin resolvePlayerSkin(SoulEntity entity) {
        Minecraft minecraft = Minecraft.getInstance();
        try {
            // The online entry is only available while connected to a server and only when the
            // soul records an owner UUID.
            if (minecraft.getConnection() != null && entity.ownerUuid().isPresent()) {
                PlayerInfo playerInfo = minecraft.getConnection()
                        .getPlayerInfo(entity.ownerUuid().get());
                if (playerInfo != null) {
                    PlayerSkin skin = playerInfo.getSkin();
                    if (hasValidTexture(skin)) {
                        return skin;
                    }
                }
            }
            GameProfile profile = entity.getGameProfile();
            if (profile.getProperties().containsKey("textures")) {
                PlayerSkin skin = minecraft.getSkinManager().getInsecureSkin(profile);
                if (hasValidTexture(skin)) {
                    return skin;
                }
            }
        } catch (RuntimeException ignored) {
            // fall back to the default skin
        }
        return STEVE_SKIN;
    }

    private static boolean hasValidTexture(PlayerSkin skin) {
        // A skin counts only if it has a texture whose path is not blank.
        return skin != null && skin.texture() != null && !skin.texture().getPath().isBlank();
    }

    private static final class SoulPlayerModel extends PlayerModel<SoulEntity> {
        private SoulPlayerModel(ModelPart root, boolean slim) {
            super(root, slim);
        }

        @Override
        public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight,
                                   int packedOverlay, int color) {
            // The incoming colour is ignored, so every part is drawn with the fixed soul tint.
            super.renderToBuffer(poseStack, buffer, packedLight, packedOverlay, SOUL_COLOR);
        }
    }
}
