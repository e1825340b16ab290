/*
 * Spawns and flies a server-side qi projectile for a player or NPC: a flat slash line, a circular
 * cone, or a whip line. It damages enemies it passes and, for player owners, can also break
 * blocks. The factories release, releaseWhip and releaseNpc set the shape, damage, radius, range
 * and block budget, place the entity just ahead of the shooter's eyes and add it to the level.
 * Each server tick moves it along direction, clipped against blocks, then draws particles, hits
 * targets and breaks blocks in a frame built by basis(). hitEntities and checkedBlocks limit each
 * entity and block position to one visit per flight. The forcefield hooks expose its next step and
 * extents to a barrier, and accept a reflected movement that replaces direction and speed.
 */
package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.combat.CombatStateManager;
import com.example.immortal_cultivation_mod.item.QiInfusedWeapon;
import com.example.immortal_cultivation_mod.item.WhipItem;
import com.example.immortal_cultivation_mod.magicritual.center.ForcefieldInterceptable;
import com.example.immortal_cultivation_mod.particle.MethodQiParticleEffects;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Moves itself with setPos in tick rather than by physics, so gravity and collision are switched
 * off and blocks are handled only by the explicit clip and break logic.
 */
public class WeaponQiSlashEntity extends Entity implements ForcefieldInterceptable {

    /**
     * Initial blocks per tick; the speed field starts here but forcefieldBounce or a loaded tag
     * can replace it.
     */
    private static final double SPEED = 1.4D;
    /**
     * The slash is discarded on the first server tick where tickCount exceeds this, whatever
     * distance is left.
     */
    private static final int MAX_LIFETIME_TICKS = 100;
    private static final float MAX_DAMAGE = 1.0E9F;

    /**
     * UUIDs already struck this flight; candidates in it are filtered out so one slash damages an
     * entity at most once.
     */
    private final Set<UUID> hitEntities = new HashSet<>();
    /**
     * Packed BlockPos longs already examined, air included, so a position is never re-checked or
     * broken twice by one slash.
     */
    private final Set<Long> checkedBlocks = new HashSet<>();

    private UUID ownerUuid;
    /**
     * When non-null, canHit rejects every entity except this one; releaseNpc sets it for non-heavy
     * shots.
     */
    private UUID restrictedTargetUuid;
    /**
     * Kept unit length by safeDirection; all movement, hit tests and particle frames are measured
     * along it.
     */
    private Vec3 direction = new Vec3(0.0D, 0.0D, 1.0D);
    private double speed = SPEED;
    private float damage = 1.0F;
    private double radius = 1.25D;
    private double maxDistance = 8.0D;
    /**
     * Sum of the actual step lengths, so a clipped step counts only the shortened distance.
     */
    private double distanceTraveled;
    /**
     * Blocks this slash may still destroy; once it is zero, the next non-air block checked
     * discards the slash.
     */
    private int remainingBlocks;
    /**
     * Kept in 0..2 by floorMod; picks the tilt of the slash axis in basis() and the start offset.
     */
    private int slashStage;
    /**
     * Loading treats a missing BlockBreaking key as true, matching this default.
     */
    private boolean blockBreaking = true;
    private boolean cone;
    /**
     * Expanding cones grow from a small disc to full radius; other cones shrink toward zero as
     * they travel.
     */
    private boolean expandingCone;
    private boolean heavyAttack;
    private boolean whip;
    private float whipQiDamage;
    /**
     * hitFromQiLine receives the negation of this flag, so only calls before its first successful
     * hit get true.
     */
    private boolean whipHitRegistered;
    /**
     * Passed to MethodQiParticleEffects to pick the particle palette; normalizeElement maps null
     * or blank to "any".
     */
    private String element = "any";

    /**
     * Gravity and physics are switched off here and again in tick and after loading, so later
     * changes elsewhere cannot leave them on.
     */
    public WeaponQiSlashEntity(EntityType<? extends WeaponQiSlashEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.noPhysics = true;
    }


    /**
     * Resolves the owner by UUID on the server only; on the client, or without an owner, it
     * returns null.
     */
    @Override
    public Entity forcefieldOwner() {
        return ownerUuid != null && level() instanceof ServerLevel server ? server.getEntity(ownerUuid) : null;
    }

    /**
     * The step the next tick will take, clamped to the distance left and never negative. Example:
     * speed 1.4, maxDistance 8, traveled 7.5 gives a 0.5-block step.
     */
    @Override
    public Vec3 forcefieldMovement() {
        return direction.scale(Math.min(speed, Math.max(0.0D, maxDistance - distanceTraveled)));
    }

    @Override
    public float forcefieldBarrierDamage() {
        return damage;
    }

