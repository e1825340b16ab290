package com.example.immortal_cultivation_mod.magicritual.center;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** View of an entity that the centre forcefield can intercept. */
public interface ForcefieldInterceptable {
    @Nullable Entity forcefieldOwner();
    Vec3 forcefieldMovement();
    float forcefieldBarrierDamage();

    /**
     * Assumes the implementor is an Entity. hurtMarked and hasImpulse make the new velocity apply
     * and sync to clients.
     */
    default void forcefieldBounce(Vec3 reflectedMovement) {
        Entity entity = (Entity) this;
        entity.setDeltaMovement(reflectedMovement);
        entity.hurtMarked = true;
        entity.hasImpulse = true;
    }

    /** Returns the point treated as the entity's centre when testing against the barrier. */
    default Vec3 forcefieldCenter() {
        return ((Entity) this).position();
    }

    /** Support radius of the bounding hull in the requested outward normal. */
    default double forcefieldSupport(Vec3 normal) {
        AABB box = ((Entity) this).getBoundingBox();
        // Projection of the half-extents of the box onto the normal. For a 1×2×1 box and the
        // normal (0,1,0) this gives 1.0.
        return Math.abs(normal.x) * box.getXsize() * 0.5
                + Math.abs(normal.y) * box.getYsize() * 0.5
                + Math.abs(normal.z) * box.getZsize() * 0.5;
    }

    /** A motion-independent bounding radius: half the diagonal of the bounding box. */
    default double forcefieldMaximumSupport() {
        AABB box = ((Entity) this).getBoundingBox();
        double x = box.getXsize() * 0.5;
        double y = box.getYsize() * 0.5;
        double z = box.getZsize() * 0.5;
        // For a 0.6×1.8×0.6 box this is sqrt(0.09+0.81+0.09) ≈ 0.995.
        return Math.sqrt(x * x + y * y + z * z);
    }
}
