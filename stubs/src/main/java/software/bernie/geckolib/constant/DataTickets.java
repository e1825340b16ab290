// Stand-in for GeckoLib's DataTickets: keys of the data an animation state carries.
package software.bernie.geckolib.constant;

import net.minecraft.world.item.ItemStack;

public final class DataTickets {
    public static final DataTicket<ItemStack> ITEMSTACK = new DataTicket<>("itemstack", ItemStack.class);

    private DataTickets() {
    }

    public record DataTicket<D>(String id, Class<? extends D> objectType) {
    }
}
