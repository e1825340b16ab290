// Stand-in for Minecraft's ThrowableProjectile: flies by its motion, falls unless gravity is off, and hits the first entity or block on its path.
package net.minecraft.world.entity.projectile;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    /** Starts just below the shooter's eyes, owned by it. */
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, level);
        setPos(shooter.getX(), shooter.getEyeY() - 0.1D, shooter.getZ());
        setOwner(shooter);
    }

    @Override
    public void tick() {
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        Optional<EntityHitResult> hit = level().getEntities(this, getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0D),
                        this::canHitEntity).stream()
                .map(entity -> entity.getBoundingBox().inflate(0.3D).clip(from, to).map(at -> new EntityHitResult(entity, at)))
                .flatMap(Optional::stream)
                .min(Comparator.comparingDouble(result -> result.getLocation().distanceToSqr(from)));
        BlockHitResult blockHit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.isPresent() && (blockHit.getType() == HitResult.Type.MISS
                || hit.get().getLocation().distanceToSqr(from) <= blockHit.getLocation().distanceToSqr(from))) {
            onHit(hit.get());
        } else if (blockHit.getType() == HitResult.Type.BLOCK) {
            onHit(blockHit);
        }
        if (isRemoved()) {
            return;
        }
        super.tick();
        setPos(position().add(getDeltaMovement()));
        // The drag stays 0.99 even in water, where Minecraft's throwables slow by 0.8 and trail
        // bubbles instead.
        Vec3 motion = getDeltaMovement().scale(0.99D);
        setDeltaMovement(isNoGravity() ? motion : motion.add(0.0D, -0.03D, 0.0D));
    }
}
