/*
 * Holds one weapon slot and a pending carving, and shows both to RestrictionTableMenu. startPuzzle
 * checks a request and records the layer counts along with an end time in game ticks. serverTick,
 * run by the block's ticker, hands those counts to WeaponRestrictionSystem.addLayers once the time
 * has passed and then clears the carving. evolveWeapon raises a full weapon's tier at once. The
 * weapon, the carving and its end time are saved with the block.
 */
package com.example.immortal_cultivation_mod.block;

import com.example.immortal_cultivation_mod.item.WeaponRestrictionSystem;
import com.example.immortal_cultivation_mod.screen.RestrictionTableMenu;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The restriction table's weapon slot and its carving. A carving takes five ticks a layer; while it runs the table
 * is active and the weapon stays put, and when it ends the weapon holds the new layers.
 */
public class RestrictionTableBlockEntity extends BlockEntity implements Container, MenuProvider {
    /**
     * For example, 10 layers take 50 ticks.
     */
    private static final int TICKS_PER_LAYER = 5;
    private ItemStack weapon = ItemStack.EMPTY;
    /**
     * An empty array means idle. Otherwise it holds the pending count per restriction type, in the
     * order of RestrictionType.values().
     */
    private int[] carving = new int[0];
    /**
     * The absolute game time when the carving ends. It matters only while carving is non-empty.
     */
    private long carvingEndsAt;

    public RestrictionTableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.RESTRICTION_TABLE_BLOCK_ENTITY.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, RestrictionTableBlockEntity table) {
        // Game time keeps running while the chunk is unloaded, so a table loaded after the end
        // time finishes on its first tick.
        if (table.isActive() && level.getGameTime() >= table.carvingEndsAt) {
            // If the slot no longer holds a weapon, the layers are dropped, but the carving is
            // still cleared.
            if (WeaponRestrictionSystem.isWeapon(table.weapon)) {
                WeaponRestrictionSystem.addLayers(table.weapon, table.carving);
            }
            table.carving = new int[0];
            // Marks the entity dirty so the cleared carving is saved.
            table.setChanged();
        }
    }

    private boolean isActive() {
        return carving.length > 0;
    }

    /**
     * 0: the weapon's tier, 1: its carved layers, 2: 1 while a carving runs.
     */
    public int data(int index) {
        // Any index other than 0 and 1 reads the active flag.
        return switch (index) {
            case 0 -> WeaponRestrictionSystem.tier(weapon);
            case 1 -> WeaponRestrictionSystem.totalLayers(weapon);
            default -> isActive() ? 1 : 0;
        };
    }

    /**
     * Starts carving the layers, one count per restriction type; refused while a carving runs, without a weapon, or
     * when the layers are none or would pass 72.
     */
    public void startPuzzle(ServerPlayer player, int[] additions) {
        int total = Arrays.stream(additions).sum();
        // The length must equal the number of restriction types, and no count may be negative. For
        // example, a weapon with 60 of 72 layers accepts totals from 1 to 12 and refuses 13.
        if (isActive() || !WeaponRestrictionSystem.isWeapon(weapon)
                || additions.length != WeaponRestrictionSystem.RestrictionType.values().length
                || Arrays.stream(additions).anyMatch(count -> count < 0) || total <= 0
                || total > WeaponRestrictionSystem.MAX_LAYERS - WeaponRestrictionSystem.totalLayers(weapon)) {
            player.displayClientMessage(Component.translatable("message.immortal_cultivation_mod.restriction_table.cannot_carve"), true);
            return;
        }
        // Cloned so the caller's array can't change the pending carving later.
        carving = additions.clone();
        // Cast to long before multiplying. For example, 12 layers started at tick 1000 end at
        // 1060.
        carvingEndsAt = level.getGameTime() + (long) total * TICKS_PER_LAYER;
        setChanged();
    }

    /**
     * A weapon with all 72 layers and below tier 7 rises a tier; refused otherwise.
     */
    public void evolveWeapon(ServerPlayer player) {
        // Also refused while a carving runs, so a tier change never overlaps added layers.
        if (isActive() || !WeaponRestrictionSystem.isWeapon(weapon)
                || WeaponRestrictionSystem.totalLayers(weapon) < WeaponRestrictionSystem.MAX_LAYERS
                || WeaponRestrictionSystem.tier(weapon) >= WeaponRestrictionSystem.MAX_TIER) {
            player.displayClientMessage(Component.translatable("message.immortal_cultivation_mod.restriction_table.cannot_evolve"), true);
            return;
        }
        // Changes the stack in the slot in place. setChanged then marks it for saving.
        WeaponRestrictionSystem.evolve(weapon);
        setChanged();
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public ItemStack getItem(int slot) {
        return weapon;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // No weapon check happens here. startPuzzle and evolveWeapon test the stack when they run
        // instead.
        weapon = stack;
        setChanged();
    }

    @Override
    public int getMaxStackSize() {
        // The slot holds at most one item.
        return 1;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 blocks squared, measured from the block's centre.
        return !isRemoved() && player.distanceToSqr(getBlockPos().getX() + 0.5D, getBlockPos().getY() + 0.5D,
                getBlockPos().getZ() + 0.5D) <= 64.0D;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!weapon.isEmpty()) {
            // An empty slot writes no key, and loadAdditional reads a missing key as empty.
            tag.put("Weapon", weapon.save(registries));
        }
        tag.put("Carving", new IntArrayTag(carving));
        tag.putLong("CarvingEndsAt", carvingEndsAt);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        weapon = tag.contains("Weapon") ? ItemStack.parseOptional(registries, tag.getCompound("Weapon")) : ItemStack.EMPTY;
        // The tag type is checked before the cast, so an absent or differently typed entry loads
        // as idle.
        carving = tag.contains("Carving", Tag.TAG_INT_ARRAY) ? ((IntArrayTag) tag.get("Carving")).getAsIntArray() : new int[0];
        carvingEndsAt = tag.getLong("CarvingEndsAt");
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.immortal_cultivation_mod.restriction_table");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu gets this entity as its container, so it reads and writes the real slot.
        return new RestrictionTableMenu(containerId, playerInventory, this);
    }
}
