/*
 * Serves as the container menu for the restriction table, with one weapon slot followed by the
 * player's 27 main-inventory slots and 9 hotbar slots. Three synced integers describe the table:
 * tier, progress and an active flag. While the active flag is set, the weapon slot can neither
 * take nor give items. On the server, the block entity acts as both the container and the data
 * source, and puzzle or evolve requests are forwarded to it. On the client, a one-slot
 * SimpleContainer and plain data are used, filled in by synchronisation.
 */
package com.example.immortal_cultivation_mod.screen;

import com.example.immortal_cultivation_mod.block.RestrictionTableBlockEntity;
import com.example.immortal_cultivation_mod.item.WeaponRestrictionSystem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class RestrictionTableMenu extends AbstractContainerMenu {
    public static final int IMAGE_WIDTH = 360;
    public static final int IMAGE_HEIGHT = 287;
    public static final int WEAPON_X = 171;
    public static final int WEAPON_Y = 63;
    public static final int PLAYER_INV_X = 99;
    public static final int PLAYER_INV_Y = 205;

    private final Container container;
    private final ContainerData data;
    private final RestrictionTableBlockEntity table;

    public RestrictionTableMenu(int id, Inventory playerInventory) {
        // This is the client-side form, with a null table. startPuzzle and evolve do nothing here.
        this(id, playerInventory, new SimpleContainer(1), new SimpleContainerData(3), null);
    }

    public RestrictionTableMenu(int id, Inventory playerInventory, RestrictionTableBlockEntity table) {
        // The data view reads live from the block entity, and its set ignores writes. The values
        // reach the client through addDataSlots.
        this(id, playerInventory, table, new ContainerData() {
            @Override public int get(int index) { return table.data(index); }
            @Override public void set(int index, int value) { }
            @Override public int getCount() { return 3; }
        }, table);
    }

    private RestrictionTableMenu(int id, Inventory playerInventory, Container container, ContainerData data, RestrictionTableBlockEntity table) {
        super(ModScreens.RESTRICTION_TABLE.get(), id);
        this.container = container;
        this.data = data;
        this.table = table;

        addSlot(new Slot(container, 0, WEAPON_X, WEAPON_Y) {
            @Override public boolean mayPlace(ItemStack stack) { return WeaponRestrictionSystem.isWeapon(stack) && !RestrictionTableMenu.this.active(); }
            @Override public boolean mayPickup(Player player) { return !RestrictionTableMenu.this.active(); }
        });

        // Menu slots 1–27 map to inventory indices 9–35, and the hotbar row follows as slots 28–36
        // with inventory indices 0–8.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, PLAYER_INV_X + col * 18, PLAYER_INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // The y value 263 puts the hotbar 4px below the third inventory row, since 205 + 3 ×
            // 18 = 259.
            addSlot(new Slot(playerInventory, col, PLAYER_INV_X + col * 18, 263));
        }
        addDataSlots(data);
    }

    public void startPuzzle(Player player, int[] additions) {
        // Only a ServerPlayer reaches the table, so calls made from the client side do nothing.
        if (table != null && player instanceof ServerPlayer serverPlayer) table.startPuzzle(serverPlayer, additions);
    }

    public void evolve(Player player) {
        if (table != null && player instanceof ServerPlayer serverPlayer) table.evolveWeapon(serverPlayer);
    }

    public int tier() { return data.get(0); }
    public int progress() { return data.get(1); }
    /**
     * Index 2 holds the lock flag, and any non-zero value counts as active.
     */
    public boolean active() { return data.get(2) != 0; }

    @Override
    public boolean stillValid(Player player) { return container.stillValid(player); }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack source = slot.getItem();
        ItemStack copy = source.copy();
        if (index == 0) {
            // Moving out of the weapon slot is refused while the table is active. Otherwise the
            // search runs in reverse across slots 1 to the end, so the hotbar is tried first.
            if (active() || !moveItemStackTo(source, 1, slots.size(), true)) return ItemStack.EMPTY;
        } else {
            // Shift-clicking from the player's inventory only moves weapons, and only into slot 0.
            if (!WeaponRestrictionSystem.isWeapon(source)) return ItemStack.EMPTY;
            if (!moveItemStackTo(source, 0, 1, false)) return ItemStack.EMPTY;
        }
        if (source.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        // The pre-move copy is returned to signal that something moved. An empty result stops the
        // caller from repeating the move.
        return copy;
    }
}
