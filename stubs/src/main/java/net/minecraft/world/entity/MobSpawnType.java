// Stand-in for Minecraft's MobSpawnType: why a mob is being spawned.
package net.minecraft.world.entity;

/**
 * Only some of Minecraft's spawn reasons.
 */
public enum MobSpawnType {
    NATURAL,
    CHUNK_GENERATION,
    SPAWNER,
    SPAWN_EGG,
    COMMAND,
    EVENT
}
