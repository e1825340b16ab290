/*
 * Hooks PlayerRenderer so a player wearing a disguise mask is drawn with the mask's texture and
 * without a name tag. Neither applies when the local viewer has SPIRIT_SIGHT and is within 8
 * blocks of the target. It also adds a prone, flight-like body pose when JindanCreativeFlight
 * reports that the player should use it. All three hooks run on the rendering client and are
 * judged from the local player's point of view.
 */
package com.example.immortal_cultivation_mod.mixin;

import com.example.immortal_cultivation_mod.effect.ModEffects;
import com.example.immortal_cultivation_mod.item.DisguiseMaskItem;
import com.example.immortal_cultivation_mod.spell.JindanCreativeFlight;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerRenderer.class)
public abstract class PlayerRendererMixin {

    /**
     * Gets the texture for a player - mask skin replacement.
     */
    @Inject(method = "getTextureLocation(Lnet/minecraft/client/player/AbstractClientPlayer;)Lnet/minecraft/resources/ResourceLocation;", at = @At("HEAD"), cancellable = true)
    private void immortalCultivation$disguiseSkin(AbstractClientPlayer player, CallbackInfoReturnable<ResourceLocation> cir) {
        ItemStack mask = DisguiseMaskItem.getEquippedMask(player);
        // Returning without setting a value lets the vanilla skin lookup run as usual.
        if (mask.isEmpty() || immortalCultivation$canReveal(player)) {
            return;
        }
        ResourceLocation disguise = DisguiseMaskItem.disguiseTexture(mask);
        // A null disguise texture also falls back to the player's own skin.
        if (disguise != null) {
            cir.setReturnValue(disguise);
        }
    }

    /**
     * Hides name tag when wearing mask.
     */
    @Inject(method = "renderNameTag(Lnet/minecraft/client/player/AbstractClientPlayer;Lnet/minecraft/network/chat/Component;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;IF)V", at = @At("HEAD"), cancellable = true)
    private void immortalCultivation$hideDisguisedNameTag(AbstractClientPlayer player, Component component, PoseStack pose, MultiBufferSource buffer, int light, float partialTick, CallbackInfo ci) {
        // Cancelling at HEAD skips all name-tag drawing for that player in this frame.
        if (DisguiseMaskItem.isWearing(player) && !immortalCultivation$canReveal(player)) {
            ci.cancel();
        }
    }

    /**
     * Runs at TAIL so the extra rotations stack on top of the vanilla body rotation.
     */
    @Inject(method = "setupRotations(Lnet/minecraft/client/player/AbstractClientPlayer;Lcom/mojang/blaze3d/vertex/PoseStack;FFFF)V", at = @At("TAIL"))
    private void immortalCultivation$jindanFastFlightRotation(
            AbstractClientPlayer player, PoseStack poseStack, float bob, float yaw, float tickDelta, float scale, CallbackInfo ci) {
        if (!JindanCreativeFlight.shouldUseElytraPose(player)) {
            return;
        }

        // Tilts the body to match the view pitch: looking level (xRot 0) rotates it -90 degrees,
        // and looking 30 degrees down gives -120.
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F - player.getXRot()));

        Vec3 look = player.getViewVector(tickDelta);
        Vec3 move = player.getDeltaMovement();
        double moveLengthSqr = move.horizontalDistanceSqr();
        double lookLengthSqr = look.horizontalDistanceSqr();
        // A zero horizontal movement or look vector would divide by zero below, so the body is
        // left facing its yaw.
        if (moveLengthSqr <= 0.0 || lookLengthSqr <= 0.0) {
            return;
        }

        // This is the cosine of the angle between horizontal motion and horizontal look, and the
        // cross term gives which side the motion lies on. For example, moving along +x while
        // looking along +z gives dot 0 and cross 1, so the body turns +π/2 about Y.
        double dot = (move.x * look.x + move.z * look.z) / Math.sqrt(moveLengthSqr * lookLengthSqr);
        double cross = move.x * look.z - move.z * look.x;
        // Clamping keeps rounding error from pushing acos outside [-1, 1], where it would return
        // NaN.
        double radians = Math.signum(cross) * Math.acos(Math.max(-1.0, Math.min(1.0, dot)));
        poseStack.mulPose(Axis.YP.rotation((float) radians));
    }

    /**
     * Squared distance 64 means 8 blocks. With no local player (viewer null), nothing is revealed.
     */
    private static boolean immortalCultivation$canReveal(AbstractClientPlayer target) {
        LocalPlayer viewer = Minecraft.getInstance().player;
        return viewer != null
                && viewer.hasEffect(ModEffects.SPIRIT_SIGHT)
                && viewer.distanceToSqr(target) <= 64.0;
    }
}
