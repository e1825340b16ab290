// Stand-in for NeoForge's IContainerFactory: makes a menu on the client from the extra data its opener wrote.
package net.neoforged.neoforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

@FunctionalInterface
public interface IContainerFactory<T extends AbstractContainerMenu> {
    T create(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData);
}
