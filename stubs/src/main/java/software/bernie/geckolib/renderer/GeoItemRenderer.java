// Stand-in for GeckoLib's GeoItemRenderer: draws an item through its GeckoLib model, the stack in the animation state.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;

public class GeoItemRenderer<T extends GeoItem> extends BlockEntityWithoutLevelRenderer {
    private final GeoModel<T> model;

    public GeoItemRenderer(GeoModel<T> model) {
        this.model = model;
    }

    public GeoModel<T> getGeoModel() {
        return model;
    }

    /**
     * The display context is ignored and the pose is not moved before drawing, unlike GeckoLib,
     * which keeps the context and shifts the model about half a block in.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {
        T animatable = (T) stack.getItem();
        AnimationState<T> state = new AnimationState<>();
        state.setData(DataTickets.ITEMSTACK, stack);
        model.draw(animatable, state, poseStack, bufferSource.getBuffer(RenderType.entityCutoutNoCull(model.getTextureResource(animatable))),
                packedLight, packedOverlay);
    }
}
