// Stand-in for Minecraft's ItemContainerContents: the items a container item holds.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public record ItemContainerContents(List<ItemStack> items) {
}
