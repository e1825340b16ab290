package com.example.immortal_cultivation_mod.magicritual.ui;

import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCenterBlockEntity;
import com.example.immortal_cultivation_mod.magicritual.center.CenterTargetPolicy;
import com.example.immortal_cultivation_mod.screen.ModScreens;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * A center's menu: its fuel slot above the player's inventory. Only those who may edit the center take fuel out.
 */
public class MagicCenterMenu extends AbstractContainerMenu {
    /**
     * Slot 0 is fuel and slots 1 to 36 the player's inventory; the end is exclusive, as
     * moveItemStackTo expects.
     */
    private static final int INVENTORY_START = 1;
    private static final int INVENTORY_END = 37;
    private final MagicCenterBlockEntity center;
    private final ContainerData data;

    /**
     * Client-side constructor: the energy's two data slots are filled by the server's data sync.
     */
    public MagicCenterMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // The server must write the center's position as extra data; both energy slots read 0
        // until the first sync.
        this(containerId, playerInventory,
                (MagicCenterBlockEntity) playerInventory.player.level().getBlockEntity(BlockPos.STREAM_CODEC.decode(extraData)),
                new SimpleContainerData(2));
    }

    public MagicCenterMenu(int containerId, Inventory playerInventory, MagicCenterBlockEntity center) {
        // The server reads the energy live from the center, in two 16-bit halves, as data slots carry 16 bits each.
        this(containerId, playerInventory, center, new ContainerData() {
            // Only the low 32 bits travel. For 70000 (0x11170), index 0 gives 0x1170 and index 1
            // gives 0x1.
            @Override public int get(int index) { return (int) (center.getEnergy() >>> 16 * index & 0xFFFF); }
            // Ignored: the server's values always come from the center.
            @Override public void set(int index, int value) { }
            @Override public int getCount() { return 2; }
        });
    }

    private MagicCenterMenu(int containerId, Inventory playerInventory, MagicCenterBlockEntity center, ContainerData data) {
        super(ModScreens.MAGIC_CENTER_MENU.get(), containerId);
        this.center = center;
        this.data = data;
        addDataSlots(data);
        // Added first so it is index 0, which quickMoveStack and INVENTORY_START rely on.
        addSlot(new SlotItemHandler(center.getFuelSlot(), 0, 80, 35) {
            @Override
            public boolean mayPickup(Player player) {
                return CenterTargetPolicy.canWithdrawFuel(center, player);
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 are the three main rows; 0 to 8, the hotbar, follow at
                // y 142.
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
     * The center's energy as the server last sent it.
     */
    public long energy() {
        // Rebuilds the split: 0x1170 | 0x1 << 16 = 70000. The masks drop any sign extension of
        // each half.
        return data.get(0) & 0xFFFF | (long) (data.get(1) & 0xFFFF) << 16;
    }

    /**
     * Shift-click moves stones into the fuel slot, and fuel back into the inventory for those who may take it.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        // Shift-clicking fuel out follows the same rule as picking it up by hand.
        if (!slot.hasItem() || index == 0 && !slot.mayPickup(player)) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        // Fuel goes into the inventory, hotbar end first; inventory items try only the fuel slot.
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
        // 64 is 8 blocks squared from the center point.
        return !center.isRemoved() && player.distanceToSqr(center.centerPoint()) <= 64.0D;
    }
}
