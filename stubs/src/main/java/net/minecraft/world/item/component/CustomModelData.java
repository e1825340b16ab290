// Stand-in for Minecraft's CustomModelData: a number that picks one of an item model's overrides.
package net.minecraft.world.item.component;

public record CustomModelData(int value) {
}