    /**
     * A near-zero reflection keeps the current direction and speed, but velocity is still
     * reapplied. Otherwise speed takes the reflected length, so a bounce can change the step size
     * for the rest of the flight; hurtMarked and hasImpulse flag the new velocity for sending to
     * clients.
     */
    @Override
    public void forcefieldBounce(Vec3 reflectedMovement) {
        if (reflectedMovement.lengthSqr() > 1e-9D) {
            direction = safeDirection(reflectedMovement);
            speed = reflectedMovement.length();
        }
        setDeltaMovement(direction.scale(speed));
        hurtMarked = true;
        hasImpulse = true;
    }

    /**
     * Extent of the shape along normal, measured from the entity position. A cone is a forward
     * reach plus a disc of the current cone radius in the right/up plane. A slash is a box with
     * half-extents forwardReach along direction, radius along axis and thickness along
     * perpendicular, matching hitTargets. Example: radius 8.5 gives thickness 0.2 + 0.2125 =
     * 0.4125.
     */
    @Override
    public double forcefieldSupport(Vec3 normal) {
        double forwardReach = speed + 0.75D;
        SlashBasis basis = basis();
        if (cone) {
            Vec3 up = direction.cross(basis.right).normalize();
            double radialProjection = Math.sqrt(
                    Math.pow(normal.dot(basis.right), 2.0D) + Math.pow(normal.dot(up), 2.0D)
            );
            return Math.abs(normal.dot(direction)) * forwardReach + radialProjection * currentConeRadius();
        }
        double thickness = 0.20D + radius * 0.025D;
        return Math.abs(normal.dot(direction)) * forwardReach
                + Math.abs(normal.dot(basis.axis)) * radius
                + Math.abs(normal.dot(basis.perpendicular)) * thickness;
    }

    /**
     * Bounding radius of the same shape: the diagonal of the reach terms. Example: speed 1.4
     * (reach 2.15), radius 2, thickness 0.25 gives sqrt(4.6225 + 4 + 0.0625) ≈ 2.95.
     */
    @Override
    public double forcefieldMaximumSupport() {
        double forwardReach = speed + 0.75D;
        double radialReach = cone ? currentConeRadius() : radius;
        if (cone) {
            return Math.sqrt(forwardReach * forwardReach + radialReach * radialReach);
        }
        double thickness = 0.20D + radius * 0.025D;
        return Math.sqrt(forwardReach * forwardReach + radialReach * radialReach + thickness * thickness);
    }

    /**
     * Player entry point. It returns false before consuming anything unless the player is in
     * combat, outward release is enabled, the weapon supports outward qi and holds positive qi.
     * Fist weapons always produce a cone.
     */
    public static boolean release(ServerPlayer player, int slashStage, boolean heavyCone) {
        ItemStack weapon = player.getMainHandItem();
        boolean emptyHandedPunch = QiInfusedWeapon.isFistWeapon(weapon);

        if (!CombatStateManager.isInCombat(player)
                || !QiInfusedWeapon.outwardQiReleaseEnabled(player)
                || !QiInfusedWeapon.supportsOutwardQi(weapon)) {
            return false;
        }

        double injectedQi = QiInfusedWeapon.getQi(weapon);
        if (injectedQi <= 0.0D) {
            return false;
        }

        WeaponQiSlashEntity slash = ModEntities.WEAPON_QI_SLASH.get().create(player.serverLevel());
        if (slash == null) {
            return false;
        }

        // Scales stored qi into the power used by the radius, range and block-budget formulas;
        // 1000 qi gives qiPower 100.
        double qiPower = injectedQi / 10.0D;
        float injectedQiDamage = QiInfusedWeapon.injectedQiDamage(weapon);
        double baseDamage = Math.max(1.0D, QiInfusedWeapon.baseAttackDamage(weapon));

        slash.ownerUuid = player.getUUID();
        slash.direction = safeDirection(player.getLookAngle());
        // Base attack damage is floored at 1 before adding the injected qi damage, then capped at
        // MAX_DAMAGE.
        slash.damage = (float) Math.min(MAX_DAMAGE, baseDamage + injectedQiDamage);
        // A cone comes from a fist or a heavy release. Only a fist cone expands, and heavyAttack
        // needs both a fist and a heavy release.
        slash.cone = emptyHandedPunch || heavyCone;
        slash.expandingCone = emptyHandedPunch;
        slash.heavyAttack = emptyHandedPunch && heavyCone;
        // Fist sizes grow with the fourth root of power. At qiPower 100 (fourth root ≈ 3.162),
        // heavy gives radius 5.53 and range 16, and light gives radius 3.08 and range 10.
        if (emptyHandedPunch) {
            double fourthRootPower = Math.sqrt(Math.sqrt(Math.max(0.0D, qiPower)));
            if (heavyCone) {
                slash.radius = Math.min(12.0D, 3.0D + fourthRootPower * 0.80D);
                slash.maxDistance = Math.min(36.0D, 7.0D + Math.sqrt(qiPower) * 0.90D);
            } else {
                slash.radius = Math.min(7.0D, 1.5D + fourthRootPower * 0.50D);
                slash.maxDistance = Math.min(24.0D, 4.0D + Math.sqrt(qiPower) * 0.60D);
            }
        } else if (slash.cone) {
            // At qiPower 100 the weapon cone gets radius 0.35 + 19.95 × 0.22 ≈ 4.74 and range 18.
            // The flat slash gets radius 8.5 and range 52.
            slash.radius = Math.min(32.0D, 0.35D + Math.pow(qiPower, 0.65D) * 0.22D);
            slash.maxDistance = Math.min(128.0D, 4.0D + Math.sqrt(qiPower) * 1.40D);
        } else {
            slash.radius = Math.min(32.0D, 2.0D + Math.sqrt(qiPower) * 0.65D);
            slash.maxDistance = Math.min(128.0D, 40.0D + Math.sqrt(qiPower) * 1.20D);
        }
        // One block per whole point of power, saturating at Integer.MAX_VALUE; qiPower below 1
        // allows no blocks at all.
        slash.remainingBlocks = qiPower >= Integer.MAX_VALUE
                ? Integer.MAX_VALUE
                : Math.max(0, (int) Math.floor(qiPower));
        // floorMod keeps negative inputs in range, for example -1 becomes 2.
        slash.slashStage = Math.floorMod(slashStage, 3);
        slash.blockBreaking = QiInfusedWeapon.outwardQiBlockBreakingEnabled(player);

        Vec3 right = rightVector(slash.direction);
        Vec3 up = slash.direction.cross(right).normalize();
        // Flat slashes start offset to a different side per stage; cones start centred on the aim
        // line.
        Vec3 startOffset = slash.cone ? Vec3.ZERO : switch (slash.slashStage) {
            case 0 -> right.scale(0.32D).add(up.scale(0.24D));
            case 1 -> right.scale(-0.28D).add(up.scale(-0.20D));
            default -> right.scale(0.34D);
        };
        // Start point is 0.42 below the eyes and 1.05 blocks along the aim.
        Vec3 start = player.getEyePosition()
                .add(0.0D, -0.42D, 0.0D)
                .add(slash.direction.scale(1.05D))
                .add(startOffset);
        slash.moveTo(start.x, start.y, start.z, player.getYRot(), player.getXRot());
        // Only an initial velocity; tick moves the entity with setPos and overwrites delta
        // movement each tick.
        slash.setDeltaMovement(slash.direction.scale(SPEED));

        // The injected qi damage is consumed only after the entity has been created, so a failed
        // create leaves the weapon untouched.
        QiInfusedWeapon.consumeInjectedQiDamage(weapon, injectedQiDamage);
        player.serverLevel().addFreshEntity(slash);
        return true;
    }

