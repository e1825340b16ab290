// Stand-in for Minecraft's ShulkerBoxBlock: the block of a shulker box item.
package net.minecraft.world.level.block;

/**
 * Not an EntityBlock here, unlike Minecraft, so it places no block entity.
 */
public class ShulkerBoxBlock extends Block {
}
