// Stand-in for Minecraft's Block: a kind of block, placed through its BlockItem.
package net.minecraft.world.level.block;

public class Block {
}