    /**
     * Whip line with no combat or qi checks here. Radius is fixed at 0.9, blocks are never broken,
     * range is at least 1, and damage is clamped to 1..MAX_DAMAGE.
     */
    public static boolean releaseWhip(ServerPlayer player, float damage, float qiDamage, double range) {
        WeaponQiSlashEntity slash = ModEntities.WEAPON_QI_SLASH.get().create(player.serverLevel());
        if (slash == null) {
            return false;
        }
        slash.ownerUuid = player.getUUID();
        slash.direction = safeDirection(player.getLookAngle());
        slash.damage = Math.max(1.0F, Math.min(MAX_DAMAGE, damage));
        slash.radius = 0.90D;
        slash.maxDistance = Math.max(1.0D, range);
        slash.remainingBlocks = 0;
        // Using the player's tick count varies the axis tilt between successive lashes.
        slash.slashStage = Math.floorMod(player.tickCount, 3);
        slash.blockBreaking = false;
        slash.cone = false;
        slash.whip = true;
        slash.whipQiDamage = Math.max(0.0F, qiDamage);
        // Starts 0.35 below the eyes and 1 block ahead, with no per-stage offset.
        Vec3 start = player.getEyePosition().add(0.0D, -0.35D, 0.0D).add(slash.direction.scale(1.0D));
        slash.moveTo(start.x, start.y, start.z, player.getYRot(), player.getXRot());
        slash.setDeltaMovement(slash.direction.scale(SPEED));
        player.serverLevel().addFreshEntity(slash);
        return true;
    }

