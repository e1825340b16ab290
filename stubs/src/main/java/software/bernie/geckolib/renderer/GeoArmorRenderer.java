// Stand-in for GeckoLib's GeoArmorRenderer: draws a GeckoLib armour piece over the wearer's humanoid model. Before each
// draw it is prepared for the entity, stack and slot: it reads its model, finds the armour bones there by name, and
// decides which of its bones show; drawing puts one vertex per shown bone into the buffer of the piece's texture.
package software.bernie.geckolib.renderer;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public class GeoArmorRenderer<T extends Item & GeoItem> extends HumanoidModel<LivingEntity> {
    /** The model's armour bones, null where the model has none by that name. */
    protected GeoBone head;
    protected GeoBone body;
    protected GeoBone rightArm;
    protected GeoBone leftArm;
    protected GeoBone rightLeg;
    protected GeoBone leftLeg;
    private List<GeoBone> bones = List.of();
    private final GeoModel<T> model;
    private Entity currentEntity;
    private ItemStack currentStack = ItemStack.EMPTY;
    private MultiBufferSource bufferSource;

    public GeoArmorRenderer(GeoModel<T> model) {
        super(new ModelPart());
        this.model = model;
    }

    public GeoModel<T> getGeoModel() {
        return model;
    }

    public Entity getCurrentEntity() {
        return currentEntity;
    }

    public ItemStack getCurrentStack() {
        return currentStack;
    }

    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    public void prepForRender(Entity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> baseModel, MultiBufferSource bufferSource,
            float partialTick, float limbSwing, float limbSwingAmount, float netHeadYaw, float headPitch) {
        this.currentEntity = entity;
        this.currentStack = stack;
        this.bufferSource = bufferSource;
        @SuppressWarnings("unchecked")
        BakedGeoModel baked = model.getBakedModel(model.getModelResource((T) stack.getItem()));
        bones = baked.topLevelBones();
        head = baked.getBone("armorHead").orElse(null);
        body = baked.getBone("armorBody").orElse(null);
        rightArm = baked.getBone("armorRightArm").orElse(null);
        leftArm = baked.getBone("armorLeftArm").orElse(null);
        rightLeg = baked.getBone("armorRightLeg").orElse(null);
        leftLeg = baked.getBone("armorLeftLeg").orElse(null);
        applyBoneVisibilityBySlot(slot);
    }

    /** By default the bones of the slot show: the head for a helmet, the body and arms for a chestplate, the legs below. */
    protected void applyBoneVisibilityBySlot(EquipmentSlot slot) {
        setAllBonesVisible(false);
        switch (slot) {
            case HEAD -> setBoneVisible(head, true);
            case CHEST -> {
                setBoneVisible(body, true);
                setBoneVisible(rightArm, true);
                setBoneVisible(leftArm, true);
            }
            // FEET shows the leg bones here; GeckoLib shows its boot bones, armorRightBoot and
            // armorLeftBoot, for that slot.
            case LEGS, FEET -> {
                setBoneVisible(rightLeg, true);
                setBoneVisible(leftLeg, true);
            }
            default -> {
            }
        }
    }

    public void setAllBonesVisible(boolean visible) {
        for (GeoBone bone : bones()) {
            setBoneVisible(bone, visible);
        }
    }

    protected void setBoneVisible(GeoBone bone, boolean visible) {
        if (bone != null) {
            bone.setHidden(!visible);
        }
    }

    public List<GeoBone> bones() {
        return bones;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        VertexConsumer target = buffer != null ? buffer
                : bufferSource.getBuffer(RenderType.armorCutoutNoCull(getTextureLocation((T) currentStack.getItem())));
        for (GeoBone bone : bones()) {
            if (!bone.isHidden()) {
                drawPart(poseStack, target, packedLight, color);
            }
        }
    }
}
