// Stand-in for GeckoLib's GeoBlockRenderer: draws a GeckoLib block entity from the block's centre, turned to its
// facing (north not at all, west a quarter, south half, east three quarters), through its model.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class GeoBlockRenderer<T extends BlockEntity & GeoAnimatable> implements BlockEntityRenderer<T> {
    private final GeoModel<T> model;

    public GeoBlockRenderer(GeoModel<T> model) {
        this.model = model;
    }

    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public void render(T animatable, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        poseStack.translate(0.5D, 0.0D, 0.5D);
        float turn = switch (getFacing(animatable)) {
            case WEST -> 90.0F;
            case SOUTH -> 180.0F;
            case EAST -> 270.0F;
            default -> 0.0F;
        };
        poseStack.mulPose(Axis.YP.rotationDegrees(turn));
        model.draw(animatable, new AnimationState<>(), poseStack,
                bufferSource.getBuffer(RenderType.entityCutoutNoCull(model.getTextureResource(animatable))), packedLight, packedOverlay);
        poseStack.popPose();
    }

    /**
     * Only HORIZONTAL_FACING is read, so a block with the plain FACING property is drawn as facing
     * north; GeckoLib's getFacing also checks FACING and turns up and down facings about the x
     * axis.
     */
    protected Direction getFacing(T blockEntity) {
        return blockEntity.getBlockState().hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? blockEntity.getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
    }
}
