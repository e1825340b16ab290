/*
 * Shoots flying needles for a player wearing the sleeve arrow in either hand, taking them from the
 * first needle stack found in the inventory. canFire gates a shot on a worn sleeve, a needle and
 * the item cooldown; fireNeedle then spawns the needle with the sleeve's channelled qi, spends
 * that qi, uses up a needle, starts the cooldown and tells watching clients which arm fired. The
 * main hand is always checked before the off hand, so with a sleeve in each hand the main one
 * fires and carries the qi.
 */
package com.example.immortal_cultivation_mod.item;

import com.example.immortal_cultivation_mod.entity.FlyingNeedleEntity;
import com.example.immortal_cultivation_mod.network.CombatPayloads;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The sleeve arrow: worn in either hand it shoots flying needles from the inventory in place of the attacks, the
 * heavy attack an explosive one. It needs a short rest between shots.
 */
public class XiujianItem extends Item {
    private static final float NEEDLE_SPEED = 2.4F;
    private static final int COOLDOWN_TICKS = 10;

    public XiujianItem(Properties properties) {
        super(properties);
    }

    public static boolean isHeld(Player player) {
        return player.getMainHandItem().getItem() instanceof XiujianItem;
    }

    public static boolean isEquipped(Player player) {
        return isHeld(player) || player.getOffhandItem().getItem() instanceof XiujianItem;
    }

    /**
     * Worn, rested, and with a needle to shoot.
     */
    public static boolean canFire(Player player) {
        // Order matters: sleeve falls back to the off-hand item, so its cooldown is only looked up
        // once isEquipped holds.
        return isEquipped(player) && !needles(player).isEmpty()
                && !player.getCooldowns().isOnCooldown(sleeve(player).getItem());
    }

    /**
     * Shoots one needle, with the qi channelled into the sleeve arrow.
     */
    public static void fireNeedle(ServerPlayer player, boolean explosive) {
        // Checked again here, so a call without a needle, a sleeve or a finished cooldown shoots
        // nothing and spends nothing.
        if (!canFire(player)) {
            return;
        }
        ItemStack sleeve = sleeve(player);
        ItemStack needles = needles(player);
        // The qi damage and qi are read before they are spent below, so the needle carries the
        // full amount.
        FlyingNeedleEntity needle = new FlyingNeedleEntity(player.serverLevel(), player, needles,
                QiInfusedWeapon.injectedQiDamage(sleeve), QiInfusedWeapon.getQi(sleeve), explosive);
        needle.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, NEEDLE_SPEED, 0.2F);
        player.serverLevel().addFreshEntity(needle);
        // Spending all the injected damage also drops the stored qi to zero, so only the first
        // needle after channelling carries any qi.
        QiInfusedWeapon.consumeInjectedQiDamage(sleeve, QiInfusedWeapon.injectedQiDamage(sleeve));
        if (!player.getAbilities().instabuild) {
            needles.shrink(1);
        }
        // The cooldown is kept per item, so both sleeves, being the same item, rest together for
        // the ten ticks.
        player.getCooldowns().addCooldown(sleeve.getItem(), COOLDOWN_TICKS);
        boolean mainHand = isHeld(player);
        player.swing(mainHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, true);
        // Sent to every client tracking the player and to the player itself, picking the right-arm
        // animation for the main hand and the left-arm one otherwise.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new CombatPayloads.ClientboundSwordComboAnimationPayload(
                player.getUUID(), mainHand ? CombatPayloads.XIUJIAN_FIRE_RIGHT_ANIMATION : CombatPayloads.XIUJIAN_FIRE_LEFT_ANIMATION));
    }

    private static ItemStack sleeve(Player player) {
        return isHeld(player) ? player.getMainHandItem() : player.getOffhandItem();
    }

    private static ItemStack needles(Player player) {
        // Walks the slots in inventory order, hotbar first, and returns the live stack, so
        // shrinking it takes a needle out of the inventory.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (player.getInventory().getItem(slot).is(ModItems.FLYING_NEEDLE.get())) {
                return player.getInventory().getItem(slot);
            }
        }
        return ItemStack.EMPTY;
    }
}
