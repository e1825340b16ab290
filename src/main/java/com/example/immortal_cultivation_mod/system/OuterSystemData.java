package com.example.immortal_cultivation_mod.system;

import java.util.Optional;

import com.example.immortal_cultivation_mod.item.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The player's outer-system state, kept in the player's persistent data. A player has an outer system while the
 * system item is in their inventory.
 */
public final class OuterSystemData {
    private static final String KEY = "immortal_cultivation_mod.outer_system";

    private OuterSystemData() {
    }

    /**
     * Returns a copy, so changes only take effect through save.
     */
    public static CompoundTag read(ServerPlayer player) {
        // A missing key yields an empty compound, so a player with no state reads as empty, never
        // null.
        return player.getPersistentData().getCompound(KEY).copy();
    }

    public static void save(ServerPlayer player, CompoundTag state) {
        player.getPersistentData().put(KEY, state);
    }

    /**
     * The state carries over to the new player on respawn, as the cultivation data does.
     */
    public static void copyPersistentData(Player original, Player copy) {
        if (original.getPersistentData().contains(KEY)) {
            // The tag is copied so the old and new player objects never share one.
            copy.getPersistentData().put(KEY, original.getPersistentData().getCompound(KEY).copy());
        }
    }

    public static Optional<ItemStack> equipped(ServerPlayer player) {
        // This searches only the main inventory list, not armour or the off hand, and the first
        // matching stack wins.
        return player.getInventory().items.stream()
                .filter(stack -> stack.is(ModItems.SYSTEM.get()))
                .findFirst();
    }

    /**
     * The System shop is the only outer system, so an equipped system is always the shop. Null when none is
     * equipped.
     */
    public static OuterSystemType type(ServerPlayer player) {
        return equipped(player).isPresent() ? OuterSystemType.SYSTEM_SHOP : null;
    }
}
