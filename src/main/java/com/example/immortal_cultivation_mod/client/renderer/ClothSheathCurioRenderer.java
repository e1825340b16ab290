/*
 * Draws a cloth sheath worn in a curio slot, but only when the sheath holds a weapon and the
 * wearer's model is humanoid. The stored weapon picks one of two GeckoLib armour renderers, which
 * are built once and reused on every call. The chosen renderer follows the wearer's body, is
 * prepared as chest armour and is drawn into the current pose.
 */
package com.example.immortal_cultivation_mod.client.renderer;

import com.example.immortal_cultivation_mod.item.ClothSheathItem;
import com.example.immortal_cultivation_mod.item.ClothSheathThinArmorRenderer;
import com.example.immortal_cultivation_mod.item.ClothSheathWideArmorRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

public class ClothSheathCurioRenderer implements ICurioRenderer {
    private final ClothSheathThinArmorRenderer thinRenderer = new ClothSheathThinArmorRenderer();
    private final ClothSheathWideArmorRenderer wideRenderer = new ClothSheathWideArmorRenderer();

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext,
            PoseStack poseStack, RenderLayerParent<T, M> renderLayerParent, MultiBufferSource buffer,
            int packedLight, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
            float netHeadYaw, float headPitch) {
        LivingEntity entity = slotContext.entity();
        // Reads the weapon kept in the sheath stack, using the wearer's registry access.
        ItemStack weapon = ClothSheathItem.getStoredWeapon(stack, entity.registryAccess());
        // An empty sheath draws nothing, and non-humanoid parents are skipped because
        // prepForRender takes a humanoid base model.
        if (weapon.isEmpty() || !(renderLayerParent.getModel() instanceof HumanoidModel<?> humanoidModel)) {
            return;
        }

        GeoArmorRenderer<ClothSheathItem> renderer = ClothSheathItem.isWideWeapon(weapon) ? wideRenderer : thinRenderer;
        // Push and pop keep the sneak offset from leaking into later render layers.
        poseStack.pushPose();
        ICurioRenderer.translateIfSneaking(poseStack, entity);
        // The raw cast works because GeckoLib armour renderers are humanoid models themselves.
        ICurioRenderer.followBodyRotations(entity, (HumanoidModel) renderer);
        renderer.prepForRender(entity, stack, EquipmentSlot.CHEST, (HumanoidModel) humanoidModel, buffer,
                partialTicks, limbSwing, limbSwingAmount, netHeadYaw, headPitch);
        // A colour of -1 is opaque white, which leaves the texture colours unchanged.
        renderer.renderToBuffer(poseStack, null, packedLight, OverlayTexture.NO_OVERLAY, -1);
        poseStack.popPose();
    }
}
