// Stand-in for Minecraft's Container: a fixed number of item slots.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * removeItem, setChanged and stillValid have defaults here; Minecraft's interface leaves them
 * abstract.
 */
public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    default ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack removed = stack.copyWithCount(Math.min(amount, stack.getCount()));
        stack.shrink(removed.getCount());
        setChanged();
        return removed;
    }

    default void setChanged() {
    }

    default int getMaxStackSize() {
        return 99;
    }

    default boolean stillValid(Player player) {
        return true;
    }
}
