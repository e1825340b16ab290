// Stand-in for Minecraft's Projectile: an entity with an owner that is shot and reacts to the entity or block it hits.
package net.minecraft.world.entity.projectile;

import java.util.Random;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public abstract class Projectile extends Entity {
    private Entity owner;
    private UUID ownerUuid;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
        this.ownerUuid = owner == null ? null : owner.getUUID();
    }

    /** The owner while it is still in the level. */
    public Entity getOwner() {
        if (owner == null && ownerUuid != null) {
            owner = level().getEntity(ownerUuid);
        }
        return owner == null || owner.isRemoved() ? null : owner;
    }

    /** Sets the motion along the direction at the given speed; inaccuracy scatters it. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).normalize();
        Random random = new Random();
        // The scatter here is Gaussian, from a fresh Random; Minecraft draws a triangular scatter
        // from the entity's own random.
        direction = direction.add(random.nextGaussian() * 0.0075D * inaccuracy, random.nextGaussian() * 0.0075D * inaccuracy,
                random.nextGaussian() * 0.0075D * inaccuracy);
        Vec3 motion = direction.scale(velocity);
        setDeltaMovement(motion);
        setYRot((float) Math.toDegrees(Math.atan2(-motion.x, motion.z)));
        setXRot((float) Math.toDegrees(-Math.atan2(motion.y, Math.sqrt(motion.x * motion.x + motion.z * motion.z))));
    }

    /** Shoots where the rotation faces, carrying the shooter's own motion along. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(yRot);
        shoot(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(Math.toRadians(xRot + roll)), Math.cos(yaw) * Math.cos(pitch),
                velocity, inaccuracy);
        Vec3 carried = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(carried.x, shooter.onGround() ? 0.0D : carried.y, carried.z));
    }

    /** Living, pickable entities other than the owner. */
    protected boolean canHitEntity(Entity entity) {
        return entity.isAlive() && entity.isPickable() && entity != getOwner();
    }

    /** NeoForge's impact event runs first; a cancelled impact lets the projectile fly on. */
    protected void onHit(HitResult result) {
        if (NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, result)).isCanceled()) {
            return;
        }
        if (result.getType() == HitResult.Type.ENTITY) {
            onHitEntity((EntityHitResult) result);
        } else if (result.getType() == HitResult.Type.BLOCK) {
            onHitBlock((BlockHitResult) result);
        }
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    protected void onHitBlock(BlockHitResult result) {
    }
}
