// Stand-in for Minecraft's ProjectileUtil: the nearest entity a segment passes through.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** Among the entities in the search box that pass the filter, the one whose box the segment enters first. */
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB search,
            Predicate<Entity> filter) {
        EntityHitResult nearest = null;
        for (Entity entity : level.getEntities(projectile, search, filter)) {
            var at = entity.getBoundingBox().inflate(0.3D).clip(from, to);
            if (at.isPresent() && (nearest == null || at.get().distanceToSqr(from) < nearest.getLocation().distanceToSqr(from))) {
                nearest = new EntityHitResult(entity, at.get());
            }
        }
        return nearest;
    }
}
