/*
 * Draws a binding plume around its target and a feather tether back to the caster. The GeckoLib
 * model is stretched to the target's bounding box. If the owner is also living, a curved chain of
 * small textured cuboids runs from a point ahead of the owner on the main-arm side to the target's
 * middle. Positions become offsets from the plume's interpolated position, because that is the
 * pose stack's origin. Nothing is drawn when the target is not a living entity.
 */
package com.example.immortal_cultivation_mod.client.renderer;

import com.example.immortal_cultivation_mod.client.model.FuchenBindingPlumeModel;
import com.example.immortal_cultivation_mod.entity.FuchenBindingPlumeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class FuchenBindingPlumeRenderer extends GeoEntityRenderer<FuchenBindingPlumeEntity> {
    private static final ResourceLocation PLUME_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "immortal_cultivation_mod", "textures/entity/fuchen_binding_plume.png");
    /**
     * Pixel coordinates in the face calls are divided by this to get 0–1 UVs, so the texture is
     * treated as 123 pixels on each side.
     */
    private static final float TEXTURE_SIZE = 123.0F;

    public FuchenBindingPlumeRenderer(EntityRendererProvider.Context context) {
        super(context, new FuchenBindingPlumeModel());
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(FuchenBindingPlumeEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        Entity boundTarget = entity.getTargetEntity();
        // A missing or non-living target draws nothing, tether included.
        if (!(boundTarget instanceof LivingEntity target)) {
            return;
        }

        // Scales relative to a 0.81 × 0.77 box, e.g. a target 0.6 wide and 1.8 tall gives width ≈
        // 0.74 and height ≈ 2.34.
        float width = Mth.clamp(target.getBbWidth() / 0.81F, 0.7F, 2.25F);
        float height = Mth.clamp(target.getBbHeight() / 0.77F, 1.0F, 3.25F);
        poseStack.pushPose();
        // The drop is applied before scaling, so it stays 0.22 blocks whatever the target size.
        poseStack.translate(0.0D, -0.22D, 0.0D);
        poseStack.scale(width, height, width);
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        poseStack.popPose();

        Entity caster = entity.getOwnerEntity();
        if (caster instanceof LivingEntity owner) {
            renderPlumeTether(entity, owner, target, partialTick, poseStack, buffer, packedLight);
        }
    }

    private static void renderPlumeTether(FuchenBindingPlumeEntity plume, LivingEntity owner, LivingEntity target,
            float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Vec3 plumePos = interpolatedPosition(plume, partialTick);
        Vec3 ownerPos = interpolatedPosition(owner, partialTick);
        Vec3 targetPos = interpolatedPosition(target, partialTick);

        float bodyYaw = Mth.lerp(partialTick, owner.yBodyRotO, owner.yBodyRot);
        double yawRadians = Math.toRadians(bodyYaw);
        // Yaw 0 faces +Z, giving forward (0, 0, 1) and side (-1, 0, 0), the owner's right.
        Vec3 forward = new Vec3(-Math.sin(yawRadians), 0.0D, Math.cos(yawRadians));
        Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
        // Shifts the tether start 0.28 blocks toward the owner's main hand.
        double armSide = owner.getMainArm() == HumanoidArm.RIGHT ? 0.28D : -0.28D;
        // Start point: 1.1 × owner height, 0.7 blocks ahead, offset to the main-arm side.
        Vec3 start = ownerPos.add(0.0D, owner.getBbHeight() * 1.10D, 0.0D)
                .add(forward.scale(0.70D))
                .add(side.scale(armSide))
                .subtract(plumePos);
        // The tether ends at 58% of the target's height.
        Vec3 end = targetPos.add(0.0D, target.getBbHeight() * 0.58D, 0.0D).subtract(plumePos);

        double distance = start.distanceTo(end);
        // About 12 segments per block, bounded to 8–24, e.g. a distance of 1.5 gives 18 and a
        // distance of 3 gives 24.
        int segments = Mth.clamp(Mth.ceil(distance * 12.0D), 8, 24);
        // Bezier 控制点取两端中点，略向侧面偏移并稍微下垂。
        Vec3 control = start.lerp(end, 0.5D).add(side.scale(0.06D)).add(0.0D, -0.08D, 0.0D);
        // The no-cull render type keeps faces visible from both sides.
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(PLUME_TEXTURE));
        Vec3 previous = start;

        // Starts at i = 1 because previous already holds the t = 0 point, and i = segments lands
        // exactly on end.
        for (int i = 1; i <= segments; i++) {
            double t = (double) i / segments;
            Vec3 current = quadraticBezier(start, control, end, t);
            // Half-width grows from 0.065 at the ends to 0.09 at the middle.
            float segmentWidth = 0.065F + (float) Math.sin(t * Math.PI) * 0.025F;
            renderPlumeSegment(poseStack, consumer, previous, current, segmentWidth, packedLight);
            previous = current;
        }
    }

    /**
     * Evaluates (1−t)²·start + 2(1−t)t·control + t²·end, e.g. t = 0.5 gives 0.25·start +
     * 0.5·control + 0.25·end.
     */
    private static Vec3 quadraticBezier(Vec3 start, Vec3 control, Vec3 end, double t) {
        double inverse = 1.0D - t;
        return start.scale(inverse * inverse)
                .add(control.scale(2.0D * inverse * t))
                .add(end.scale(t * t));
    }

    private static void renderPlumeSegment(PoseStack poseStack, VertexConsumer consumer, Vec3 start, Vec3 end,
            float width, int packedLight) {
        Vec3 vector = end.subtract(start);
        float length = (float) vector.length();
        // Skips near-zero segments, since they have no direction to normalize.
        if (length < 0.0001F) {
            return;
        }

        Vector3f direction = new Vector3f((float) vector.x, (float) vector.y, (float) vector.z).normalize();
        // Turns the cuboid's +Y axis onto the segment direction.
        Quaternionf rotation = new Quaternionf().rotationTo(new Vector3f(0.0F, 1.0F, 0.0F), direction);

        poseStack.pushPose();
        // The cuboid is centred on the origin, so it is placed at the segment midpoint.
        Vec3 mid = start.add(end).scale(0.5D);
        poseStack.translate(mid.x, mid.y, mid.z);
        poseStack.mulPose(rotation);
        // 略微加大长度，使相邻段稍有重叠，不露出缝隙。
        renderTexturedPlumeCuboid(poseStack, consumer, width, length + 0.018F, packedLight);
        poseStack.popPose();
    }

    private static void renderTexturedPlumeCuboid(PoseStack poseStack, VertexConsumer consumer, float width,
            float length, int packedLight) {
        // Half-extents: the cross-section is 2 × width thick, and the length is split evenly above
        // and below the origin.
        float x = width;
        float y = length * 0.5F;
        float z = width;
        PoseStack.Pose pose = poseStack.last();

        // 羽毛贴图的布局：第一行是顶/底，第二行依次是四个侧面。
        face(consumer, pose, -x, -y, -z, x, -y, -z, x, y, -z, -x, y, -z, 94, 4, 103, 9, 0, 0, -1, packedLight);
        face(consumer, pose, x, -y, z, -x, -y, z, -x, y, z, x, y, z, 107, 4, 116, 9, 0, 0, 1, packedLight);
        face(consumer, pose, -x, -y, z, -x, -y, -z, -x, y, -z, -x, y, z, 90, 4, 94, 9, -1, 0, 0, packedLight);
        face(consumer, pose, x, -y, -z, x, -y, z, x, y, z, x, y, -z, 103, 4, 107, 9, 1, 0, 0, packedLight);
        face(consumer, pose, -x, y, -z, x, y, -z, x, y, z, -x, y, z, 94, 0, 103, 4, 0, 1, 0, packedLight);
        face(consumer, pose, -x, -y, z, x, -y, z, x, -y, -z, -x, -y, -z, 103, 0, 112, 4, 0, -1, 0, packedLight);
    }

    private static void face(VertexConsumer consumer, PoseStack.Pose pose, float x1, float y1, float z1, float x2,
            float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4, float minU, float minV,
            float maxU, float maxV, float normalX, float normalY, float normalZ, int packedLight) {
        // Corners 1 to 4 get the bottom-left, bottom-right, top-right and top-left UVs, so callers
        // must pass corners in that order.
        vertex(consumer, pose, x1, y1, z1, minU, maxV, normalX, normalY, normalZ, packedLight);
        vertex(consumer, pose, x2, y2, z2, maxU, maxV, normalX, normalY, normalZ, packedLight);
        vertex(consumer, pose, x3, y3, z3, maxU, minV, normalX, normalY, normalZ, packedLight);
        vertex(consumer, pose, x4, y4, z4, minU, minV, normalX, normalY, normalZ, packedLight);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, float u, float v,
            float normalX, float normalY, float normalZ, int packedLight) {
        // Opaque white, no overlay and the plume's packed light, with the normal transformed by
        // the pose.
        consumer.addVertex(pose.pose(), x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u / TEXTURE_SIZE, v / TEXTURE_SIZE)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal(pose, normalX, normalY, normalZ);
    }

    /**
     * Blends the previous-tick and current positions so the tether moves smoothly between ticks.
     */
    private static Vec3 interpolatedPosition(Entity entity, float partialTick) {
        return new Vec3(
                Mth.lerp(partialTick, entity.xo, entity.getX()),
                Mth.lerp(partialTick, entity.yo, entity.getY()),
                Mth.lerp(partialTick, entity.zo, entity.getZ()));
    }
}
