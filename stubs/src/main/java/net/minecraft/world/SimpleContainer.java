// Stand-in for Minecraft's SimpleContainer: a container over its own list of stacks.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) {
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    /**
     * No stack-size cap or setChanged call here, unlike Minecraft's.
     */
    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }
}
