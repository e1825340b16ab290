// Stand-in for Minecraft's WorldBorder: the edge of the world, at its default size.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private static final int MAX_DISTANCE = 29_999_984;

    public boolean isWithinBounds(BlockPos pos) {
        return Math.abs(pos.getX()) < MAX_DISTANCE && Math.abs(pos.getZ()) < MAX_DISTANCE;
    }
}
