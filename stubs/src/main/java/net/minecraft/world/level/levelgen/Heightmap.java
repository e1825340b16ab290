// Stand-in for Minecraft's Heightmap: the kinds of surface height a spawn can be placed on.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES,
        WORLD_SURFACE
    }
}
