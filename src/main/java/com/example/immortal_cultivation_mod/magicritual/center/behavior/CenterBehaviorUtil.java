/*
 * Finds which entities a center reaches. A square box first narrows the level query, then an exact
 * circular test trims it, so the affected space is a vertical cylinder standing on the center's
 * layer. Further helpers list the live living entities in it and leave the hostility check to
 * CenterEffectSupport.
 */
package com.example.immortal_cultivation_mod.magicritual.center.behavior;

import com.example.immortal_cultivation_mod.magicritual.center.CenterContext;
import com.example.immortal_cultivation_mod.magicritual.center.CenterEffectSupport;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * The effect column of a center: within its radius of the block's middle horizontally, from its layer up to the
 * build limit.
 */
final class CenterBehaviorUtil {
    /**
     * The column's top is this fixed height, whatever the level's own limits.
     */
    private static final int BUILD_HEIGHT = 320;

    private CenterBehaviorUtil() {
    }

    static AABB effectColumn(CenterContext context) {
        int radius = context.center().getRadius();
        // For a center at x 10 with radius 4, the box spans x 6.5 to 14.5, which is the square
        // around the circle.
        return new AABB(context.pos().getX() + 0.5D - radius, context.pos().getY(), context.pos().getZ() + 0.5D - radius,
                context.pos().getX() + 0.5D + radius, BUILD_HEIGHT, context.pos().getZ() + 0.5D + radius);
    }

    static boolean insideEffectColumn(CenterContext context, Entity entity) {
        double dx = entity.getX() - (context.pos().getX() + 0.5D);
        double dz = entity.getZ() - (context.pos().getZ() + 0.5D);
        int radius = context.center().getRadius();
        // The distance is compared squared to avoid a square root. With radius 4, an entity at dx
        // 3 and dz 3 gives 18 > 16, so it is dropped even though it lies inside the box corner.
        // Only the lower height bound is checked here, and the box supplies the top.
        return entity.getY() >= context.pos().getY() && dx * dx + dz * dz <= radius * radius;
    }

    static List<LivingEntity> livingEntities(CenterContext context) {
        // The box only narrows the query. The predicate then drops dead entities and those in the
        // corners outside the circle.
        return context.level().getEntitiesOfClass(LivingEntity.class, effectColumn(context),
                entity -> entity.isAlive() && insideEffectColumn(context, entity));
    }

    static boolean hostile(CenterContext context, LivingEntity entity) {
        return CenterEffectSupport.isHostileTarget(context.center(), entity);
    }
}