    /**
     * NPC entry point. It aims at where the target will be and never breaks blocks. A non-heavy
     * shot can hit only the chosen target, and a heavy one any enemy. It returns the result of
     * adding the entity to the level.
     */
    public static boolean releaseNpc(PathfinderMob npc, LivingEntity target, double range, float damage,
                                     double radius, String element, int slashStage, boolean heavyCone) {
        if (!(npc.level() instanceof ServerLevel level) || target == null || !isEnemy(npc, target)) {
            return false;
        }
        WeaponQiSlashEntity slash = ModEntities.WEAPON_QI_SLASH.get().create(level);
        if (slash == null) {
            return false;
        }
        Vec3 origin = npc.getEyePosition();
        Vec3 targetPosition = target.getEyePosition();
        // Lead time is travel time at SPEED, capped at 12 ticks. Example: 7 blocks away gives 5
        // ticks, so a target moving 0.2 per tick is led by 1 block.
        double predictionTicks = Math.min(12.0D, origin.distanceTo(targetPosition) / SPEED);
        Vec3 predicted = targetPosition.add(target.getDeltaMovement().scale(predictionTicks));
        slash.ownerUuid = npc.getUUID();
        slash.restrictedTargetUuid = heavyCone ? null : target.getUUID();
        slash.direction = safeDirection(predicted.subtract(origin));
        slash.damage = Math.max(1.0F, Math.min(MAX_DAMAGE, damage));
        // Clamped to the same limits loading applies to radius (at least 0.2) and that player
        // slashes cap at (32 radius, 128 range).
        slash.radius = Math.max(0.2D, Math.min(32.0D, radius));
        slash.maxDistance = Math.max(1.0D, Math.min(128.0D, range));
        slash.remainingBlocks = 0;
        slash.slashStage = Math.floorMod(slashStage, 3);
        slash.blockBreaking = false;
        boolean emptyHandedPunch = QiInfusedWeapon.isFistWeapon(npc.getMainHandItem());
        slash.cone = emptyHandedPunch || heavyCone;
        // heavyAttack is not set here, so NPC hits never go through hurtAsHeavy.
        slash.expandingCone = emptyHandedPunch;
        slash.element = normalizeElement(element);

        Vec3 right = rightVector(slash.direction);
        Vec3 up = slash.direction.cross(right).normalize();
        Vec3 startOffset = slash.cone ? Vec3.ZERO : switch (slash.slashStage) {
            case 0 -> right.scale(0.32D).add(up.scale(0.24D));
            case 1 -> right.scale(-0.28D).add(up.scale(-0.20D));
            default -> right.scale(0.34D);
        };
        Vec3 start = origin.add(0.0D, -0.42D, 0.0D).add(slash.direction.scale(1.05D)).add(startOffset);
        slash.moveTo(start.x, start.y, start.z, npc.getYRot(), npc.getXRot());
        slash.setDeltaMovement(slash.direction.scale(SPEED));
        return level.addFreshEntity(slash);
    }

    /**
     * No synced fields are defined; the flight, hit and break logic in tick runs only on the
     * server.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /**
     * Order per tick: lifetime and owner checks, a clipped move, then particles, hits and block
     * breaking at the new position, then the whip and solid-block discards. A slash stopped by a
     * wall therefore still strikes once at the wall before it disappears.
     */
    @Override
    public void tick() {
        super.tick();
        this.setNoGravity(true);
        this.noPhysics = true;

        if (!(level() instanceof ServerLevel level)) {
            return;
        }

        Entity rawOwner = ownerUuid == null ? null : level.getEntity(ownerUuid);
        LivingEntity owner = rawOwner instanceof LivingEntity living ? living : null;
        // The slash ends when its owner is missing, not a living entity, or dead, or when its
        // lifetime or range is used up.
        if (owner == null || !owner.isAlive() || tickCount > MAX_LIFETIME_TICKS
                || distanceTraveled >= maxDistance) {
            discard();
            return;
        }

        // The final step is shortened to land exactly on maxDistance, for example 0.5 instead of
        // 1.4 when 0.5 remains.
        Vec3 movement = direction.scale(Math.min(speed, maxDistance - distanceTraveled));
        BlockHitResult whipBlockHit = null;
        boolean stoppedBySolidBlock = false;
        Vec3 destination = position().add(movement);
        // Ray from the current position to the planned destination against block collision shapes,
        // ignoring fluids.
        BlockHitResult blockHit = level.clip(new ClipContext(
                position(),
                destination,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this
        ));
        // A block-breaking non-whip slash ignores the hit and keeps full movement; breakBlocks or
        // breakConeBlocks then decides whether it may pass.
        if (blockHit.getType() != HitResult.Type.MISS) {
            if (whip) {
                // The whip tip stops on an obstacle and does not bore through
                // non-breaking walls like a cultivation projectile.
                whipBlockHit = blockHit;
                destination = blockHit.getLocation();
                movement = destination.subtract(position());
            } else if (!blockBreaking) {
                stoppedBySolidBlock = true;
                destination = blockHit.getLocation();
                movement = destination.subtract(position());
            }
        }
        setPos(destination);
        setDeltaMovement(movement);
        distanceTraveled += movement.length();

        SlashBasis basis = basis();
        if (cone) {
            renderCone(level, owner, basis);
            hitConeTargets(level, owner, basis);
            // Only player owners break blocks, since breaking needs a player for mayUseItemAt and
            // destroyBlock.
            if (blockBreaking && owner instanceof ServerPlayer player) {
                breakConeBlocks(level, player, basis);
            }
        } else {
            renderSlash(level, owner, basis);
            hitTargets(level, owner, basis);
            if (blockBreaking && owner instanceof ServerPlayer player) {
                breakBlocks(level, player, basis);
            }
        }

        // A whip line ends as soon as it reaches a block, with a 5% chance of a contact pop for
        // player owners.
        if (whipBlockHit != null) {
            if (random.nextFloat() < 0.05F && owner instanceof ServerPlayer player) {
                WhipItem.createQiContactPop(player, whipBlockHit.getLocation());
            }
            discard();
        } else if (stoppedBySolidBlock) {
            discard();
        }
    }

