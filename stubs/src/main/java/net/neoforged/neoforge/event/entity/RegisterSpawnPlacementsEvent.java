// Stand-in for NeoForge's RegisterSpawnPlacementsEvent: the mod bus event where mods give their entity types spawn
// rules.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;

public class RegisterSpawnPlacementsEvent extends Event {
    public <T extends Entity> void register(EntityType<T> type, SpawnPlacementTypes.SpawnPlacementType placementType,
            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        // Placement type, heightmap and operation go unused, unlike NeoForge.
        SpawnPlacements.register(type, predicate);
    }

    public enum Operation {
        REPLACE,
        OR,
        AND
    }
}
