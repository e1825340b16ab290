package com.example.immortal_cultivation_mod.magicritual.ui;

import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCenterBlockEntity;
import com.example.immortal_cultivation_mod.magicritual.center.CenterTargetPolicy;
import com.example.immortal_cultivation_mod.screen.ModScreens;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * A center's menu: its fuel slot above the player's inventory. Only those who may edit the center take fuel out.
 */
public class MagicCenterMenu extends AbstractContainerMenu {
    private static final int INVENTORY_START = 1;
    private static final int INVENTORY_END = 37;
    private final MagicCenterBlockEntity center;

    public MagicCenterMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory,
                (MagicCenterBlockEntity) playerInventory.player.level().getBlockEntity(BlockPos.STREAM_CODEC.decode(extraData)));
    }

    public MagicCenterMenu(int containerId, Inventory playerInventory, MagicCenterBlockEntity center) {
        super(ModScreens.MAGIC_CENTER_MENU.get(), containerId);
        this.center = center;
        addSlot(new SlotItemHandler(center.getFuelSlot(), 0, 80, 35) {
            @Override
            public boolean mayPickup(Player player) {
                return CenterTargetPolicy.canWithdrawFuel(center, player);
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(playerInventory, 9 + row * 9 + column, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 142));
        }
    }

    public MagicCenterBlockEntity center() {
        return center;
    }

    /**
     * Shift-click moves stones into the fuel slot, and fuel back into the inventory for those who may take it.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem() || index == 0 && !slot.mayPickup(player)) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        boolean changed = index == 0
                ? moveItemStackTo(stack, INVENTORY_START, INVENTORY_END, true)
                : moveItemStackTo(stack, 0, INVENTORY_START, false);
        if (!changed) {
            return ItemStack.EMPTY;
        }
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        return moved;
    }

    @Override
    public boolean stillValid(Player player) {
        return !center.isRemoved() && player.distanceToSqr(center.centerPoint()) <= 64.0D;
    }
}
