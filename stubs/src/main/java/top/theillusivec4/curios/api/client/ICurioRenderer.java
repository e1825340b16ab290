// Stand-in for Curios' ICurioRenderer: draws a worn curio over its wearer's model.
package top.theillusivec4.curios.api.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

public interface ICurioRenderer {
    <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext, PoseStack poseStack,
            RenderLayerParent<T, M> renderLayerParent, MultiBufferSource buffer, int packedLight, float limbSwing, float limbSwingAmount,
            float partialTicks, float ageInTicks, float netHeadYaw, float headPitch);

    /** A crouching wearer's curio drops with the body. */
    static void translateIfSneaking(PoseStack poseStack, LivingEntity entity) {
        if (entity.isCrouching()) {
            poseStack.translate(0.0F, 0.2F, 0.0F);
        }
    }

    /** The models take the wearer's body turns; the stand-in's models keep none, so there is nothing to copy. */
    @SafeVarargs
    static void followBodyRotations(LivingEntity entity, HumanoidModel<LivingEntity>... models) {
    }
}
