// Stand-in for Minecraft's HumanoidModel: a head, body, arms and legs. Drawing puts one vertex, in the colour given,
// at each visible part.
package net.minecraft.client.model;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head = new ModelPart();
    public final ModelPart body = new ModelPart();
    public final ModelPart rightArm = new ModelPart();
    public final ModelPart leftArm = new ModelPart();
    public final ModelPart rightLeg = new ModelPart();
    public final ModelPart leftLeg = new ModelPart();
    public boolean crouching;

    /**
     * The root is ignored; Minecraft takes each part from the root's children.
     */
    public HumanoidModel(ModelPart root) {
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        for (ModelPart part : List.of(head, body, rightArm, leftArm, rightLeg, leftLeg)) {
            if (part.visible) {
                drawPart(poseStack, buffer, packedLight, color);
            }
        }
    }

    /** One shown part: a vertex at the pose's origin in the packed ARGB colour. */
    protected static void drawPart(PoseStack poseStack, VertexConsumer buffer, int packedLight, int color) {
        buffer.addVertex(poseStack.last().pose(), 0.0F, 0.0F, 0.0F).setColor(color >>> 16 & 0xFF, color >>> 8 & 0xFF,
                color & 0xFF, color >>> 24).setLight(packedLight);
    }
}
