/*
 * Stores one weapon inside a back-worn cloth sheath and swaps it with the player's main-hand item.
 * swapWeapon checks the hand, looks up the Curios "back_accessory" slots, and takes the first
 * cloth sheath there. It reads the sheathed weapon from a copy of that sheath, writes the hand
 * item into the copy, equips the copy, and puts the old weapon in the hand. The stored weapon and
 * the dye color sit under separate keys in the stack's CUSTOM_DATA tag. Every write copies that
 * tag, edits it, and sets it back. The color also sets the custom model data and picks a vanilla
 * wool texture.
 */
package com.example.immortal_cultivation_mod.item;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class ClothSheathItem extends Item implements GeoItem, ICurioItem {
    private static final String BACK_ACCESSORY = "back_accessory";
    private static final String STORED_WEAPON = "immortal_cultivation_mod.cloth_sheath_weapon";
    private static final String SHEATH_COLOR = "immortal_cultivation_mod.cloth_sheath_color";

    /**
     * Per-item GeckoLib instance cache, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ClothSheathItem(Properties properties) {
        super(properties);
    }

    /**
     * Returns false when the hand holds a non-empty item that QiInfusedWeapon.isWeapon rejects,
     * when the player has no Curios inventory or no back_accessory slot type, or when no sheath is
     * found. Otherwise the private overload decides.
     */
    public static boolean swapWeapon(ServerPlayer player) {
        ItemStack mainHand = player.getMainHandItem();
        if (!mainHand.isEmpty() && !QiInfusedWeapon.isWeapon(mainHand)) {
            return false;
        }
        return CuriosApi.getCuriosInventory(player).flatMap(handler -> handler.getStacksHandler(BACK_ACCESSORY).map(stacks -> swapWeapon(player, handler, stacks.getStacks(), mainHand))).orElse(false);
    }

    /**
     * Only the first slot holding a cloth sheath is used, and any later sheaths are ignored. When
     * both the hand and the sheath are empty it returns true without changing anything, so the
     * caller still sees the request as handled.
     */
    private static boolean swapWeapon(ServerPlayer player, ICuriosItemHandler handler, IDynamicStackHandler stacks, ItemStack mainHand) {
        for (int i = 0; i < stacks.getSlots(); i++) {
            ItemStack sheath = stacks.getStackInSlot(i);
            if (!sheath.is(ModItems.CLOTH_SHEATH.get())) {
                continue;
            }
            // The edits go to a copy, and they reach the slot only through setEquippedCurio below.
            ItemStack copy = sheath.copy();
            ItemStack oldWeapon = getStoredWeapon(copy, player.registryAccess());
            if (mainHand.isEmpty() && oldWeapon.isEmpty()) {
                return true;
            }
            // An empty hand removes the stored key. For example, with an empty hand and a sheathed
            // dao, the sheath is cleared and the dao goes to the hand.
            setStoredWeapon(copy, mainHand, player.registryAccess());
            handler.setEquippedCurio(BACK_ACCESSORY, i, copy);
            // oldWeapon may be the empty stack, which clears the hand when a weapon is being
            // sheathed.
            player.setItemInHand(InteractionHand.MAIN_HAND, oldWeapon);
            player.displayClientMessage(Component.translatable("message.immortal_cultivation_mod.cloth_sheath_swapped"), true);
            return true;
        }
        return false;
    }

    /**
     * Returns the empty stack when the key is absent; otherwise it rebuilds the stack from the
     * saved compound using the registry lookup.
     */
    public static ItemStack getStoredWeapon(ItemStack stack, HolderLookup.Provider registries) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains(STORED_WEAPON)) {
            return ItemStack.EMPTY;
        }
        return ItemStack.parseOptional(registries, tag.getCompound(STORED_WEAPON));
    }

    /**
     * The component tag is copied before editing and set back as a new CustomData. An empty weapon
     * removes the key rather than saving an empty entry, which keeps getStoredWeapon's absence
     * check accurate.
     */
    private static void setStoredWeapon(ItemStack sheath, ItemStack weapon, HolderLookup.Provider registries) {
        CompoundTag tag = sheath.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (weapon.isEmpty()) {
            tag.remove(STORED_WEAPON);
        } else {
            tag.put(STORED_WEAPON, weapon.saveOptional(registries));
        }
        sheath.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static boolean isWideWeapon(ItemStack weapon) {
        if (weapon.is(ModItems.DAO.get())) {
            return true;
        }
        // Forged weapons made from the dao recipe count as wide too
        CompoundTag tag = weapon.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // For a non-forged stack the forging compound is missing, so the recipe string is empty
        // and the check fails.
        return "dao".equals(tag.getCompound("immortal_cultivation_mod.forging").getString("recipe"));
    }

    public static DyeColor color(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A missing or unknown name falls back to WHITE. For example, an undyed sheath has no key,
        // reads "", and comes out white.
        return DyeColor.byName(tag.getString(SHEATH_COLOR), DyeColor.WHITE);
    }

    public static void setColor(ItemStack stack, DyeColor color) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putString(SHEATH_COLOR, color.getName());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // Model data is the dye id plus one, so white (id 0) maps to 1 and black (id 15) to 16.
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(color.getId() + 1));
    }

    public static ResourceLocation woolTexture(ItemStack stack) {
        // For example, a red sheath resolves to minecraft:textures/block/red_wool.png.
        return ResourceLocation.withDefaultNamespace("textures/block/" + color(stack).getName() + "_wool.png");
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Limits equipping to the same slot identifier that swapWeapon searches.
        return BACK_ACCESSORY.equals(slotContext.identifier());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
