// Stand-in for NeoForge's IItemHandler: item slots that other blocks insert into and extract from.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Returns what did not fit; with simulate nothing changes. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    /** Returns what came out; with simulate nothing changes. */
    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    /**
     * NeoForge leaves this abstract; here it defaults true.
     */
    default boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }
}
