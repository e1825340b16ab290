package com.example.immortal_cultivation_mod.item;

import com.example.immortal_cultivation_mod.entity.ThrowingKnifeEntity;

import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

/**
 * Throwing knives: used, one is thrown; the heavy attack throws one harder. A knife picked up goes back onto a
 * held stack of the same knives.
 */
public class ThrowingKnifeItem extends Item {
    private static final float THROW_SPEED = 1.6F;
    private static final float HEAVY_THROW_SPEED = 2.2F;

    public ThrowingKnifeItem(Properties properties) {
        super(properties.attributes(new ItemAttributeModifiers(4.0D, -2.0D)));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server throws. sidedSuccess still reports success on the client and consume on
        // the server.
        if (player instanceof ServerPlayer serverPlayer) {
            throwKnife(serverPlayer, stack, false);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /**
     * Throws one knife from the main hand as a heavy throw; false when the hand holds none.
     */
    public static boolean throwHeavy(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        // An empty hand holds air, not a knife, so a true result always means one was thrown.
        if (!(stack.getItem() instanceof ThrowingKnifeItem)) {
            return false;
        }
        throwKnife(player, stack, true);
        return true;
    }

    private static void throwKnife(ServerPlayer player, ItemStack stack, boolean heavy) {
        // The entity carries a one-knife copy. The held stack is shrunk separately, and not at all
        // in creative.
        ThrowingKnifeEntity knife = new ThrowingKnifeEntity(player.level(), player, stack.copyWithCount(1), heavy);
        knife.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, heavy ? HEAVY_THROW_SPEED : THROW_SPEED, 0.5F);
        player.level().addFreshEntity(knife);
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
    }

    /**
     * Puts the knife onto the held stack when it is the same knife and has room.
     */
    public static boolean tryStoreKnife(ItemStack held, ItemStack knife, HolderLookup.Provider registries) {
        // Knives with differing data, such as channelled qi or restrictions, never merge. A full
        // stack also refuses.
        if (!(held.getItem() instanceof ThrowingKnifeItem) || !ItemStack.isSameItemSameComponents(held, knife)
                || held.getCount() >= held.getMaxStackSize()) {
            return false;
        }
        held.grow(1);
        return true;
    }
}
