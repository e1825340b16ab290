// Stand-in for Minecraft's SpawnEggItem: an item that spawns a mob.
package net.minecraft.world.item;

/**
 * Unlike Minecraft, this holds no mob type and spawns nothing.
 */
public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties properties) {
        super(properties);
    }
}
