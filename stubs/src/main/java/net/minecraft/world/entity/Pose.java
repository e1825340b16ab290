// Stand-in for Minecraft's Pose: how an entity holds itself.
package net.minecraft.world.entity;

/**
 * Minecraft has many more poses.
 */
public enum Pose {
    STANDING
}
