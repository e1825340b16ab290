/*
 * Implements a helmet-type mask that can be worn in the vanilla head slot or in a Curios
 * "head_accessory" slot, and stores a disguise skin name in the stack's custom data. On the
 * server, inventory ticks and Curios equip events pick a random skin from a fixed list, and a mask
 * that is newly put on gets a skin different from its current one. getEquippedMask finds the worn
 * mask, checking the helmet first and then the curio slots, and makes sure it has a valid skin;
 * disguiseTexture turns that skin into a texture location. Rendering goes through a GeckoLib armor
 * renderer that is created on first use.
 */
package com.example.immortal_cultivation_mod.item;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class DisguiseMaskItem extends ArmorItem implements GeoItem, ICurioItem {
    /**
     * Custom-data key for the selected skin name; any stored value not in SKINS is treated as no
     * skin at all.
     */
    private static final String DISGUISE_SKIN = "immortal_cultivation_mod.disguise_skin";
    /**
     * Custom-data flag recording that the stack was already in the HEAD slot on an earlier tick,
     * so a new skin is rolled only when the mask moves into the slot, not on every tick.
     */
    private static final String HELMET_EQUIPPED = "immortal_cultivation_mod.disguise_helmet_equipped";
    /**
     * Allowed skin names; each one maps to textures/entity/<name>.png, and the reroll below relies
     * on their list indices.
     */
    private static final List<String> SKINS = List.of("zhuji1", "zhuji2", "zhuji3", "jindan1", "jindan2");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public DisguiseMaskItem(Properties properties) {
        // Registered as a helmet so the vanilla head slot accepts it; a stack size of 1 keeps each
        // skin bound to a single mask.
        super(ModArmorMaterials.DAOFU, ArmorItem.Type.HELMET, properties.stacksTo(1).durability(220));
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.inventoryTick(stack, level, entity, slotId, isSelected);
        // Only the server writes skin data, and only for living holders.
        if (level.isClientSide || !(entity instanceof LivingEntity living)) {
            return;
        }
        // copyTag returns a separate copy, so the edits below take effect only when written back
        // with stack.set.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Reference comparison: this is true only when this exact stack object sits in the head
        // slot.
        boolean equippedAsHelmet = living.getItemBySlot(EquipmentSlot.HEAD) == stack;
        boolean wasEquippedAsHelmet = tag.getBoolean(HELMET_EQUIPPED);
        if (equippedAsHelmet && !wasEquippedAsHelmet) {
            String currentSkin = tag.getString(DISGUISE_SKIN);
            int selectedIndex;
            // Picks uniformly among the other skins by drawing from size-1 values and shifting up
            // past the current index; with "zhuji3" at index 2, draws 0..3 map to 0, 1, 3, 4, so
            // index 2 never comes back.
            if (SKINS.contains(currentSkin) && SKINS.size() > 1) {
                int currentIndex = SKINS.indexOf(currentSkin);
                selectedIndex = living.getRandom().nextInt(SKINS.size() - 1);
                if (selectedIndex >= currentIndex) {
                    selectedIndex++;
                }
            } else {
                // With no valid current skin, any of the five skins can be chosen.
                selectedIndex = living.getRandom().nextInt(SKINS.size());
            }
            tag.putString(DISGUISE_SKIN, SKINS.get(selectedIndex));
            tag.putBoolean(HELMET_EQUIPPED, true);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            // A valid skin was just written, so the ensureDisguiseSkin fallback is skipped this
            // tick.
            return;
        }
        // Taking the mask off clears the flag, so the next time it goes on a new skin is rolled.
        if (!equippedAsHelmet && wasEquippedAsHelmet) {
            tag.remove(HELMET_EQUIPPED);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            return;
        }
        // When the slot state has not changed, this only assigns a skin if none is valid, for
        // example to a fresh mask lying in the inventory.
        ensureDisguiseSkin(stack, living);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Curios accepts the mask only in the head_accessory slot type.
        return "head_accessory".equals(slotContext.identifier());
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack previousStack, ItemStack stack) {
        LivingEntity wearer = slotContext.entity();
        // No equipped flag is used here: every Curios equip into head_accessory on the server
        // rolls a new skin.
        if (wearer.level().isClientSide || !"head_accessory".equals(slotContext.identifier())) {
            return;
        }
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        String currentSkin = tag.getString(DISGUISE_SKIN);
        int selectedIndex;
        if (SKINS.contains(currentSkin) && SKINS.size() > 1) {
            int currentIndex = SKINS.indexOf(currentSkin);
            selectedIndex = wearer.getRandom().nextInt(SKINS.size() - 1);
            if (selectedIndex >= currentIndex) {
                selectedIndex++;
            }
        } else {
            selectedIndex = wearer.getRandom().nextInt(SKINS.size());
        }
        tag.putString(DISGUISE_SKIN, SKINS.get(selectedIndex));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Returns true only when it wrote a new skin; it returns false for other items, on the client,
     * or when the stored skin is already valid.
     */
    public static boolean ensureDisguiseSkin(ItemStack stack, LivingEntity wearer) {
        if (!stack.is(ModItems.DISGUISE_MASK.get()) || wearer.level().isClientSide) {
            return false;
        }
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        String currentSkin = tag.getString(DISGUISE_SKIN);
        if (SKINS.contains(currentSkin)) {
            return false;
        }
        tag.putString(DISGUISE_SKIN, SKINS.get(wearer.getRandom().nextInt(SKINS.size())));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return true;
    }

    /**
     * The helmet slot takes priority over Curios; returns ItemStack.EMPTY when no mask is worn,
     * and on the server it may assign a skin as a side effect.
     */
    public static ItemStack getEquippedMask(LivingEntity entity) {
        ItemStack helmet = entity.getItemBySlot(EquipmentSlot.HEAD);
        if (helmet.is(ModItems.DISGUISE_MASK.get())) {
            ensureDisguiseSkin(helmet, entity);
            return helmet;
        }

        // A one-element array lets the lambdas store the result, because captured locals must be
        // effectively final.
        final ItemStack[] result = {ItemStack.EMPTY};
        CuriosApi.getCuriosInventory(entity).ifPresent(handler -> handler.getStacksHandler("head_accessory").ifPresent(stacksHandler -> {
            IDynamicStackHandler stacks = stacksHandler.getStacks();
            for (int slot = 0; slot < stacks.getSlots(); slot++) {
                ItemStack stack = stacks.getStackInSlot(slot);
                if (stack.is(ModItems.DISGUISE_MASK.get())) {
                    ensureDisguiseSkin(stack, entity);
                    result[0] = stack;
                    // This return only leaves the lambda, so the scan stops at the first mask in
                    // slot order.
                    return;
                }
            }
        }));
        return result[0];
    }

    public static boolean isWearing(LivingEntity entity) {
        return !getEquippedMask(entity).isEmpty();
    }

    /**
     * Returns null when no valid skin is stored, for example on a client copy before the server
     * assigned one; "jindan1" becomes immortal_cultivation_mod:textures/entity/jindan1.png.
     */
    public static ResourceLocation disguiseTexture(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        String skin = tag.getString(DISGUISE_SKIN);
        if (!SKINS.contains(skin)) {
            return null;
        }
        return ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "textures/entity/" + skin + ".png");
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private DisguiseMaskArmorRenderer renderer;

            @Override
            public <T extends LivingEntity> HumanoidModel<?> getGeoArmorRenderer(T livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, HumanoidModel<T> original) {
                // The renderer is built once per provider, on the first request, and then reused.
                if (renderer == null) {
                    renderer = new DisguiseMaskArmorRenderer();
                }
                return renderer;
            }
        });
    }

    /**
     * No animation controllers are registered, so the mask model is never animated.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
