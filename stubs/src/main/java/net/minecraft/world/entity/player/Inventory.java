// Stand-in for Minecraft's Inventory: the player's 36 main slots, the selected hotbar slot and the offhand, as a container.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    /** Feet, legs, chest and head. */
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    /** The main slots, then the offhand. */
    @Override
    public int getContainerSize() {
        // Armour is not counted, so the offhand is slot 36, unlike Minecraft, where armour takes
        // slots 36 to 39 and the offhand slot 40.
        return items.size() + offhand.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot < items.size() ? items.get(slot) : offhand.get(slot - items.size());
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < items.size()) {
            items.set(slot, stack);
        } else {
            offhand.set(slot - items.size(), stack);
        }
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    /** Fills matching stacks first, then empty slots; true when the whole stack went in (it is left empty). */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        for (ItemStack slot : items) {
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                if (moved > 0) {
                    slot.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(i, stack.copyWithCount(moved));
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    /** Every stack the player carries or wears gets its inventory tick, the selected one told so. */
    public void tick() {
        for (NonNullList<ItemStack> compartment : java.util.List.of(items, armor, offhand)) {
            for (int slot = 0; slot < compartment.size(); slot++) {
                ItemStack stack = compartment.get(slot);
                if (!stack.isEmpty()) {
                    stack.getItem().inventoryTick(stack, player.level(), player, slot, compartment == items && slot == selected);
                }
            }
        }
    }
}
