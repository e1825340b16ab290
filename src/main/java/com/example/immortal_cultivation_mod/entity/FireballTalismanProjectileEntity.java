/*
 * A homing talisman projectile that flies a curved path to a target point or living target and
 * explodes on arrival or contact. configure must be called after the projectile is positioned: it
 * fixes the curve start, target, outward bulge, speed, launch delay and optional target UUID. On
 * the server, tick first holds the projectile still for the launch delay. After that, steer sets
 * velocity toward a cubic Bezier point each tick, tracking a live target's moving position, and
 * resolves the impact once the projectile is close. Direct entity hits deal 18 damage, fire and a
 * 2.4-power explosion, while block hits and lost targets explode at a point. The curve state
 * survives saving, while the trail-attempt counter does not.
 */
package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.effect.PhotonEffects;
import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.magicritual.center.behavior.ForcefieldCenterBehavior;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class FireballTalismanProjectileEntity extends ThrowableItemProjectile {
    /**
     * Curve progress reaches 1 after 20 flight ticks; after that the projectile aims straight at
     * the target.
     */
    private static final double CURVE_DURATION_TICKS = 20.0;
    /**
     * The outward bulge vector is always rescaled to this length by configure.
     */
    private static final double OUTWARD_CURVE_BLOCKS = 8.0;

    private double startX;
    private double startY;
    private double startZ;
    private double targetX;
    private double targetY;
    private double targetZ;
    private double outwardX;
    private double outwardY;
    private double outwardZ;
    /**
     * configure raises speeds below 0.5 to 0.5; saved data without a speed falls back to this
     * default.
     */
    private double speed = 1.45;
    /**
     * Only the UUID is kept; the entity is looked up again each tick through the server level.
     */
    private Optional<UUID> targetEntity = Optional.empty();
    /**
     * Not saved, so a reloaded projectile may request the trail again.
     */
    private int photonEffectAttempts;
    private int launchDelayTicks;
    /**
     * Counts steer calls only, so delay ticks do not advance the curve. It drives curve progress,
     * the 12-tick impact guard and the 100-tick timeout.
     */
    private int flightTicks;

    public FireballTalismanProjectileEntity(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    public FireballTalismanProjectileEntity(Level level, LivingEntity shooter) {
        super(ModEntities.FIREBALL_TALISMAN_PROJECTILE.get(), shooter, level);
        this.setNoGravity(true);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.FIREBALL_TALISMAN.get();
    }

    @Override
    public void tick() {
        this.setNoGravity(true);
        // During the delay the velocity is zeroed before the base tick runs, so the projectile
        // stays at its curve start.
        if (!this.level().isClientSide && this.launchDelayTicks > 0) {
            this.launchDelayTicks--;
            this.setDeltaMovement(Vec3.ZERO);
            super.tick();
            return;
        }

        if (!this.level().isClientSide) {
            // steer sets velocity before super.tick applies it. It can also remove the projectile
            // on impact or timeout, which must stop the rest of the tick.
            steer();
            if (this.isRemoved()) {
                return;
            }
        }
        super.tick();
        // The trail effect is requested on at most five ticks after the delay ends, and only on
        // the server.
        if (!this.level().isClientSide && this.photonEffectAttempts < 5) {
            this.photonEffectAttempts++;
            PhotonEffects.fireballTalismanTrail(this);
        }
    }

    private void steer() {
        this.flightTicks++;
        Vec3 desired = this.currentTargetPosition();
        // A squared distance under 1.25 means within about 1.12 blocks. The 12-tick guard stops an
        // immediate impact when the target starts that close to the launch point.
        if (this.flightTicks > 12 && this.position().distanceToSqr(desired) < 1.25) {
            // When the forcefield check returns true, this tick ends with no damage or explosion
            // from this class.
            if (ForcefieldCenterBehavior.interceptProjectileImpact(this, desired)) {
                return;
            }
            hitLockedTarget();
            return;
        }

        // For example, flight tick 5 gives progress 0.25 and tick 20 or later gives 1.0.
        double progress = Math.min(1.0, this.flightTicks / CURVE_DURATION_TICKS);
        Vec3 curvePoint = curvePoint(desired, progress);
        Vec3 toCurvePoint = curvePoint.subtract(this.position());
        // Once the curve is finished, or the projectile already sits on the curve point, it heads
        // straight for the target instead.
        Vec3 toDesired = progress >= 1.0 || toCurvePoint.lengthSqr() < 0.001
                ? desired.subtract(this.position())
                : toCurvePoint;
        if (toDesired.lengthSqr() > 0.001) {
            // The step equals the remaining distance, clamped to [0.08, speed]. At speed 1.45, a
            // point 3 blocks away gives a step of 1.45, and one 0.5 blocks away gives 0.5, so a
            // near point is not overshot.
            double step = Math.min(this.speed, Math.max(0.08, toDesired.length()));
            this.setDeltaMovement(toDesired.normalize().scale(step));
        }
        // Any projectile still flying after 100 flight ticks is removed without exploding.
        if (this.flightTicks > 100) {
            this.discard();
        }
    }

    // Cubic Bezier from the launch point, bulging outward, to the target.
    private Vec3 curvePoint(Vec3 desired, double t) {
        // The first control point is the start pushed the full 8-block bulge, and the second is
        // the target pushed 0.35 of it (2.8 blocks). Because desired is reread every tick, the
        // curve's end follows a moving target. At t = 0.5 the four points weigh 1/8, 3/8, 3/8 and
        // 1/8.
        Vec3 start = new Vec3(this.startX, this.startY, this.startZ);
        Vec3 outward = new Vec3(this.outwardX, this.outwardY, this.outwardZ);
        Vec3 control1 = start.add(outward);
        Vec3 control2 = desired.add(outward.scale(0.35));
        double inverse = 1.0 - t;
        return start.scale(inverse * inverse * inverse)
                .add(control1.scale(3.0 * inverse * inverse * t))
                .add(control2.scale(3.0 * inverse * t * t))
                .add(desired.scale(t * t * t));
    }

    /**
     * While the target is found and alive, the stored coordinates are refreshed to 55% of its
     * height. Otherwise the last stored point is kept, so a dead or unloaded target leaves the
     * projectile heading for where it was last seen.
     */
    private Vec3 currentTargetPosition() {
        if (this.level() instanceof ServerLevel server && this.targetEntity.isPresent()) {
            Entity target = server.getEntity(this.targetEntity.get());
            if (target instanceof LivingEntity living && living.isAlive()) {
                Vec3 position = living.position().add(0.0, living.getBbHeight() * 0.55, 0.0);
                this.targetX = position.x;
                this.targetY = position.y;
                this.targetZ = position.z;
            }
        }
        return new Vec3(this.targetX, this.targetY, this.targetZ);
    }

    private void hitLockedTarget() {
        if (this.level() instanceof ServerLevel server && this.targetEntity.isPresent()) {
            Entity target = server.getEntity(this.targetEntity.get());
            // The owner is never hit this way; any failed check falls through to an explosion at
            // the stored point.
            if (target instanceof LivingEntity living && living.isAlive() && living != this.getOwner()) {
                hitEntity(living);
                return;
            }
        }
        explodeAndDiscard(new Vec3(this.targetX, this.targetY, this.targetZ));
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (this.level().isClientSide) {
            return;
        }
        // A null resolved entity or the owner removes the projectile without damage or explosion.
        LivingEntity living = ModelBonePartEntity.resolveLiving(result.getEntity());
        if (living == null || living == this.getOwner()) {
            this.discard();
            return;
        }
        hitEntity(living);
    }

    private void hitEntity(LivingEntity target) {
        // Damage is credited as thrown by this projectile on behalf of its owner. The explosion is
        // centred at the target's mid-height, with block interaction and no fire.
        target.hurt(this.damageSources().thrown(this, this.getOwner()), 18.0F);
        target.igniteForSeconds(4.0F);
        this.level().explode(this, target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), 2.4F, false, Level.ExplosionInteraction.BLOCK);
        this.discard();
    }

    private void explodeAndDiscard(Vec3 position) {
        this.level().explode(this, position.x, position.y, position.z, 2.4F, false, Level.ExplosionInteraction.BLOCK);
        this.discard();
    }

    @Override
    protected void onHit(HitResult result) {
        // Block hits are handled here and never reach super.onHit; entity hits go through super to
        // onHitEntity.
        if (result.getType() == HitResult.Type.BLOCK) {
            if (!this.level().isClientSide) {
                explodeAndDiscard(result.getLocation());
            }
            return;
        }
        super.onHit(result);
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (!this.level().isClientSide) {
            explodeAndDiscard(result.getLocation());
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        // The trail is removed on every server-side removal path before the entity is actually
        // removed.
        if (!this.level().isClientSide) {
            PhotonEffects.removeFireballTalismanTrail(this);
        }
        super.remove(reason);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putDouble("StartX", this.startX);
        tag.putDouble("StartY", this.startY);
        tag.putDouble("StartZ", this.startZ);
        tag.putDouble("TargetX", this.targetX);
        tag.putDouble("TargetY", this.targetY);
        tag.putDouble("TargetZ", this.targetZ);
        tag.putDouble("OutwardX", this.outwardX);
        tag.putDouble("OutwardY", this.outwardY);
        tag.putDouble("OutwardZ", this.outwardZ);
        tag.putDouble("Speed", this.speed);
        tag.putInt("LaunchDelayTicks", this.launchDelayTicks);
        tag.putInt("FlightTicks", this.flightTicks);
        // The key is written only when a target exists, matching the hasUUID check on load.
        this.targetEntity.ifPresent(uuid -> tag.putUUID("TargetEntity", uuid));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.startX = tag.getDouble("StartX");
        this.startY = tag.getDouble("StartY");
        this.startZ = tag.getDouble("StartZ");
        this.targetX = tag.getDouble("TargetX");
        this.targetY = tag.getDouble("TargetY");
        this.targetZ = tag.getDouble("TargetZ");
        this.outwardX = tag.getDouble("OutwardX");
        this.outwardY = tag.getDouble("OutwardY");
        this.outwardZ = tag.getDouble("OutwardZ");
        this.speed = tag.contains("Speed") ? tag.getDouble("Speed") : 1.45;
        this.launchDelayTicks = tag.getInt("LaunchDelayTicks");
        this.flightTicks = tag.getInt("FlightTicks");
        this.targetEntity = tag.hasUUID("TargetEntity")
                ? Optional.of(tag.getUUID("TargetEntity"))
                : Optional.empty();
        this.setNoGravity(true);
    }

    /**
     * The current position becomes the curve start, so the projectile must already be placed. A
     * near-zero outward vector becomes 8 blocks straight up; otherwise it keeps its direction at
     * length 8, for example (3, 0, 4) becomes (4.8, 0, 6.4). A negative delay becomes 0, and a
     * null target entity leaves only the fixed target point.
     */
    public void configure(Vec3 target, Vec3 outward, double speed, int launchDelayTicks, LivingEntity targetEntity) {
        this.startX = this.getX();
        this.startY = this.getY();
        this.startZ = this.getZ();
        this.targetX = target.x;
        this.targetY = target.y;
        this.targetZ = target.z;
        Vec3 normalizedOutward = outward.lengthSqr() < 0.001
                ? new Vec3(0.0, OUTWARD_CURVE_BLOCKS, 0.0)
                : outward.normalize().scale(OUTWARD_CURVE_BLOCKS);
        this.outwardX = normalizedOutward.x;
        this.outwardY = normalizedOutward.y;
        this.outwardZ = normalizedOutward.z;
        this.speed = Math.max(0.5, speed);
        this.launchDelayTicks = Math.max(0, launchDelayTicks);
        this.targetEntity = targetEntity == null ? Optional.empty() : Optional.of(targetEntity.getUUID());
        this.setNoGravity(true);
    }
}
