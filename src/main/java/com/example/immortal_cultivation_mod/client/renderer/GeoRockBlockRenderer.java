/*
 * Renders GeckoLib rock block entities and passes most models straight to the base renderer. The
 * model named dunwu_stele gets its own transform: centred in the block, turned about the vertical
 * by its FACING property, scaled 1.5 times and moved back. For the stele, getFacing reports a
 * fixed NORTH, so the facing given to the base renderer does not change with block state.
 */
package com.example.immortal_cultivation_mod.client.renderer;

import com.example.immortal_cultivation_mod.block.DunwuSteleBlock;
import com.example.immortal_cultivation_mod.block.GeoRockBlockEntity;
import com.example.immortal_cultivation_mod.client.model.GeoRockModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class GeoRockBlockRenderer extends GeoBlockRenderer<GeoRockBlockEntity> {
    public GeoRockBlockRenderer(BlockEntityRendererProvider.Context context) {
        super(new GeoRockModel());
    }

    @Override
    public void render(GeoRockBlockEntity animatable, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        if (!"dunwu_stele".equals(animatable.modelName())) {
            super.render(animatable, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
            return;
        }

        poseStack.pushPose();
        // Moves to the block centre so the rotation and scaling pivot there.
        poseStack.translate(0.5D, 0.0D, 0.5D);
        Direction facing = animatable.getBlockState().getValue(DunwuSteleBlock.FACING);
        poseStack.mulPose(Axis.YP.rotationDegrees(rotationDegrees(facing)));
        poseStack.scale(1.5F, 1.5F, 1.5F);
        // 缩放后沿旋转后的 Z 轴后移一格。
        poseStack.translate(0.0D, 0.0D, -1.0D);
        super.render(animatable, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }

    @Override
    protected Direction getFacing(GeoRockBlockEntity blockEntity) {
        return "dunwu_stele".equals(blockEntity.modelName()) ? Direction.NORTH : super.getFacing(blockEntity);
    }

    /**
     * NORTH, and any other value, falls through to 0 degrees.
     */
    private static float rotationDegrees(Direction facing) {
        return switch (facing) {
            case EAST -> 90.0F;
            case SOUTH -> 180.0F;
            case WEST -> 270.0F;
            default -> 0.0F;
        };
    }
}
