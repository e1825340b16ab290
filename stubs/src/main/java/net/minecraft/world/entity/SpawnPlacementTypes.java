// Stand-in for Minecraft's SpawnPlacementTypes: where a mob may be placed when it spawns.
package net.minecraft.world.entity;

public final class SpawnPlacementTypes {
    public static final SpawnPlacementType ON_GROUND = new SpawnPlacementType();
    public static final SpawnPlacementType NO_RESTRICTIONS = new SpawnPlacementType();

    private SpawnPlacementTypes() {
    }

    public static final class SpawnPlacementType {
    }
}
