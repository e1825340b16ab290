/*
 * A chestplate that stacks to one, on the DAOFU armor material, which GeckoLib draws with
 * HeavyIronBracerChestplateRenderer. GeckoLib asks the provider given to createGeoRenderer for
 * that renderer and keeps this item's animation state in the cache it returns.
 */
package com.example.immortal_cultivation_mod.item;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The heavy iron bracers worn as a chestplate, drawn on the arms through GeckoLib.
 */
public class HeavyIronBracerChestplateItem extends ArmorItem implements GeoItem {
    /**
     * Built once per item instance, with this item as the animatable.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public HeavyIronBracerChestplateItem(Properties properties) {
        // stacksTo(1) is applied here, so callers need not set the stack size.
        super(ModArmorMaterials.DAOFU, ArmorItem.Type.CHESTPLATE, properties.stacksTo(1));
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // The renderer is made on first request, then the same one is returned for every entity,
        // stack and slot.
        consumer.accept(new GeoRenderProvider() {
            private HeavyIronBracerChestplateRenderer renderer;

            @Override
            public <T extends LivingEntity> HumanoidModel<?> getGeoArmorRenderer(T livingEntity, ItemStack itemStack,
                    EquipmentSlot equipmentSlot, HumanoidModel<T> original) {
                if (renderer == null) {
                    renderer = new HeavyIronBracerChestplateRenderer();
                }
                return renderer;
            }
        });
    }

    /**
     * No controllers are registered, so the model is drawn without animations.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
