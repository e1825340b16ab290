// Stand-in for Minecraft's AbstractContainerMenu: an open container screen's slots and data; the server's menu sends its changes to the client's copy.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private AbstractContainerMenu remote;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    /** Shift-click: moves the slot's stack elsewhere; returns what was moved, or EMPTY. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
    }

    /** Stand-in only: ties this server menu to the client's copy that its changes go to. */
    public void setRemote(AbstractContainerMenu remote) {
        this.remote = remote;
    }

    /** Sends the slots' stacks and the data that changed to the client's copy of the menu; each data value goes as 16 bits. */
    public void broadcastChanges() {
        if (remote == null) {
            return;
        }
        for (int index = 0; index < slots.size() && index < remote.slots.size(); index++) {
            Slot clientSlot = remote.slots.get(index);
            if (clientSlot.container != null && slots.get(index).container != clientSlot.container) {
                clientSlot.set(slots.get(index).getItem().copy());
            }
        }
        for (int data = 0; data < dataSlots.size() && data < remote.dataSlots.size(); data++) {
            for (int index = 0; index < dataSlots.get(data).getCount(); index++) {
                remote.dataSlots.get(data).set(index, (short) dataSlots.get(data).get(index));
            }
        }
    }

    /**
     * Moves the stack into the slots from start to end (exclusive), filling matching stacks first, then empty
     * slots; true when any of it moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int step = 0; step < end - start && !stack.isEmpty(); step++) {
                Slot slot = slots.get(reverse ? end - 1 - step : start + step);
                ItemStack existing = slot.getItem();
                int limit = Math.min(slot.getMaxStackSize(), stack.getMaxStackSize());
                if (pass == 0 && !existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                    int count = Math.min(stack.getCount(), limit - existing.getCount());
                    if (count > 0) {
                        existing.grow(count);
                        stack.shrink(count);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && existing.isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(Math.min(stack.getCount(), limit)));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