    /**
     * Draws one centre point plus rings out to the current cone radius. Each ring rotates by
     * tickCount so the pattern spins. Example: an expanding, non-heavy cone of radius 2 has 4
     * rings; ring 1 (radius 0.5) gets ceil(3.5) = 4 points, raised to the minimum of 10, and ring
     * 4 gets 14.
     */
    private void renderCone(ServerLevel level, LivingEntity owner, SlashBasis basis) {
        List<SimpleParticleType> palette = MethodQiParticleEffects.particlesForOwner(owner, element);
        double coneRadius = currentConeRadius();
        Vec3 up = direction.cross(basis.right).normalize();
        // A filled cone is drawn as concentric circular rings. The point count
        // of each ring scales with its radius and is capped per cone kind.
        int rings = expandingCone
                ? (heavyAttack ? 5 : 4)
                : 6;
        int maximumPoints = expandingCone
                ? (heavyAttack ? 48 : 36)
                : 72;
        int minimumPoints = 10;
        double pointDensity = expandingCone ? 7.0D : 10.0D;
        for (int ring = 0; ring <= rings; ring++) {
            double ringRadius = coneRadius * ring / rings;
            int points = ring == 0
                    ? 1
                    : Math.max(minimumPoints,
                            Math.min(maximumPoints, (int) Math.ceil(ringRadius * pointDensity)));
            double phase = tickCount * 0.18D + ring * 0.40D;
            for (int index = 0; index < points; index++) {
                double angle = phase + Math.PI * 2.0D * index / points;
                Vec3 circleOffset = basis.right.scale(Math.cos(angle))
                        .add(up.scale(Math.sin(angle)));
                Vec3 position = position().add(circleOffset.scale(ringRadius));
                // The palette must be non-empty because its size is the modulus.
                SimpleParticleType particle = palette.get((index + ring + tickCount) % palette.size());
                Vec3 velocity = direction.scale(0.08D).add(circleOffset.scale(0.045D));
                // With a count of 0, sendParticles treats the three offsets as one velocity scaled
                // by the final argument.
                level.sendParticles(particle, position.x, position.y, position.z, 0,
                        velocity.x, velocity.y, velocity.z, 1.0D);
            }
        }
    }

