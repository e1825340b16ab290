// Stand-in for Minecraft's MobCategory: the spawn group of an entity type.
package net.minecraft.world.entity;

/**
 * Only some of Minecraft's mob categories.
 */
public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}
