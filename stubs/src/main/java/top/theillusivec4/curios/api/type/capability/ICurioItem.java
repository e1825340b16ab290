// Stand-in for Curios' ICurioItem: an item's behaviour in curio slots.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

public interface ICurioItem {
    default boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    default void onEquip(SlotContext slotContext, ItemStack previousStack, ItemStack stack) {
    }
}