    /**
     * Coarse box search first, then a cylinder test in the direction/right/up frame. The target
     * centre must lie within one step reach forward or back and within the cone radius, each
     * widened by a tolerance, with no block in between. Tolerance is 0.55 of the target's larger
     * box dimension, 0.99 for a 0.6 × 1.8 box.
     */
    private void hitConeTargets(ServerLevel level, LivingEntity owner, SlashBasis basis) {
        double coneRadius = currentConeRadius();
        Vec3 up = direction.cross(basis.right).normalize();
        AABB area = new AABB(position(), position()).inflate(coneRadius + 2.0D);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area,
                candidate -> canHit(owner, candidate) && !hitEntities.contains(candidate.getUUID()))) {
            Vec3 offset = target.getBoundingBox().getCenter().subtract(position());
            double tolerance = Math.max(target.getBbWidth(), target.getBbHeight()) * 0.55D;
            double forwardDistance = offset.dot(direction);
            double rightDistance = offset.dot(basis.right);
            double upDistance = offset.dot(up);
            double cylindricalDistance = Math.sqrt(
                    rightDistance * rightDistance + upDistance * upDistance
            );
            if (Math.abs(forwardDistance) > speed + 0.75D + tolerance
                    || cylindricalDistance > coneRadius + tolerance
                    || !hasClearPath(level, target)) {
                continue;
            }
            // Marked before dealing damage, so a target counts as hit even if the damage is
            // cancelled.
            hitEntities.add(target.getUUID());
            if (whip) {
                if (owner instanceof ServerPlayer player) {
                    boolean damaged = WhipItem.hitFromQiLine(
                            player, target, damage, whipQiDamage, !whipHitRegistered);
                    if (damaged) {
                        whipHitRegistered = true;
                    }
                    if (random.nextFloat() < 0.05F) {
                        WhipItem.createQiContactPop(player, target.getBoundingBox().getCenter());
                    }
                }
            } else {
                // Clearing hurt immunity lets the slash land even right after another hit, such as
                // the melee swing that released it.
                target.invulnerableTime = 0;
                hurtTarget(owner, target, damage);
            }
        }
    }

    /**
     * Samples the cone's cross-section as rings at whole-block radii, capped at the cone radius,
     * with about one point per block of circumference and at least 8. Example: cone radius 2.5
     * samples radii 0, 1, 2 and 2.5 with 1, 8, 13 and 16 points.
     */
    private void breakConeBlocks(ServerLevel level, ServerPlayer player, SlashBasis basis) {
        double coneRadius = currentConeRadius();
        Vec3 up = direction.cross(basis.right).normalize();
        int ringSteps = Math.max(1, (int) Math.ceil(coneRadius));
        for (int ringStep = 0; ringStep <= ringSteps; ringStep++) {
            double ringRadius = Math.min(coneRadius, ringStep);
            int points = ringStep == 0
                    ? 1
                    : Math.max(8, (int) Math.ceil(Math.PI * 2.0D * ringRadius));
            for (int index = 0; index < points; index++) {
                double angle = Math.PI * 2.0D * index / points;
                Vec3 sample = position()
                        .add(basis.right.scale(Math.cos(angle) * ringRadius))
                        .add(up.scale(Math.sin(angle) * ringRadius));
                BlockPos position = BlockPos.containing(sample);
                // Set.add returns false for a position already visited.
                if (!checkedBlocks.add(position.asLong())) {
                    continue;
                }
                BlockState state = level.getBlockState(position);
                if (state.isAir()) {
                    continue;
                }
                // The first non-air block that cannot be taken ends the whole slash. This happens
                // when the budget is spent, the block is unbreakable (negative destroy speed) or
                // the player may not edit there.
                if (remainingBlocks <= 0
                        || state.getDestroySpeed(level, position) < 0.0F
                        || !player.mayUseItemAt(position, Direction.UP, player.getMainHandItem())) {
                    discard();
                    return;
                }
                // Blocks are destroyed without drops, and the budget drops only when destruction
                // succeeds.
                if (level.destroyBlock(position, false, player)) {
                    remainingBlocks--;
                }
            }
        }
    }

    /**
     * Progress is the travelled fraction of maxDistance, clamped to 0..1. An expanding cone grows
     * from 18% to 100% of radius, and any other cone shrinks to zero, both floored at 0.16.
     * Example: radius 5 at halfway gives 2.95 expanding or 2.5 shrinking.
     */
    private double currentConeRadius() {
        double progress = maxDistance <= 0.0D
                ? 1.0D
                : Math.max(0.0D, Math.min(1.0D, distanceTraveled / maxDistance));
        if (expandingCone) {
            return Math.max(0.16D, radius * (0.18D + progress * 0.82D));
        }
        return Math.max(0.16D, radius * (1.0D - progress));
    }

    /**
     * Draws the slash as points along basis.axis from -visualRadius to +visualRadius, drifting
     * along a stage-dependent flow. A whip is drawn 2.2 times wider than its hit radius. Example:
     * radius 8.5 gives 68 samples.
     */
    private void renderSlash(ServerLevel level, LivingEntity owner, SlashBasis basis) {
        List<SimpleParticleType> particlePalette =
                MethodQiParticleEffects.particlesForOwner(owner, element);
        double visualRadius = whip ? radius * 2.2D : radius;
        // Keep every dense crescent visually continuous rather than dragging
        // one fixed maximum-density trail across very wide waves/ropes.
        int samples = Math.max(24, Math.min(96, (int) Math.ceil(visualRadius * 8.0D)));
        Vec3 flow = switch (slashStage) {
            case 0 -> basis.axis.scale(-1.0D);
            case 1 -> basis.axis;
            default -> basis.right.scale(-1.0D);
        };
        for (int index = 0; index <= samples; index++) {
            double t = -1.0D + 2.0D * index / samples;
            Vec3 position = position().add(basis.axis.scale(t * visualRadius));
            SimpleParticleType particle = particlePalette.get(index % particlePalette.size());
            Vec3 velocity = flow.scale(0.12D).add(direction.scale(0.04D));
            level.sendParticles(particle, position.x, position.y, position.z, 0,
                    velocity.x, velocity.y, velocity.z, 1.0D);
            // Every sixth sample, shifted by tickCount, adds a trailing puff behind the line; a
            // count of 1 makes the offsets act as random spread.
            if ((index + tickCount) % 6 == 0) {
                Vec3 trailing = position.subtract(direction.scale(0.10D));
                level.sendParticles(particle, trailing.x, trailing.y, trailing.z, 1,
                        Math.abs(flow.x) * 0.025D + 0.01D,
                        Math.abs(flow.y) * 0.025D + 0.01D,
                        Math.abs(flow.z) * 0.025D + 0.01D,
                        0.015D);
            }
        }
    }

    /**
     * Box test in the basis() frame: within one step reach along direction, within radius along
     * axis and within thickness along perpendicular, each widened by a tolerance. This matches the
     * box used by forcefieldSupport.
     */
    private void hitTargets(ServerLevel level, LivingEntity owner, SlashBasis basis) {
        AABB area = new AABB(position(), position()).inflate(radius + 2.0D);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area,
                candidate -> canHit(owner, candidate) && !hitEntities.contains(candidate.getUUID()))) {
            Vec3 offset = target.getBoundingBox().getCenter().subtract(position());
            double tolerance = Math.max(target.getBbWidth(), target.getBbHeight()) * 0.55D;
            double along = offset.dot(direction);
            double chord = offset.dot(basis.axis);
            double perpendicular = offset.dot(basis.perpendicular);
            double thickness = 0.20D + radius * 0.025D;
            if (Math.abs(along) > speed + 0.75D + tolerance
                    || Math.abs(chord) > radius + tolerance
                    || Math.abs(perpendicular) > thickness + tolerance) {
                continue;
            }
            // The more expensive ray clip runs only for candidates already inside the slab.
            if (!hasClearPath(level, target)) {
                continue;
            }
            hitEntities.add(target.getUUID());
            if (whip) {
                if (owner instanceof ServerPlayer player) {
                    boolean damaged = WhipItem.hitFromQiLine(
                            player, target, damage, whipQiDamage, !whipHitRegistered);
                    if (damaged) {
                        whipHitRegistered = true;
                    }
                    if (random.nextFloat() < 0.05F) {
                        WhipItem.createQiContactPop(player, target.getBoundingBox().getCenter());
                    }
                }
            } else {
                target.invulnerableTime = 0;
                hurtTarget(owner, target, damage);
            }
        }
    }

    /**
     * Walks the slash axis and checks the block under each sample. brush is 0, so the offset loops
     * touch only that centre block. Example: radius 8.5 gives ceil(34) = 34 samples, that is 35
     * points.
     */
    private void breakBlocks(ServerLevel level, ServerPlayer player, SlashBasis basis) {
        int samples = Math.max(8, Math.min(48, (int) Math.ceil(radius * 4.0D)));
        int brush = 0;
        for (int index = 0; index <= samples; index++) {
            double t = -1.0D + 2.0D * index / samples;
            Vec3 sample = position().add(basis.axis.scale(t * radius));
            BlockPos center = BlockPos.containing(sample);
            for (int dx = -brush; dx <= brush; dx++) {
                for (int dy = -brush; dy <= brush; dy++) {
                    for (int dz = -brush; dz <= brush; dz++) {
                        BlockPos position = center.offset(dx, dy, dz);
                        if (!checkedBlocks.add(position.asLong())) {
                            continue;
                        }
                        BlockState state = level.getBlockState(position);
                        if (state.isAir()) {
                            continue;
                        }
                        if (remainingBlocks <= 0
                                || state.getDestroySpeed(level, position) < 0.0F
                                || !player.mayUseItemAt(position, Direction.UP, player.getMainHandItem())) {
                            discard();
                            return;
                        }
                        if (level.destroyBlock(position, false, player)) {
                            remainingBlocks--;
                        }
                    }
                }
            }
        }
    }

    /**
     * right is horizontal and perpendicular to direction, and up completes the frame. Stages 0 and
     * 1 tilt the axis to the two diagonals of right and up, and stage 2 keeps it horizontal.
     * perpendicular is the slab's thin dimension.
     */
    private SlashBasis basis() {
        Vec3 right = rightVector(direction);
        Vec3 up = direction.cross(right).normalize();
        Vec3 axis = switch (slashStage) {
            case 0 -> right.add(up).normalize();
            case 1 -> right.subtract(up).normalize();
            default -> right;
        };
        Vec3 perpendicular = direction.cross(axis).normalize();
        return new SlashBasis(right, axis, perpendicular);
    }

    /**
     * Vectors shorter than 0.001 fall back to +Z. This covers the all-zero direction read from a
     * tag without direction keys.
     */
    private static Vec3 safeDirection(Vec3 candidate) {
        return candidate.lengthSqr() < 1e-6D
                ? new Vec3(0.0D, 0.0D, 1.0D)
                : candidate.normalize();
    }

    /**
     * Straight up or down aim makes the cross product vanish, so +X is used as the horizontal
     * reference instead.
     */
    private static Vec3 rightVector(Vec3 direction) {
        Vec3 right = new Vec3(0.0D, 1.0D, 0.0D).cross(direction);
        if (right.lengthSqr() < 1e-6D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        return right.normalize();
    }

    /**
     * NPC owners use the stricter enemy test, and everyone else may hit anyone who is not an ally.
     * canAttack is checked last in both cases.
     */
    private static boolean isEnemy(LivingEntity owner, LivingEntity target) {
        return target != owner
                && target.isAlive()
                && (owner instanceof CultivationNpc
                ? NpcProfile.isCombatEnemy(owner, target)
                : !NpcProfile.areCombatAllies(owner, target))
                && owner.canAttack(target);
    }

    private boolean canHit(LivingEntity owner, LivingEntity target) {
        return (restrictedTargetUuid == null || restrictedTargetUuid.equals(target.getUUID()))
                && isEnemy(owner, target);
    }

    /**
     * Ray from the slash centre to the target's box centre; any block collider in between blocks
     * the hit.
     */
    private boolean hasClearPath(ServerLevel level, LivingEntity target) {
        BlockHitResult result = level.clip(new ClipContext(
                position(),
                target.getBoundingBox().getCenter(),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this
        ));
        return result.getType() == HitResult.Type.MISS;
    }

    /**
     * The damage source depends on the owner. Player hits are credited as player attacks, and
     * heavy ones go through hurtAsHeavy. Mob hits are indirect magic with this entity as the
     * direct source, and any other owner deals plain magic damage.
     */
    private void hurtTarget(LivingEntity owner, LivingEntity target, float damage) {
        if (owner instanceof ServerPlayer player) {
            if (heavyAttack) {
                CombatStateManager.hurtAsHeavy(owner, target, owner.damageSources().playerAttack(player), damage);
            } else {
                target.hurt(player.damageSources().playerAttack(player), damage);
            }
        } else if (owner instanceof Mob mob) {
            target.hurt(owner.damageSources().indirectMagic(this, mob), damage);
        } else {
            target.hurt(owner.damageSources().magic(), damage);
        }
    }

    /**
     * Blank or null becomes "any"; other values are trimmed but otherwise kept as given.
     */
    private static String normalizeElement(String element) {
        return element == null || element.isBlank() ? "any" : element.trim();
    }

    /**
     * Loaded values are clamped to the same minimums the factories use, and a missing Speed falls
     * back to SPEED. hitEntities and checkedBlocks are not stored, so after a reload already-hit
     * entities and visited blocks can be met again.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            ownerUuid = tag.getUUID("Owner");
        }
        if (tag.hasUUID("RestrictedTarget")) {
            restrictedTargetUuid = tag.getUUID("RestrictedTarget");
        }
        direction = safeDirection(new Vec3(
                tag.getDouble("DirectionX"),
                tag.getDouble("DirectionY"),
                tag.getDouble("DirectionZ")
        ));
        speed = tag.contains("Speed") ? Math.max(0.05D, tag.getDouble("Speed")) : SPEED;
        damage = Math.max(1.0F, tag.getFloat("Damage"));
        radius = Math.max(0.2D, tag.getDouble("Radius"));
        maxDistance = Math.max(1.0D, tag.getDouble("MaxDistance"));
        distanceTraveled = Math.max(0.0D, tag.getDouble("DistanceTraveled"));
        remainingBlocks = Math.max(0, tag.getInt("RemainingBlocks"));
        slashStage = Math.floorMod(tag.getInt("SlashStage"), 3);
        blockBreaking = !tag.contains("BlockBreaking") || tag.getBoolean("BlockBreaking");
        cone = tag.getBoolean("Cone");
        expandingCone = tag.getBoolean("ExpandingCone");
        heavyAttack = tag.getBoolean("HeavyAttack");
        whip = tag.getBoolean("Whip");
        whipQiDamage = Math.max(0.0F, tag.getFloat("WhipQiDamage"));
        whipHitRegistered = tag.getBoolean("WhipHitRegistered");
        element = normalizeElement(tag.getString("Element"));
        setNoGravity(true);
        noPhysics = true;
    }

    /**
     * Key names must match readAdditionalSaveData exactly. Absent UUIDs are skipped rather than
     * written as null.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUuid != null) {
            tag.putUUID("Owner", ownerUuid);
        }
        if (restrictedTargetUuid != null) {
            tag.putUUID("RestrictedTarget", restrictedTargetUuid);
        }
        tag.putDouble("DirectionX", direction.x);
        tag.putDouble("DirectionY", direction.y);
        tag.putDouble("DirectionZ", direction.z);
        tag.putDouble("Speed", speed);
        tag.putFloat("Damage", damage);
        tag.putDouble("Radius", radius);
        tag.putDouble("MaxDistance", maxDistance);
        tag.putDouble("DistanceTraveled", distanceTraveled);
        tag.putInt("RemainingBlocks", remainingBlocks);
        tag.putInt("SlashStage", slashStage);
        tag.putBoolean("BlockBreaking", blockBreaking);
        tag.putBoolean("Cone", cone);
        tag.putBoolean("ExpandingCone", expandingCone);
        tag.putBoolean("HeavyAttack", heavyAttack);
        tag.putBoolean("Whip", whip);
        tag.putFloat("WhipQiDamage", whipQiDamage);
        tag.putBoolean("WhipHitRegistered", whipHitRegistered);
        tag.putString("Element", element);
    }

    /**
     * Excluded from picking, so crosshairs and pick rays pass through the slash.
     */
    @Override
    public boolean isPickable() {
        return false;
    }

    /**
     * Attacks cannot target the slash entity itself.
     */
    @Override
    public boolean isAttackable() {
        return false;
    }

    /**
     * Orthonormal frame from basis(): right and perpendicular span the plane across direction, and
     * axis is the slash's long dimension.
     */
    private record SlashBasis(Vec3 right, Vec3 axis, Vec3 perpendicular) {
    }
}
