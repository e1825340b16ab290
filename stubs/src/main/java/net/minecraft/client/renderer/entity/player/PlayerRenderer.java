// Stand-in for Minecraft's PlayerRenderer: a player's skin, name tag and body turn, with the mixins applied to them
// run where they inject. The name tag and the turn are public here so that a test can draw them as the game does.
package net.minecraft.client.renderer.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import standin.Mixins;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private final List<Component> nameTags = new ArrayList<>();

    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel<>(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim), 0.5F);
    }

    /** The player's own skin is the default one. */
    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        CallbackInfoReturnable<ResourceLocation> callback = Mixins.inject(this,
                "getTextureLocation(Lnet/minecraft/client/player/AbstractClientPlayer;)Lnet/minecraft/resources/ResourceLocation;", "HEAD", player);
        // The game gives the texture of the player's own skin here, not a fixed one.
        return callback.isCancelled() ? callback.getReturnValue() : SkinManager.DefaultSkin.WIDE.texture();
    }

    /** The name shown over the player; nothing is drawn, so the stand-in keeps the tags it would draw. */
    public void renderNameTag(AbstractClientPlayer player, Component name, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, float partialTick) {
        if (!Mixins.inject(this, "renderNameTag(Lnet/minecraft/client/player/AbstractClientPlayer;Lnet/minecraft/network/chat/Component;"
                + "Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;IF)V", "HEAD",
                player, name, poseStack, buffer, packedLight, partialTick).isCancelled()) {
            nameTags.add(name);
        }
    }

    public List<Component> drawnNameTags() {
        return List.copyOf(nameTags);
    }

    /** The body turns to the player's facing. */
    public void setupRotations(AbstractClientPlayer player, PoseStack poseStack, float bob, float yaw, float partialTick, float scale) {
        // Only the yaw turn, where the game also tilts the body for swimming, gliding, sleeping
        // and death.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - yaw));
        Mixins.inject(this, "setupRotations(Lnet/minecraft/client/player/AbstractClientPlayer;Lcom/mojang/blaze3d/vertex/PoseStack;FFFF)V",
                "TAIL", player, poseStack, bob, yaw, partialTick, scale);
    }
}
