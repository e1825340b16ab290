/*
 * Keeps a spherical barrier around each active forcefield center and enforces it against moving
 * entities, projectiles, damage, melee swings and explosions. serverTick records each center's
 * position, radius and last tick in per-level static maps, pushes entities when the radius
 * changes, and charges qualifying player swings against the barrier. The public static entry
 * points read those same maps to find every live field whose sphere lies between a source and its
 * target. Side memory (held inside or kept outside) is stored per center and entity UUID, so an
 * entity stays on the side where it was first classified. Every block the barrier makes is paid
 * for through absorbBarrierDamage on the center, and a refusal lets that hit through.
 */
package com.example.immortal_cultivation_mod.magicritual.center.behavior;

import com.example.immortal_cultivation_mod.entity.LightningProjectileEntity;
import com.example.immortal_cultivation_mod.item.FuchenItem;
import com.example.immortal_cultivation_mod.item.QiInfusedWeapon;
import com.example.immortal_cultivation_mod.item.ShihunfanItem;
import com.example.immortal_cultivation_mod.item.ThrowingKnifeItem;
import com.example.immortal_cultivation_mod.item.WhipItem;
import com.example.immortal_cultivation_mod.item.XiujianItem;
import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCenterBlockEntity;
import com.example.immortal_cultivation_mod.magicritual.center.CenterContext;
import com.example.immortal_cultivation_mod.magicritual.center.CenterFuelController;
import com.example.immortal_cultivation_mod.magicritual.center.CenterTargetPolicy;
import com.example.immortal_cultivation_mod.magicritual.center.ForcefieldInterceptable;
import com.example.immortal_cultivation_mod.magicritual.center.MagicCenterBehavior;
import com.example.immortal_cultivation_mod.magicritual.center.MagicCenterTypeRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class ForcefieldCenterBehavior implements MagicCenterBehavior {
    /**
     * Light-blue dust particle of scale 1.2, spawned by spawnImpact at each point where the
     * barrier stops something.
     */
    private static final DustParticleOptions IMPACT_PARTICLE =
            new DustParticleOptions(new Vector3f(0.20F, 0.65F, 1.0F), 1.2F);
    /**
     * Gap left between a body and the wall when it is placed on the boundary, so the next check
     * does not find it still touching. It is also the tolerance used when a changing radius sweeps
     * entities.
     */
    private static final double CONTACT_EPSILON = 0.055D;
    /**
     * Smallest support distance any body is given, and the smallest speed used when a still entity
     * is pushed or the wall moves slowly.
     */
    private static final double BASE_PUSH = 0.12D;
    /**
     * Speed factor applied on every bounce. For example, an arrow hitting at 2.0 blocks per tick
     * leaves at 3.0.
     */
    private static final double BOUNCE_SPEED_MULTIPLIER = 1.5D;
    /**
     * Extra distance beyond radius plus body size inside which an entity is still scanned and its
     * side memory is kept.
     */
    private static final double STATE_KEEP_DISTANCE = 4.0D;
    /**
     * Number of ticks a center or a collision record may go unseen before it counts as stale. At
     * tick 100, anything last seen before tick 97 is ignored.
     */
    private static final long STATE_TIMEOUT = 3L;

    /**
     * Maps each level to its fields, keyed by the center's packed BlockPos.asLong. The outer
     * WeakHashMap lets an unloaded level be collected together with all its state.
     */
    private static final Map<ServerLevel, Map<Long, FieldState>> FIELDS_BY_LEVEL = new WeakHashMap<>();
    /**
     * Side memory and the last corrected position for each (center, entity) pair.
     */
    private static final Map<ServerLevel, Map<CollisionKey, CollisionState>> COLLISIONS_BY_LEVEL =
            new WeakHashMap<>();
    /**
     * Tick of the last melee hit charged for each (center, attacker) pair. A swing can only charge
     * the same center once per 5 ticks.
     */
    private static final Map<ServerLevel, Map<CollisionKey, Long>> LAST_MELEE_HITS_BY_LEVEL =
            new WeakHashMap<>();
    /**
     * Damage already charged by a swing. A damage event in the same or next tick may use this
     * credit instead of charging the barrier again.
     */
    private static final Map<ServerLevel, Map<CollisionKey, MeleeCredit>> MELEE_CREDITS_BY_LEVEL =
            new WeakHashMap<>();
    /**
     * Largest damage charged this tick for each (center, source token). Repeated damage from one
     * source is billed only for any excess.
     */
    private static final Map<ServerLevel, Map<DamagePulseKey, DamagePulseState>> DAMAGE_PULSES_BY_LEVEL =
            new WeakHashMap<>();

    /**
     * Runs each tick for a forcefield center: it refreshes the field record and does periodic
     * cleanup. It then pushes entities if the radius changed, and finally charges player swings
     * aimed at this center.
     */
    @Override
    public void serverTick(CenterContext context) {
        ServerLevel level = context.level();
        long gameTime = level.getGameTime();
        long centerKey = context.pos().asLong();
        double radius = context.center().getRadius();
        Map<Long, FieldState> fields = FIELDS_BY_LEVEL.computeIfAbsent(level, ignored -> new HashMap<>());
        Map<CollisionKey, CollisionState> collisions = COLLISIONS_BY_LEVEL.computeIfAbsent(level, ignored -> new HashMap<>());
        Map<CollisionKey, Long> lastMeleeHits = LAST_MELEE_HITS_BY_LEVEL.computeIfAbsent(level, ignored -> new HashMap<>());
        FieldState prior = fields.get(centerKey);
        // Continuity means the center also ticked on the previous tick. Without it, old side
        // memory could be wrong, so it is purged. previousRadius falls back to the current radius
        // so the first tick never sweeps.
        boolean continuous = prior != null && prior.lastSeen() == gameTime - 1L;
        double previousRadius = continuous ? prior.radius() : radius;
        if (!continuous) {
            purgeCenterState(centerKey, collisions, lastMeleeHits);
        }
        // The stored radius is updated right away, so the next tick sees no change unless the
        // radius moves again.
        fields.put(centerKey, new FieldState(context.pos().immutable(), radius, gameTime));

        // Housekeeping runs once every 20 ticks. Fields and per-level maps are dropped when empty
        // so they do not grow without bound.
        if (gameTime % 20L == 0L) {
            Iterator<Map.Entry<Long, FieldState>> fieldIterator = fields.entrySet().iterator();
            while (fieldIterator.hasNext()) {
                Map.Entry<Long, FieldState> entry = fieldIterator.next();
                if (entry.getValue().lastSeen() < gameTime - STATE_TIMEOUT) {
                    fieldIterator.remove();
                    purgeCenterState(entry.getKey(), collisions, lastMeleeHits);
                }
            }
            // Collision and last-melee records expire after 40 idle ticks. They are also purged
            // whenever their center's field is dropped.
            collisions.values().removeIf(state -> state.lastSeen() < gameTime - 40L);
            lastMeleeHits.values().removeIf(hitTime -> hitTime < gameTime - 40L);
            Map<CollisionKey, MeleeCredit> meleeCredits = MELEE_CREDITS_BY_LEVEL.get(level);
            if (meleeCredits != null) {
                // A melee credit is only usable within one tick of the swing, so anything older
                // than 2 ticks can be discarded.
                meleeCredits.values().removeIf(credit -> credit.gameTime() < gameTime - 2L);
                if (meleeCredits.isEmpty()) {
                    MELEE_CREDITS_BY_LEVEL.remove(level);
                }
            }
            Map<DamagePulseKey, DamagePulseState> damagePulses = DAMAGE_PULSES_BY_LEVEL.get(level);
            if (damagePulses != null) {
                damagePulses.values().removeIf(pulse -> pulse.gameTime() < gameTime - 40L);
                if (damagePulses.isEmpty()) {
                    DAMAGE_PULSES_BY_LEVEL.remove(level);
                }
            }
        }

        // When the radius is unchanged (within 1e-6), the method goes straight to melee handling.
        // Otherwise it sweeps entities first. If the sweep aborts because an attack could not be
        // paid for, melee handling is skipped for this tick.
        if (Math.abs(radius - previousRadius) <= 1.0E-6D
                || sweepRadiusChange(context, previousRadius, radius, collisions)) {
            handleMeleeImpacts(context, lastMeleeHits);
        }
    }

    /**
     * Tests the entity against every field using its predicted movement for this tick. Returns
     * true only when an absorbable attack was bounced off a barrier.
     */
    public static boolean enforceEntityPreTick(Entity entity) {
        return enforceEntity(entity, tickPrediction(entity));
    }

    /**
     * Runs the same enforcement as the pre-tick check but ignores whether an attack was absorbed.
     */
    public static void enforceEntityPostTick(Entity entity) {
        enforceEntity(entity, tickPrediction(entity));
    }

    /**
     * Uses the step from the projectile's position to its impact point as the movement. An impact
     * on the far side of a barrier is therefore caught, and true means the projectile was bounced
     * instead.
     */
    public static boolean interceptProjectileImpact(Projectile projectile, Vec3 impactLocation) {
        return enforceEntity(projectile, impactLocation.subtract(projectile.position()));
    }

    /**
     * The source entity decides which barriers it may cross. No pulse token is passed, so every
     * call is charged on its own.
     */
    public static boolean interceptAttackPath(Entity sourceEntity, Vec3 sourcePosition, Vec3 targetPosition, float amount) {
        return sourceEntity.level() instanceof ServerLevel level
                && interceptAttackPath(level, sourceEntity, sourcePosition, targetPosition, amount, null);
    }

    /**
     * Tests a straight line from the bolt to the center of the target's collision box, with no
     * crossing policy. The bolt's UUID serves as the pulse token, so one bolt charges a barrier
     * once per tick even if it reaches several targets.
     */
    public static boolean interceptLightningStrike(Entity target, LightningBolt lightning) {
        return target.level() instanceof ServerLevel level
                && interceptAttackPath(level, null, lightning.position(), collisionBox(target).getCenter(),
                lightning.getDamage(), lightning.getUUID());
    }

    /**
     * Collects every live forcefield whose sphere the source-to-target segment crosses, then
     * orders them by distance along the segment with the center key breaking ties. It charges the
     * first barrier that accepts the damage. Returns true when the path is blocked; false when
     * nothing blocks it or every barrier refuses.
     */
    private static boolean interceptAttackPath(ServerLevel level, Entity policySource, Vec3 sourcePosition,
                                               Vec3 targetPosition, float amount, Object pulseToken) {
        // A segment of zero length cannot cross any wall.
        if (sourcePosition.distanceToSqr(targetPosition) < 1.0E-8D) {
            return false;
        }
        Map<Long, FieldState> fields = FIELDS_BY_LEVEL.get(level);
        if (fields == null || fields.isEmpty()) {
            return false;
        }
        long gameTime = level.getGameTime();
        List<DamageContact> contacts = new ArrayList<>();
        for (Map.Entry<Long, FieldState> entry : fields.entrySet()) {
            FieldState field = entry.getValue();
            // Skips stale fields, unloaded chunks, centers that are gone, inactive or of another
            // type, and barriers the policy source is allowed to cross.
            if (field.lastSeen() < gameTime - STATE_TIMEOUT || !level.hasChunkAt(field.pos())
                    || !(level.getBlockEntity(field.pos()) instanceof MagicCenterBlockEntity center)
                    || !center.isActive() || !MagicCenterTypeRegistry.FORCEFIELD.equals(center.getCenterTypeId())
                    || policySource != null && mayCross(center, policySource)) {
                continue;
            }
            Vec3 fieldCenter = Vec3.atCenterOf(field.pos());
            // The source's side picks which crossing counts. From inside, the contact is where the
            // segment leaves the sphere. From outside, it is where the segment enters, including a
            // pass that goes fully through.
            boolean sourceInside = sourcePosition.distanceToSqr(fieldCenter) < field.radius() * field.radius();
            Contact contact = findContact(sourcePosition, targetPosition, fieldCenter, field.radius(), sourceInside);
            if (contact.hit()) {
                contacts.add(new DamageContact(segmentParameter(sourcePosition, targetPosition, contact.point()),
                        entry.getKey(), center, contact));
            }
        }
        // Sorting by segment parameter and then center key makes the barrier nearest the source
        // pay first, with a fixed order for ties.
        contacts.sort(Comparator.comparingDouble(DamageContact::parameter).thenComparingLong(DamageContact::centerKey));
        Map<DamagePulseKey, DamagePulseState> damagePulses = pulseToken == null
                ? null : DAMAGE_PULSES_BY_LEVEL.computeIfAbsent(level, ignored -> new HashMap<>());
        for (DamageContact candidate : contacts) {
            MagicCenterBlockEntity center = candidate.center();
            if (!center.isActive() || !MagicCenterTypeRegistry.FORCEFIELD.equals(center.getCenterTypeId())) {
                continue;
            }
            DamagePulseKey pulseKey = pulseToken == null
                    ? null : new DamagePulseKey(candidate.centerKey(), pulseToken);
            if (pulseKey != null) {
                DamagePulseState prior = damagePulses.get(pulseKey);
                // The same pulse was already charged by this center in this tick, so the attack is
                // blocked without charging again.
                if (prior != null && prior.gameTime() == gameTime) {
                    return true;
                }
            }
            float barrierDamage = Math.max(1.0F, amount);
            // A barrier that refuses the charge lets the attack through to the next barrier along
            // the path.
            if (!center.absorbBarrierDamage(barrierDamage)) {
                continue;
            }
            if (pulseKey != null) {
                damagePulses.put(pulseKey, new DamagePulseState(gameTime, barrierDamage));
            }
            spawnImpact(level, candidate.contact().point());
            return true;
        }
        return false;
    }

    /**
     * Blocks damage whose path from the source position to the target's box center crosses a
     * forcefield. Repeat charges are avoided through pulse tokens, and melee hits can be covered
     * by swing credit. Returns true when a barrier stopped the damage.
     */
    public static boolean interceptDamage(LivingEntity target, DamageSource source, float amount) {
        if (!(target.level() instanceof ServerLevel level)) {
            return false;
        }
        Vec3 sourcePosition = source.getSourcePosition();
        // Damage without a source position has no path to test, so it is never blocked.
        if (sourcePosition == null) {
            return false;
        }
        // The attacker is preferred, with the direct entity as fallback. The crossing policy uses
        // the direct entity when it is an absorbable attack, because mayCross then judges it by
        // its owner; otherwise the attacker is used.
        Entity sourceEntity = source.getEntity() != null ? source.getEntity() : source.getDirectEntity();
        Entity directEntity = source.getDirectEntity();
        Entity policyEntity = directEntity != null && isAbsorbableAttack(directEntity) ? directEntity : sourceEntity;
        // Damage an entity causes to itself is never blocked.
        if (sourceEntity == target) {
            return false;
        }
        Map<Long, FieldState> fields = FIELDS_BY_LEVEL.get(level);
        if (fields == null || fields.isEmpty()) {
            return false;
        }
        long gameTime = level.getGameTime();
        Vec3 targetPosition = collisionBox(target).getCenter();
        List<DamageContact> contacts = new ArrayList<>();
        for (Map.Entry<Long, FieldState> entry : fields.entrySet()) {
            FieldState field = entry.getValue();
            if (field.lastSeen() < gameTime - STATE_TIMEOUT || !level.hasChunkAt(field.pos())
                    || !(level.getBlockEntity(field.pos()) instanceof MagicCenterBlockEntity center)
                    || !center.isActive() || !MagicCenterTypeRegistry.FORCEFIELD.equals(center.getCenterTypeId())
                    || policyEntity != null && mayCross(center, policyEntity)) {
                continue;
            }
            Vec3 fieldCenter = Vec3.atCenterOf(field.pos());
            boolean sourceInside = sourcePosition.distanceToSqr(fieldCenter) < field.radius() * field.radius();
            Contact contact = findContact(sourcePosition, targetPosition, fieldCenter, field.radius(), sourceInside);
            if (contact.hit()) {
                contacts.add(new DamageContact(segmentParameter(sourcePosition, targetPosition, contact.point()),
                        entry.getKey(), center, contact));
            }
        }
        contacts.sort(Comparator.comparingDouble(DamageContact::parameter).thenComparingLong(DamageContact::centerKey));
        if (contacts.isEmpty()) {
            return false;
        }
        Map<CollisionKey, Long> lastMeleeHits = LAST_MELEE_HITS_BY_LEVEL.computeIfAbsent(level, ignored -> new HashMap<>());
        Map<CollisionKey, MeleeCredit> meleeCredits = MELEE_CREDITS_BY_LEVEL.computeIfAbsent(level, ignored -> new HashMap<>());
        Map<DamagePulseKey, DamagePulseState> damagePulses =
                DAMAGE_PULSES_BY_LEVEL.computeIfAbsent(level, ignored -> new HashMap<>());
        // A direct melee attack is one where a living attacker is also the direct entity, there is
        // no explicit source position, and the damage type is one of the three attack types.
        boolean sameLivingSource = sourceEntity instanceof LivingEntity
                && source.getDirectEntity() == sourceEntity;
        boolean directMeleeAttack = sameLivingSource && source.sourcePositionRaw() == null
                && (source.is(DamageTypes.PLAYER_ATTACK) || source.is(DamageTypes.MOB_ATTACK)
                || source.is(DamageTypes.MOB_ATTACK_NO_AGGRO));
        // When a separate direct entity carries the damage, its UUID is the token, so one
        // projectile hitting several targets in a tick is charged once. Otherwise the token
        // combines the direct UUID, the identity of this DamageSource object and the message id.
        Object pulseToken;
        if (source.getDirectEntity() != null && !sameLivingSource) {
            pulseToken = source.getDirectEntity().getUUID();
        } else {
            pulseToken = new DamageSourceToken(source.getDirectEntity() == null
                    ? null : source.getDirectEntity().getUUID(),
                    new DamageSourceIdentity(source), source.getMsgId());
        }

        for (DamageContact candidate : contacts) {
            MagicCenterBlockEntity center = candidate.center();
            if (!center.isActive() || !MagicCenterTypeRegistry.FORCEFIELD.equals(center.getCenterTypeId())) {
                continue;
            }
            CollisionKey meleeKey = sourceEntity == null
                    ? null : new CollisionKey(candidate.centerKey(), sourceEntity.getUUID());
            DamagePulseKey pulseKey = new DamagePulseKey(candidate.centerKey(), pulseToken);
            float pulseDamage = Math.max(1.0F, amount);
            DamagePulseState priorPulse = damagePulses.get(pulseKey);
            float chargeAmount = pulseDamage;
            // Only damage above what this pulse already charged this tick is billed. For example,
            // a prior charge of 6 and a new hit of 8 charges 2. A new hit of 5 leaves a negative
            // amount and is treated as already paid.
            if (priorPulse != null && priorPulse.gameTime() == gameTime) {
                chargeAmount -= priorPulse.maxDamage();
            }
            if (chargeAmount <= 1.0E-4F) {
                return true;
            }
            boolean coveredByMeleeCredit = false;
            // A swing charged within the last tick covers the hit first. For example, credit 7
            // against a hit of 5 charges nothing and leaves 2. A later hit of 9 in the same window
            // uses the 2 and charges 7.
            if (directMeleeAttack && meleeKey != null) {
                MeleeCredit credit = meleeCredits.get(meleeKey);
                if (credit != null && gameTime - credit.gameTime() <= 1L) {
                    float usedCredit = Math.min(chargeAmount, credit.remainingDamage());
                    chargeAmount -= usedCredit;
                    float remainingCredit = credit.remainingDamage() - usedCredit;
                    if (remainingCredit > 1.0E-4F) {
                        meleeCredits.put(meleeKey, new MeleeCredit(credit.gameTime(), remainingCredit));
                    } else {
                        meleeCredits.remove(meleeKey);
                    }
                    coveredByMeleeCredit = chargeAmount <= 1.0E-4F;
                }
            }
            // Any uncovered remainder is charged at a minimum of 1. A refusal moves on to the next
            // barrier along the path.
            if (!coveredByMeleeCredit
                    && !center.absorbBarrierDamage(Math.max(1.0F, chargeAmount))) {
                continue;
            }
            // The full pulse damage is recorded, not just the charged part, so later events in
            // this tick are compared against the total.
            damagePulses.put(pulseKey, new DamagePulseState(gameTime, pulseDamage));
            // Recording the hit keeps handleMeleeImpacts from charging this center again for the
            // same attacker within 5 ticks.
            if (directMeleeAttack && meleeKey != null) {
                lastMeleeHits.put(meleeKey, gameTime);
            }
            // Hits covered by swing credit spawn no particles, because the swing already spawned
            // them.
            if (!coveredByMeleeCredit) {
                spawnImpact(level, candidate.contact().point());
            }
            return true;
        }
        return false;
    }

    /**
     * One barrier crossed by a damage path. parameter is the clamped 0..1 position of the contact
     * along that path.
     */
    private record DamageContact(double parameter, long centerKey, MagicCenterBlockEntity center, Contact contact) {
    }

    /**
     * Identifies a charge per center. sourceToken is either an entity UUID or a DamageSourceToken,
     * and must have value equality.
     */
    private record DamagePulseKey(long centerKey, Object sourceToken) {
    }

    /**
     * Token for damage that has no separate direct entity: the direct UUID (possibly null), the
     * source object's identity and its message id.
     */
    private record DamageSourceToken(
            UUID directEntityId,
            DamageSourceIdentity identity,
            String messageId
    ) {
    }

    /**
     * Compares DamageSource objects by identity while holding them only weakly, so pulse keys do
     * not keep them alive. The identity hash is fixed at construction so the key stays in the same
     * bucket after the referent is collected.
     */
    private record DamageSourceIdentity(WeakReference<DamageSource> source, int hash) {
        private DamageSourceIdentity(DamageSource source) {
            this(new WeakReference<>(source), System.identityHashCode(source));
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof DamageSourceIdentity identity)) {
                return false;
            }
            DamageSource current = source.get();
            // Once the referent is collected, distinct identity objects never compare equal, so
            // the stale entry simply goes unmatched until it expires.
            return current != null && current == identity.source.get();
        }
    }

    /**
     * Time and largest damage charged for one pulse key.
     */
    private record DamagePulseState(long gameTime, float maxDamage) {
    }

    /**
     * Removes from an explosion's block list every block that touches a forcefield sphere. Only
     * fields whose sphere does not contain the explosion center protect blocks, so a blast set off
     * inside a field still breaks blocks there. The center's live radius and center point are
     * used.
     */
    public static void protectBlocksFromExplosion(ServerLevel level, Vec3 explosionCenter, List<BlockPos> affectedBlocks) {
        Map<Long, FieldState> fields = FIELDS_BY_LEVEL.get(level);
        if (affectedBlocks.isEmpty() || fields == null || fields.isEmpty()) {
            return;
        }
        long gameTime = level.getGameTime();
        List<ExplosionProtection> protections = new ArrayList<>();
        for (FieldState field : fields.values()) {
            if (field.lastSeen() < gameTime - STATE_TIMEOUT || !level.hasChunkAt(field.pos())
                    || !(level.getBlockEntity(field.pos()) instanceof MagicCenterBlockEntity center)
                    || !center.isActive() || !MagicCenterTypeRegistry.FORCEFIELD.equals(center.getCenterTypeId())) {
                continue;
            }
            Vec3 fieldCenter = center.centerPoint();
            double radius = center.getRadius();
            double radiusSquared = radius * radius;
            if (explosionCenter.distanceToSqr(fieldCenter) >= radiusSquared) {
                protections.add(new ExplosionProtection(fieldCenter, radiusSquared));
            }
        }
        if (protections.isEmpty()) {
            return;
        }
        // The caller's list is changed in place; a block is kept only if no protecting sphere
        // touches it.
        affectedBlocks.removeIf(block -> {
            for (ExplosionProtection protection : protections) {
                if (blockIntersectsSphere(block, protection)) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Finds the point of the unit block cube nearest the sphere center. For example, center (0.5,
     * 70, 0.5) and block (0, 74, 0) clamp to (0.5, 74, 0.5). That is 4 away, so with radius 5 the
     * block is protected.
     */
    private static boolean blockIntersectsSphere(BlockPos block, ExplosionProtection protection) {
        Vec3 center = protection.center();
        double closestX = Mth.clamp(center.x, block.getX(), block.getX() + 1.0D);
        double closestY = Mth.clamp(center.y, block.getY(), block.getY() + 1.0D);
        double closestZ = Mth.clamp(center.z, block.getZ(), block.getZ() + 1.0D);
        return center.distanceToSqr(closestX, closestY, closestZ) <= protection.radiusSquared();
    }

    /**
     * Enforces every field on one entity. Absorbable attacks are first tried against the barrier
     * they cross earliest. Then each field checks the step from the remembered or previous
     * position to now, plus the coming movement. Bodies that crossed are put back on the boundary
     * and bounced, while attacks moving into a wall are charged and bounced. Returns true only
     * when an attack was absorbed.
     */
    private static boolean enforceEntity(Entity entity, Vec3 movement) {
        if (!(entity.level() instanceof ServerLevel level) || !isRelevant(entity)) {
            return false;
        }
        Map<Long, FieldState> fields = FIELDS_BY_LEVEL.get(level);
        // With no fields left in this level, all other per-level state is dropped too.
        if (fields == null || fields.isEmpty()) {
            FIELDS_BY_LEVEL.remove(level);
            clearCompanionState(level);
            return false;
        }
        long gameTime = level.getGameTime();
        Map<CollisionKey, CollisionState> collisions = COLLISIONS_BY_LEVEL.computeIfAbsent(level, ignored -> new HashMap<>());
        Map<CollisionKey, Long> lastMeleeHits = LAST_MELEE_HITS_BY_LEVEL.computeIfAbsent(level, ignored -> new HashMap<>());
        Vec3 current = forcefieldCenter(entity);
        // Rebuilds last tick's center from xo, yo, zo, assuming the center keeps the same offset
        // from the feet as it has now.
        Vec3 fallbackStart = centerPointAt(entity, new Vec3(entity.xo, entity.yo, entity.zo));
        double broadSupport = radialSupportUpperBound(entity);
        if (isAbsorbableAttack(entity)
                && absorbAtFirstCrossedField(entity, movement, fields, collisions, current,
                fallbackStart, broadSupport, gameTime)) {
            return true;
        }

        Iterator<Map.Entry<Long, FieldState>> iterator = fields.entrySet().iterator();
        // Stops as soon as the entity is no longer alive.
        while (iterator.hasNext() && entity.isAlive()) {
            Map.Entry<Long, FieldState> entry = iterator.next();
            FieldState field = entry.getValue();
            if (field.lastSeen() < gameTime - STATE_TIMEOUT) {
                iterator.remove();
                purgeCenterState(entry.getKey(), collisions, lastMeleeHits);
                continue;
            }

            CollisionKey key = new CollisionKey(entry.getKey(), entity.getUUID());
            CollisionState remembered = collisions.get(key);
            // Side memory counts only if it was refreshed within the last 3 ticks; otherwise the
            // path starts from last tick's position.
            boolean rememberedSide = remembered != null && remembered.lastSeen() >= gameTime - STATE_TIMEOUT;
            Vec3 start = rememberedSide ? remembered.lastPosition() : fallbackStart;
            Vec3 fieldCenter = Vec3.atCenterOf(field.pos());
            double broadRadius = field.radius() + broadSupport + STATE_KEEP_DISTANCE;
            // This is a broad phase: if neither the step already taken nor the predicted step
            // comes within radius plus body size plus 4, the pair's memory is forgotten.
            if (!intersectsSphere(start, current, fieldCenter, broadRadius)
                    && !intersectsSphere(current, current.add(movement), fieldCenter, broadRadius)) {
                collisions.remove(key);
                continue;
            }
            // A center that is unloaded, removed, inactive or of another type drops its whole
            // field and that field's records.
            if (!level.hasChunkAt(field.pos())
                    || !(level.getBlockEntity(field.pos()) instanceof MagicCenterBlockEntity center)
                    || !center.isActive() || !MagicCenterTypeRegistry.FORCEFIELD.equals(center.getCenterTypeId())) {
                iterator.remove();
                purgeCenterState(entry.getKey(), collisions, lastMeleeHits);
                continue;
            }
            // An entity allowed through forgets its side, so it is classified afresh if the
            // permission later ends.
            if (mayCross(center, entity)) {
                collisions.remove(key);
                continue;
            }

            boolean keepInside = rememberedSide
                    ? remembered.keepInside()
                    : classifyInitialSide(entity, start, fieldCenter, field.radius(), entry.getKey(), collisions, gameTime);

            // contact reports a crossing already made since the start point. The prediction then
            // runs from the corrected boundary point, or from the current position if there was no
            // crossing.
            Contact contact = findBodyContact(entity, start, current, fieldCenter, field.radius(), keepInside);
            Vec3 predictionStart = contact.hit()
                    ? boundaryPoint(fieldCenter, contact.normal(), contact.radius(), keepInside)
                    : current;
            Contact predicted = findBodyContact(entity, predictionStart, predictionStart.add(movement),
                    fieldCenter, field.radius(), keepInside);
            // For bodies that are not attacks, a predicted contact behind a solid block is
            // ignored, so they are not pushed while the block already stops them.
            if (predicted.hit() && !isAbsorbableAttack(entity)
                    && !hasClearPath(level, entity, predictionStart, predicted.point())) {
                predicted = Contact.NONE;
            }
            Contact blockingContact = contact.hit() ? contact : predicted;
            // An attack touching the wall and moving into it is charged, bounced and set just
            // outside on the side it came from. If the charge is refused, its memory for this
            // center is dropped and it passes this barrier.
            if (blockingContact.hit() && isAbsorbableAttack(entity)
                    && isMovingIntoWall(entity, movement, blockingContact.normal(), keepInside)) {
                if (!center.absorbBarrierDamage(barrierDamage(entity))) {
                    collisions.remove(key);
                    continue;
                }
                Vec3 bounceNormal = blockingContact.normal();
                bounceVelocity(entity, movement, bounceNormal, keepInside, 0.0D);
                double outgoingRadius = bodyBoundaryRadius(entity, field.radius(), bounceNormal, keepInside);
                Vec3 target = boundaryPoint(fieldCenter, bounceNormal, outgoingRadius, keepInside);
                moveEntityCenter(level, entity, target, fieldCenter);
                current = forcefieldCenter(entity);
                spawnImpact(level, blockingContact.point());
                collisions.put(key, new CollisionState(current, keepInside, gameTime, gameTime));
                return true;
            }
            // Far-past sentinel that cannot overflow when subtracted from the game time
            long lastImpact = remembered == null
                    ? Long.MIN_VALUE / 2L : remembered.lastImpact();

            Vec3 responseNormal = blockingContact.normal();
            // A body that already crossed is moved back to the boundary. The response normal is
            // then taken from where it actually landed, since the move may have been cut short or
            // routed sideways.
            if (contact.hit()) {
                Vec3 target = boundaryPoint(fieldCenter, contact.normal(), contact.radius(), keepInside);
                moveEntityCenter(level, entity, target, fieldCenter);
                current = forcefieldCenter(entity);
                responseNormal = radialDirection(current, current, fieldCenter);
            }

            // After the bounce, movement is refreshed so the remaining fields test the new
            // velocity. Particles appear at most once every 5 ticks per pair.
            if (blockingContact.hit()) {
                bounceVelocity(entity, movement, responseNormal, keepInside, 0.0D);
                movement = forcefieldMovement(entity);
                if (gameTime - lastImpact >= 5L) {
                    spawnImpact(level, blockingContact.point());
                    lastImpact = gameTime;
                }
            }

            double distance = current.distanceTo(fieldCenter);
            double support = radialSupportUpperBound(entity);
            // An outside entity with no contact that is beyond the keep distance is forgotten.
            // Entities held inside keep their memory.
            if (!keepInside && !blockingContact.hit()
                    && distance > field.radius() + support + STATE_KEEP_DISTANCE) {
                collisions.remove(key);
                continue;
            }
            collisions.put(key, new CollisionState(current, keepInside, gameTime, lastImpact));
        }
        if (fields.isEmpty()) {
            FIELDS_BY_LEVEL.remove(level);
            clearCompanionState(level);
        }
        return false;
    }

    /**
     * Picks the barrier an attack meets first. Phase 0 means a crossing already made since the
     * start point; phase 1 means a crossing on the predicted movement. Each phase is ordered by
     * position along its own segment, then by center key. The first barrier that the attack moves
     * into and that accepts the charge bounces it and returns true.
     */
    private static boolean absorbAtFirstCrossedField(Entity entity, Vec3 movement,
                                                     Map<Long, FieldState> fields,
                                                     Map<CollisionKey, CollisionState> collisions,
                                                     Vec3 current, Vec3 fallbackStart,
                                                     double broadSupport, long gameTime) {
        List<AttackContact> contacts = new ArrayList<>();
        for (Map.Entry<Long, FieldState> entry : fields.entrySet()) {
            FieldState field = entry.getValue();
            if (field.lastSeen() < gameTime - STATE_TIMEOUT || !entity.level().hasChunkAt(field.pos())
                    || !(entity.level().getBlockEntity(field.pos()) instanceof MagicCenterBlockEntity center)
                    || !center.isActive() || !MagicCenterTypeRegistry.FORCEFIELD.equals(center.getCenterTypeId())
                    || mayCross(center, entity)) {
                continue;
            }
            CollisionKey key = new CollisionKey(entry.getKey(), entity.getUUID());
            CollisionState remembered = collisions.get(key);
            boolean rememberedSide = remembered != null && remembered.lastSeen() >= gameTime - STATE_TIMEOUT;
            Vec3 start = rememberedSide ? remembered.lastPosition() : fallbackStart;
            Vec3 fieldCenter = Vec3.atCenterOf(field.pos());
            double broadRadius = field.radius() + broadSupport + STATE_KEEP_DISTANCE;
            if (!intersectsSphere(start, current, fieldCenter, broadRadius)
                    && !intersectsSphere(current, current.add(movement), fieldCenter, broadRadius)) {
                continue;
            }
            boolean keepInside = rememberedSide
                    ? remembered.keepInside()
                    : classifyInitialSide(entity, start, fieldCenter,
                    field.radius(), entry.getKey(), collisions, gameTime);
            Contact past = findBodyContact(entity, start, current, fieldCenter,
                    field.radius(), keepInside);
            if (past.hit()) {
                contacts.add(new AttackContact(0, segmentParameter(start, current, past.point()),
                        entry.getKey(), center, key, past, keepInside));
                continue;
            }
            Vec3 futureEnd = current.add(movement);
            Contact future = findBodyContact(entity, current, futureEnd, fieldCenter,
                    field.radius(), keepInside);
            if (future.hit()) {
                contacts.add(new AttackContact(1, segmentParameter(current, futureEnd, future.point()),
                        entry.getKey(), center, key, future, keepInside));
            }
        }
        contacts.sort(Comparator.comparingInt(AttackContact::phase)
                .thenComparingDouble(AttackContact::parameter)
                .thenComparingLong(AttackContact::centerKey));
        for (AttackContact candidate : contacts) {
            MagicCenterBlockEntity center = candidate.center();
            if (!center.isActive() || !MagicCenterTypeRegistry.FORCEFIELD.equals(center.getCenterTypeId())) {
                collisions.remove(candidate.collisionKey());
                continue;
            }
            // An attack touching the wall while moving away from it is not charged; the next
            // candidate is tried.
            if (!isMovingIntoWall(entity, movement, candidate.contact().normal(), candidate.keepInside())) {
                continue;
            }
            // A barrier that refuses the charge forgets the attack, so it passes this field; the
            // next candidate still gets a chance.
            if (!center.absorbBarrierDamage(barrierDamage(entity))) {
                collisions.remove(candidate.collisionKey());
                continue;
            }
            ServerLevel level = (ServerLevel) entity.level();
            Vec3 fieldCenter = center.centerPoint();
            Vec3 bounceNormal = candidate.contact().normal();
            bounceVelocity(entity, movement, bounceNormal, candidate.keepInside(), 0.0D);
            double outgoingRadius = bodyBoundaryRadius(entity, center.getRadius(),
                    bounceNormal, candidate.keepInside());
            Vec3 target = boundaryPoint(fieldCenter, bounceNormal, outgoingRadius, candidate.keepInside());
            moveEntityCenter(level, entity, target, fieldCenter);
            Vec3 corrected = forcefieldCenter(entity);
            spawnImpact(level, candidate.contact().point());
            collisions.put(candidate.collisionKey(), new CollisionState(corrected,
                    candidate.keepInside(), gameTime, gameTime));
            return true;
        }
        return false;
    }

    /**
     * Projects a point onto the segment and clamps the result to 0..1. For example, start (0,0,0),
     * end (10,0,0) and point (4,1,0) give 0.4. A segment of zero length gives 0.
     */
    private static double segmentParameter(Vec3 start, Vec3 end, Vec3 point) {
        Vec3 segment = end.subtract(start);
        double lengthSquared = segment.lengthSqr();
        if (lengthSquared < 1.0E-9D) {
            return 0.0D;
        }
        return Math.max(0.0D, Math.min(1.0D,
                point.subtract(start).dot(segment) / lengthSquared));
    }

    /**
     * Moves entities in front of a wall whose radius changed. A growing wall pushes outside
     * entities outward, and a shrinking wall pulls inside entities inward. Each push is paid for
     * if the entity is an attack. Returns false at the first attack that cannot be paid for,
     * leaving the rest unswept this tick; otherwise returns true.
     */
    private static boolean sweepRadiusChange(CenterContext context, double oldRadius, double newRadius,
                                             Map<CollisionKey, CollisionState> collisions) {
        ServerLevel level = context.level();
        Vec3 fieldCenter = context.center().centerPoint();
        double radiusChange = newRadius - oldRadius;
        // The scan box covers both the old and new spheres plus the keep distance.
        double scanRadius = Math.max(oldRadius, newRadius) + STATE_KEEP_DISTANCE;
        AABB bounds = new AABB(context.pos()).inflate(scanRadius);
        long gameTime = level.getGameTime();
        long centerKey = context.pos().asLong();
        for (Entity entity : level.getEntities((Entity) null, bounds, ForcefieldCenterBehavior::isRelevant)) {
            if (mayCross(context.center(), entity)) {
                continue;
            }
            CollisionKey key = new CollisionKey(centerKey, entity.getUUID());
            CollisionState remembered = collisions.get(key);
            boolean rememberedSide = remembered != null && remembered.lastSeen() >= gameTime - STATE_TIMEOUT;
            Vec3 current = forcefieldCenter(entity);
            boolean keepInside = rememberedSide
                    ? remembered.keepInside()
                    : classifyInitialSide(entity, current, fieldCenter, oldRadius, centerKey, collisions, gameTime);
            Vec3 normal = radialDirection(current, current, fieldCenter);
            double support = radialSupportUpperBound(entity);
            double distance = current.distanceTo(fieldCenter);
            double targetDistance = distance;
            boolean swept = false;
            // Example of growth from 5 to 6: an outside entity at distance 6.1 with support 0.5
            // has a limit of 6.5. Since 6.1 is below 6.555, its target becomes max(6.555, 7.1) =
            // 7.1.
            if (radiusChange > 0.0D && !keepInside) {
                double newLimit = newRadius + support;
                if (distance < newLimit + CONTACT_EPSILON) {
                    targetDistance = Math.max(newLimit + CONTACT_EPSILON, distance + radiusChange);
                    swept = true;
                }
            } else if (radiusChange < 0.0D && keepInside) {
                // Example of shrinking from 6 to 5: an inside entity at distance 5.2 with support
                // 0.5 has a limit of 4.5. Since 5.2 is above 4.445, its target becomes max(0.2,
                // min(4.445, 4.2)) = 4.2.
                double newLimit = Math.max(0.20D, newRadius - support);
                if (distance > newLimit - CONTACT_EPSILON) {
                    targetDistance = Math.max(0.20D,
                            Math.min(newLimit - CONTACT_EPSILON, distance + radiusChange));
                    swept = true;
                }
            }
            // Entities the wall did not reach still have their side and position refreshed,
            // keeping their last impact tick.
            if (!swept) {
                collisions.put(key, new CollisionState(current, keepInside, gameTime,
                        remembered == null ? Long.MIN_VALUE / 2L : remembered.lastImpact()));
                continue;
            }
            if (isAbsorbableAttack(entity) && !context.center().absorbBarrierDamage(barrierDamage(entity))) {
                return false;
            }
            Vec3 target = fieldCenter.add(normal.scale(targetDistance));
            moveEntityCenter(level, entity, target, fieldCenter);
            Vec3 corrected = forcefieldCenter(entity);
            Vec3 correctedNormal = radialDirection(corrected, corrected, fieldCenter);
            // Passing the radius change makes the bounce push even a still entity at the speed of
            // the wall.
            bounceVelocity(entity, forcefieldMovement(entity), correctedNormal, keepInside, radiusChange);
            spawnImpact(level, corrected);
            collisions.put(key, new CollisionState(corrected, keepInside, gameTime, gameTime));
        }
        return true;
    }

    /**
     * Charges this center for main-hand player swings in their first 3 swing ticks, for players
     * within radius plus 6. The swing must use an allowed item and not repeat a hit within 5
     * ticks. A 5.5-block ray along the look direction must meet this field before any other. The
     * attack-damage attribute is charged and left as credit for the damage event that follows.
     */
    private static void handleMeleeImpacts(CenterContext context, Map<CollisionKey, Long> lastMeleeHits) {
        long gameTime = context.level().getGameTime();
        double radius = context.center().getRadius();
        Vec3 center = context.center().centerPoint();
        double playerScanRadiusSquared = (radius + 6.0D) * (radius + 6.0D);
        for (ServerPlayer player : context.level().players()) {
            if (!player.isAlive() || mayCross(context.center(), player)
                    || player.position().distanceToSqr(center) > playerScanRadiusSquared) {
                continue;
            }
            CollisionKey key = new CollisionKey(context.pos().asLong(), player.getUUID());
            if (!player.swinging || player.swingTime > 2 || player.swingingArm != InteractionHand.MAIN_HAND
                    || !isStandaloneMeleeSwing(player)
                    || gameTime - lastMeleeHits.getOrDefault(key, Long.MIN_VALUE / 2L) < 5L) {
                continue;
            }
            Vec3 start = player.getEyePosition();
            Vec3 end = start.add(player.getLookAngle().scale(5.5D));
            MeleeContact firstContact = findFirstMeleeContact(context.level(), player, start, end);
            if (firstContact == null || firstContact.centerKey() != context.pos().asLong()) {
                continue;
            }
            // The hit is recorded before charging, so a refused swing is not retried for 5 ticks.
            lastMeleeHits.put(key, gameTime);
            float damage = (float) Math.max(1.0D, player.getAttributeValue(Attributes.ATTACK_DAMAGE));
            if (!context.center().absorbBarrierDamage(damage)) {
                // A refusal ends processing for all remaining players this tick.
                return;
            }
            MELEE_CREDITS_BY_LEVEL
                    .computeIfAbsent(context.level(), ignored -> new HashMap<>())
                    .put(key, new MeleeCredit(gameTime, damage));
            spawnImpact(context.level(), firstContact.point());
        }
    }

    /**
     * Only an empty hand, or a stack QiInfusedWeapon.isWeapon accepts, counts. The listed item
     * types are excluded, and so is any player for whom XiujianItem.isEquipped holds.
     */
    private static boolean isStandaloneMeleeSwing(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        return !(stack.getItem() instanceof FuchenItem)
                && !(stack.getItem() instanceof ShihunfanItem)
                && !(stack.getItem() instanceof WhipItem)
                && !(stack.getItem() instanceof ThrowingKnifeItem)
                && !(stack.getItem() instanceof XiujianItem)
                && !XiujianItem.isEquipped(player)
                && (stack.isEmpty() || QiInfusedWeapon.isWeapon(stack));
    }

    /**
     * Returns the field the ray enters first, over all live fields the player may not cross.
     * Fields hidden behind a block are skipped. Parameters within 1e-7 count as ties, and the
     * lower center key wins. Returns null when no field is hit.
     */
    private static MeleeContact findFirstMeleeContact(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 end) {
        Map<Long, FieldState> fields = FIELDS_BY_LEVEL.get(level);
        if (fields == null || fields.isEmpty()) {
            return null;
        }
        long gameTime = level.getGameTime();
        MeleeContact first = null;
        for (Map.Entry<Long, FieldState> entry : fields.entrySet()) {
            FieldState field = entry.getValue();
            if (field.lastSeen() < gameTime - STATE_TIMEOUT || !level.hasChunkAt(field.pos())
                    || !(level.getBlockEntity(field.pos()) instanceof MagicCenterBlockEntity center)
                    || !center.isActive() || !MagicCenterTypeRegistry.FORCEFIELD.equals(center.getCenterTypeId())
                    || mayCross(center, player)) {
                continue;
            }
            Vec3 fieldCenter = Vec3.atCenterOf(field.pos());
            double parameter = firstSphereIntersectionParameter(start, end, fieldCenter, field.radius());
            if (Double.isNaN(parameter)) {
                continue;
            }
            Vec3 point = start.add(end.subtract(start).scale(parameter));
            if (!hasClearPath(level, player, start, point)) {
                continue;
            }
            if (first == null
                    || parameter < first.parameter() - 1.0E-7D
                    || Math.abs(parameter - first.parameter()) <= 1.0E-7D
                    && entry.getKey() < first.centerKey()) {
                first = new MeleeContact(parameter, entry.getKey(), point);
            }
        }
        return first;
    }

    /**
     * Tests the entity's body rather than its center point. An inside body as large as the field
     * always reports contact at the end with a minimum radius of 0.2. Outside interceptables use
     * their support toward the point of closest approach. Every other body grows or shrinks the
     * radius by its largest support.
     */
    private static Contact findBodyContact(Entity entity, Vec3 start, Vec3 end, Vec3 center,
                                           double fieldRadius, boolean keepInside) {
        double maximumSupport = radialSupportUpperBound(entity);
        if (keepInside && maximumSupport >= fieldRadius - CONTACT_EPSILON) {
            Vec3 normal = radialDirection(end, start, center);
            return new Contact(true, end, normal, 0.20D);
        }
        if (!keepInside && entity instanceof ForcefieldInterceptable) {
            Vec3 closest = segmentClosestPoint(start, end, center);
            Vec3 normal = radialDirection(closest, start, center);
            return findContact(start, end, center, fieldRadius + radialSupport(entity, normal), false);
        }
        return findContact(start, end, center,
                effectiveRadius(fieldRadius, maximumSupport, keepInside), keepInside);
    }

    /**
     * Inside, a violation is an end point outside the sphere. Outside, it is an end point inside,
     * or both ends outside with the segment passing within the radius (less 1e-8). The contact
     * point is the first sphere crossing, or the end point if none is found.
     */
    private static Contact findContact(Vec3 start, Vec3 end, Vec3 center,
                                       double radius, boolean keepInside) {
        double startDistanceSquared = start.distanceToSqr(center);
        double endDistanceSquared = end.distanceToSqr(center);
        double radiusSquared = radius * radius;
        boolean endpointViolation = keepInside
                ? endDistanceSquared > radiusSquared
                : endDistanceSquared < radiusSquared;
        boolean tunneled = !keepInside && startDistanceSquared >= radiusSquared && endDistanceSquared >= radiusSquared
                && segmentMinimumDistanceSquared(start, end, center) < radiusSquared - 1.0E-8D;
        if (!endpointViolation && !tunneled) {
            return Contact.NONE;
        }

        Vec3 hit = sphereImpact(start, end, center, radius);
        Vec3 normal = radialDirection(hit, end, center);
        return new Contact(true, hit, normal, radius);
    }

    private static Vec3 sphereImpact(Vec3 start, Vec3 end, Vec3 center, double radius) {
        Vec3 segment = end.subtract(start);
        double parameter = firstSphereIntersectionParameter(start, end, center, radius);
        if (Double.isNaN(parameter)) {
            return end;
        }
        return start.add(segment.scale(parameter));
    }

    /**
     * Solves |start + t*segment - center|^2 = r^2 and returns the entry root if it lies in 0..1,
     * otherwise the exit root, clamped, or NaN. For example, (-10,0,0) to (10,0,0) with radius 5
     * at the origin gives roots 0.25 and 0.75, so it returns 0.25, the point (-5,0,0).
     */
    private static double firstSphereIntersectionParameter(Vec3 start, Vec3 end, Vec3 center, double radius) {
        Vec3 segment = end.subtract(start);
        double a = segment.lengthSqr();
        if (a < 1.0E-9D) {
            return Double.NaN;
        }
        Vec3 offset = start.subtract(center);
        double b = 2.0D * offset.dot(segment);
        double c = offset.lengthSqr() - radius * radius;
        double discriminant = b * b - 4.0D * a * c;
        if (discriminant < 0.0D) {
            return Double.NaN;
        }
        double root = Math.sqrt(discriminant);
        double first = (-b - root) / (2.0D * a);
        double second = (-b + root) / (2.0D * a);
        if (first >= -1.0E-7D && first <= 1.0000001D) {
            return Math.max(0.0D, Math.min(1.0D, first));
        }
        if (second >= -1.0E-7D && second <= 1.0000001D) {
            return Math.max(0.0D, Math.min(1.0D, second));
        }
        return Double.NaN;
    }

    private static boolean intersectsSphere(Vec3 start, Vec3 end, Vec3 center, double radius) {
        return segmentMinimumDistanceSquared(start, end, center) <= radius * radius;
    }

    private static double segmentMinimumDistanceSquared(Vec3 start, Vec3 end, Vec3 center) {
        return segmentClosestPoint(start, end, center).distanceToSqr(center);
    }

    /**
     * Returns the nearest point of the segment to the center, clamping the projection to the
     * segment's ends.
     */
    private static Vec3 segmentClosestPoint(Vec3 start, Vec3 end, Vec3 center) {
        Vec3 segment = end.subtract(start);
        double lengthSquared = segment.lengthSqr();
        if (lengthSquared < 1.0E-9D) {
            return start;
        }
        double t = Math.max(0.0D, Math.min(1.0D,
                center.subtract(start).dot(segment) / lengthSquared));
        return start.add(segment.scale(t));
    }

    /**
     * A body wholly within radius minus support is inside, and one wholly beyond radius plus
     * support is outside. A straddling body is classed inside when moving outward faster than 1e-4
     * and outside otherwise, including when it is still.
     */
    private static boolean classifySide(Entity entity, Vec3 point, Vec3 center, double radius) {
        Vec3 normal = radialDirection(point, point, center);
        double support = radialSupport(entity, normal);
        double distance = point.distanceTo(center);
        if (distance < radius - support) {
            return true;
        }
        if (distance > radius + support) {
            return false;
        }
        double radialVelocity = entity.getDeltaMovement().dot(normal);
        if (radialVelocity > 1.0E-4D) {
            return true;
        }
        if (radialVelocity < -1.0E-4D) {
            return false;
        }
        return false;
    }

    /**
     * Attacks take the side of their owner's root vehicle, using that vehicle's fresh memory or
     * else classifying its box center. A shot fired from inside the field is therefore held
     * inside. Entities with no owner in the same level are classified by their own point.
     */
    private static boolean classifyInitialSide(Entity entity, Vec3 point, Vec3 center,
                                               double radius, long centerKey,
                                               Map<CollisionKey, CollisionState> collisions,
                                               long gameTime) {
        Entity attackOwner = forcefieldOwner(entity);
        if (attackOwner != null && attackOwner.level() == entity.level()) {
            Entity source = attackOwner.getRootVehicle();
            CollisionState sourceState = collisions.get(
                    new CollisionKey(centerKey, source.getUUID()));
            if (sourceState != null && sourceState.lastSeen() >= gameTime - STATE_TIMEOUT) {
                return sourceState.keepInside();
            }
            return classifySide(source, collisionBox(source).getCenter(), center, radius);
        }
        return classifySide(entity, point, center, radius);
    }

    /**
     * Gives how far the body reaches toward the normal: the half-extents weighted by the normal's
     * absolute parts, at least BASE_PUSH, plus 0.05. For a 0.6 x 1.8 x 0.6 box, this is 0.95
     * straight up and 0.35 along x.
     */
    private static double radialSupport(Entity entity, Vec3 normal) {
        if (entity instanceof ForcefieldInterceptable interceptable) {
            return Math.max(BASE_PUSH, interceptable.forcefieldSupport(normal)) + 0.05D;
        }
        AABB box = collisionBox(entity);
        double halfX = box.getXsize() * 0.5D;
        double halfY = box.getYsize() * 0.5D;
        double halfZ = box.getZsize() * 0.5D;
        return Math.max(BASE_PUSH, Math.abs(normal.x) * halfX
                + Math.abs(normal.y) * halfY + Math.abs(normal.z) * halfZ) + 0.05D;
    }

    /**
     * Gives a support no smaller than any direction's for box bodies: the box half-diagonal plus
     * 0.05. For a 0.6 x 1.8 x 0.6 box, that is sqrt(0.99) + 0.05, about 1.045.
     */
    private static double radialSupportUpperBound(Entity entity) {
        if (entity instanceof ForcefieldInterceptable interceptable) {
            return Math.max(BASE_PUSH, interceptable.forcefieldMaximumSupport())
                    + 0.05D;
        }
        AABB box = collisionBox(entity);
        double halfX = box.getXsize() * 0.5D;
        double halfY = box.getYsize() * 0.5D;
        double halfZ = box.getZsize() * 0.5D;
        return Math.sqrt(halfX * halfX + halfY * halfY + halfZ * halfZ)
                + 0.05D;
    }

    /**
     * A vehicle's box is widened on each horizontal side by the widest passenger's width and
     * raised by the tallest passenger's height. For example, a boat carrying a 0.6 x 1.8 passenger
     * grows 0.6 sideways and 1.8 upward.
     */
    private static AABB collisionBox(Entity entity) {
        AABB box = entity.getBoundingBox();
        if (entity.isVehicle()) {
            double extraWidth = 0.0D;
            double extraHeight = 0.0D;
            for (Entity passenger : entity.getIndirectPassengers()) {
                extraWidth = Math.max(extraWidth, passenger.getBbWidth());
                extraHeight = Math.max(extraHeight, passenger.getBbHeight());
            }
            if (extraWidth > 0.0D || extraHeight > 0.0D) {
                box = new AABB(box.minX - extraWidth, box.minY, box.minZ - extraWidth,
                        box.maxX + extraWidth, box.maxY + extraHeight,
                        box.maxZ + extraWidth);
            }
        }
        return box;
    }

    private static Vec3 forcefieldCenter(Entity entity) {
        return entity instanceof ForcefieldInterceptable interceptable
                ? interceptable.forcefieldCenter() : collisionBox(entity).getCenter();
    }

    private static Vec3 forcefieldMovement(Entity entity) {
        return entity instanceof ForcefieldInterceptable interceptable
                ? interceptable.forcefieldMovement() : entity.getDeltaMovement();
    }

    /**
     * Absorbable projectiles get no predicted movement, so only the path they have already
     * travelled is tested.
     */
    private static Vec3 tickPrediction(Entity entity) {
        return entity instanceof Projectile && isAbsorbableAttack(entity)
                ? Vec3.ZERO : forcefieldMovement(entity);
    }

    /**
     * Inside, the allowed radius shrinks by the body's support, down to 0.2. Outside, it grows by
     * the support.
     */
    private static double effectiveRadius(double radius, double support, boolean keepInside) {
        return keepInside ? Math.max(0.20D, radius - support) : radius + support;
    }

    private static double bodyBoundaryRadius(Entity entity, double fieldRadius, Vec3 normal,
                                             boolean keepInside) {
        if (!keepInside && entity instanceof ForcefieldInterceptable) {
            return fieldRadius + radialSupport(entity, normal);
        }
        return effectiveRadius(fieldRadius, radialSupportUpperBound(entity), keepInside);
    }

    /**
     * Places the point just off the wall on the correct side. For example, radius 5 outside gives
     * 5.055 along the normal, and radius 5 inside gives 4.945.
     */
    private static Vec3 boundaryPoint(Vec3 center, Vec3 normal, double radius, boolean keepInside) {
        double offsetRadius = keepInside
                ? Math.max(0.20D, radius - CONTACT_EPSILON)
                : radius + CONTACT_EPSILON;
        return center.add(normal.scale(offsetRadius));
    }

    /**
     * Uses the fallback point when the preferred one sits on the center. If both do, +X is used so
     * a normal always exists.
     */
    private static Vec3 radialDirection(Vec3 preferred, Vec3 fallback, Vec3 center) {
        Vec3 radial = preferred.subtract(center);
        if (radial.lengthSqr() < 1.0E-8D) {
            radial = fallback.subtract(center);
        }
        return radial.lengthSqr() < 1.0E-8D ? new Vec3(1.0D, 0.0D, 0.0D) : radial.normalize();
    }

    private static Vec3 centerPointAt(Entity entity, Vec3 feetPosition) {
        Vec3 currentCenter = forcefieldCenter(entity);
        return feetPosition.add(currentCenter.subtract(entity.position()));
    }

    /**
     * Moves the entity so its center lands on the target, never moving further than collisions
     * allow. If the direct move is blocked, a nearby route on the same shell is tried; failing
     * that, the partial safe move is used. Players are teleported with their level and rotation
     * kept.
     */
    private static void moveEntityCenter(ServerLevel level, Entity entity, Vec3 targetCenter, Vec3 fieldCenter) {
        Vec3 currentCenter = forcefieldCenter(entity);
        Vec3 requestedMove = targetCenter.subtract(currentCenter);
        Vec3 safeMove = collisionSafeTranslation(level, entity, requestedMove);
        if (safeMove.distanceToSqr(requestedMove) > 1.0E-6D) {
            Vec3 routedMove = findClearBoundaryRoute(level, entity, currentCenter, targetCenter, fieldCenter);
            if (routedMove != null) {
                safeMove = routedMove;
            }
        }
        Vec3 targetFeet = entity.position().add(safeMove);
        if (entity instanceof ServerPlayer player) {
            player.teleportTo(level, targetFeet.x, targetFeet.y, targetFeet.z, player.getYRot(), player.getXRot());
        } else {
            entity.teleportTo(targetFeet.x, targetFeet.y, targetFeet.z);
        }
    }

    /**
     * Tilts the radial direction by 10 to 90 degrees in steps of 10, toward four perpendicular
     * directions, keeping the target's distance from the field center. Returns the first move that
     * is fully collision-free, or null. The tangent is horizontal and falls back to +X when the
     * normal is vertical.
     */
    private static Vec3 findClearBoundaryRoute(ServerLevel level, Entity entity, Vec3 currentCenter,
                                               Vec3 targetCenter, Vec3 fieldCenter) {
        Vec3 normal = radialDirection(targetCenter, currentCenter, fieldCenter);
        Vec3 tangent = new Vec3(-normal.z, 0.0D, normal.x);
        if (tangent.lengthSqr() < 1.0E-8D) {
            tangent = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            tangent = tangent.normalize();
        }
        Vec3 bitangent = normal.cross(tangent).normalize();
        double targetRadius = targetCenter.distanceTo(fieldCenter);
        for (int degrees = 10; degrees <= 90; degrees += 10) {
            double radians = Math.toRadians(degrees);
            double cos = Math.cos(radians);
            double sin = Math.sin(radians);
            Vec3[] directions = {
                    normal.scale(cos).add(tangent.scale(sin)),
                    normal.scale(cos).subtract(tangent.scale(sin)),
                    normal.scale(cos).add(bitangent.scale(sin)),
                    normal.scale(cos).subtract(bitangent.scale(sin))
            };
            for (Vec3 direction : directions) {
                Vec3 candidateCenter = fieldCenter.add(direction.normalize().scale(targetRadius));
                Vec3 candidateMove = candidateCenter.subtract(currentCenter);
                Vec3 safeMove = collisionSafeTranslation(level, entity, candidateMove);
                if (safeMove.distanceToSqr(candidateMove) <= 1.0E-6D) {
                    return candidateMove;
                }
            }
        }
        return null;
    }

    /**
     * Walks the move in steps of at most 0.125 blocks and returns the last step whose shifted box
     * is free. For example, a 0.5 move blocked at the third step returns a quarter of the way,
     * 0.25. The box is shrunk by 1e-5 so surfaces it only touches do not count.
     */
    private static Vec3 collisionSafeTranslation(ServerLevel level, Entity entity, Vec3 requestedMove) {
        double distance = requestedMove.length();
        if (distance < 1.0E-7D) {
            return requestedMove;
        }
        AABB startBox = collisionBox(entity).deflate(1.0E-5D);
        int steps = Math.max(1, (int) Math.ceil(distance / 0.125D));
        Vec3 accepted = Vec3.ZERO;
        for (int step = 1; step <= steps; step++) {
            Vec3 candidate = requestedMove.scale((double) step / steps);
            if (!level.noCollision(entity, startBox.move(candidate))) {
                break;
            }
            accepted = candidate;
        }
        return accepted;
    }

    /**
     * Inside, moving into the wall means radial speed outward; outside, it means radial speed
     * inward. A nearly still entity is judged by the fallback movement instead.
     */
    private static boolean isMovingIntoWall(Entity entity, Vec3 fallbackMovement,
                                            Vec3 normal, boolean keepInside) {
        Vec3 velocity = forcefieldMovement(entity);
        if (velocity.lengthSqr() < 1.0E-9D) {
            velocity = fallbackMovement;
        }
        double radialVelocity = velocity.dot(normal);
        return keepInside ? radialVelocity > 1.0E-5D : radialVelocity < -1.0E-5D;
    }

    /**
     * When the entity moves into the wall, its radial part is reflected. When the wall sweeps it,
     * the radial part is replaced by the wall speed, at least BASE_PUSH. The result is rescaled to
     * 1.5 times the old speed, or BASE_PUSH for a still body, and a sweep raises it to at least
     * 1.5 times the radius change. For example, (0,0,-1) against an outside normal (0,0,1) becomes
     * (0,0,1.5).
     */
    private static void bounceVelocity(Entity entity, Vec3 fallbackMovement, Vec3 normal,
                                       boolean keepInside, double radiusChange) {
        Vec3 velocity = forcefieldMovement(entity);
        if (velocity.lengthSqr() < 1.0E-9D) {
            velocity = fallbackMovement;
        }
        double speed = velocity.length();
        double radialVelocity = velocity.dot(normal);
        boolean movingIntoWall = keepInside ? radialVelocity > 1.0E-5D : radialVelocity < -1.0E-5D;
        boolean sweptByWall = keepInside ? radiusChange < 0.0D : radiusChange > 0.0D;
        if (!movingIntoWall && !sweptByWall) {
            return;
        }
        Vec3 reflected;
        if (movingIntoWall) {
            reflected = velocity.subtract(normal.scale(radialVelocity * 2.0D));
        } else {
            Vec3 tangential = velocity.subtract(normal.scale(radialVelocity));
            double wallSpeed = Math.max(BASE_PUSH, Math.abs(radiusChange));
            reflected = tangential.add(normal.scale(keepInside ? -wallSpeed : wallSpeed));
        }
        double targetSpeed = speed > 1.0E-6D ? speed * BOUNCE_SPEED_MULTIPLIER : BASE_PUSH;
        if (sweptByWall) {
            targetSpeed = Math.max(targetSpeed, Math.abs(radiusChange) * BOUNCE_SPEED_MULTIPLIER);
        }
        if (reflected.lengthSqr() < 1.0E-9D) {
            reflected = normal.scale(keepInside ? -targetSpeed : targetSpeed);
        } else {
            reflected = reflected.normalize().scale(targetSpeed);
        }
        if (entity instanceof ForcefieldInterceptable interceptable) {
            interceptable.forcefieldBounce(reflected);
        } else {
            entity.setDeltaMovement(reflected);
        }
        // These flags mark the entity's motion as changed. Players are also sent a motion packet
        // directly.
        entity.hurtMarked = true;
        entity.hasImpulse = true;
        if (entity instanceof ServerPlayer player) {
            player.connection.send(new ClientboundSetEntityMotionPacket(player));
        }
    }

    /**
     * Casts a block ray from start to contact. The path is clear if nothing is hit, or if the hit
     * lies at or beyond the contact, within a small tolerance.
     */
    private static boolean hasClearPath(ServerLevel level, Entity entity, Vec3 start, Vec3 contact) {
        if (start.distanceToSqr(contact) < 1.0E-8D) {
            return true;
        }
        HitResult blockHit = level.clip(new ClipContext(
                start, contact, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, entity));
        return blockHit.getType() == HitResult.Type.MISS
                || blockHit.getLocation().distanceToSqr(start) + 1.0E-4D
                >= contact.distanceToSqr(start);
    }

    /**
     * Clears only the collision and last-melee records for one center. Melee credits and pulse
     * records expire by time.
     */
    private static void purgeCenterState(long centerKey, Map<CollisionKey, CollisionState> collisions,
                                         Map<CollisionKey, Long> lastMeleeHits) {
        collisions.keySet().removeIf(key -> key.centerPosition() == centerKey);
        lastMeleeHits.keySet().removeIf(key -> key.centerPosition() == centerKey);
    }

    private static void clearCompanionState(ServerLevel level) {
        COLLISIONS_BY_LEVEL.remove(level);
        LAST_MELEE_HITS_BY_LEVEL.remove(level);
        MELEE_CREDITS_BY_LEVEL.remove(level);
        DAMAGE_PULSES_BY_LEVEL.remove(level);
    }

    /**
     * Lightning projectiles may never cross. Other attacks are judged by their owner, and
     * ownerless attacks never cross. A vehicle crosses only if every passenger may, and an entity
     * with an owner is judged by that owner. Everything else is judged by the entity itself.
     */
    private static boolean mayCross(MagicCenterBlockEntity center, Entity entity) {
        if (entity instanceof LightningProjectileEntity) {
            return false;
        }
        if (isAbsorbableAttack(entity)) {
            Entity attackOwner = forcefieldOwner(entity);
            return attackOwner != null && CenterTargetPolicy.mayCrossForcefield(center, attackOwner);
        }
        boolean hasPassengers = false;
        for (Entity passenger : entity.getIndirectPassengers()) {
            hasPassengers = true;
            if (!CenterTargetPolicy.mayCrossForcefield(center, passenger)) {
                return false;
            }
        }
        if (hasPassengers) {
            return true;
        }
        Entity attackOwner = forcefieldOwner(entity);
        if (attackOwner != null) {
            return CenterTargetPolicy.mayCrossForcefield(center, attackOwner);
        }
        return CenterTargetPolicy.mayCrossForcefield(center, entity);
    }

    /**
     * Interceptables count as attacks, and so do projectiles that carry no passengers.
     */
    private static boolean isAbsorbableAttack(Entity entity) {
        return entity instanceof ForcefieldInterceptable
                || entity instanceof Projectile && !entity.isVehicle();
    }

    private static Entity forcefieldOwner(Entity entity) {
        if (entity instanceof ForcefieldInterceptable interceptable) {
            return interceptable.forcefieldOwner();
        }
        return entity instanceof Projectile projectile ? projectile.getOwner() : null;
    }

    /**
     * Passengers are skipped because their vehicle is enforced with an enlarged box. Items,
     * experience orbs, falling blocks, and empty boats and minecarts are ignored.
     */
    private static boolean isRelevant(Entity entity) {
        if (!entity.isAlive() || entity.isPassenger() || entity instanceof ItemEntity
                || entity instanceof ExperienceOrb || entity instanceof FallingBlockEntity) {
            return false;
        }
        if (entity instanceof Boat boat && boat.getPassengers().isEmpty()) {
            return false;
        }
        if (entity instanceof AbstractMinecart minecart && minecart.getPassengers().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Interceptables and arrows give their own damage. Any other entity is charged four times its
     * speed. In every case the minimum is 1, so a projectile at 0.5 blocks per tick is charged 2.
     */
    private static float barrierDamage(Entity entity) {
        if (entity instanceof ForcefieldInterceptable interceptable) {
            return Math.max(1.0F, interceptable.forcefieldBarrierDamage());
        }
        if (entity instanceof AbstractArrow arrow) {
            return (float) Math.max(1.0D, arrow.getBaseDamage());
        }
        return (float) Math.max(1.0D, entity.getDeltaMovement().length() * 4.0D);
    }

    private static void spawnImpact(ServerLevel level, Vec3 position) {
        // Spawns 18 particles spread 0.35 wide and 0.55 tall around the point.
        level.sendParticles(IMPACT_PARTICLE, position.x, position.y, position.z,
                18, 0.35D, 0.55D, 0.35D, 0.01D);
    }

    @Override
    public int getFuelCostPerMinute(CenterContext context) {
        // The fuel cost is three times the base cost for this radius.
        return CenterFuelController.baseRadiusCost(context.center().getRadius()) * 3;
    }

    @Override
    public boolean supportsHostileMobSetting() {
        return true;
    }

    @Override
    public boolean supportsPassiveMobSetting() {
        return true;
    }

    /**
     * Last tick a center was seen, with its position and the radius it had then.
     */
    private record FieldState(BlockPos pos, double radius, long lastSeen) {
    }

    /**
     * lastPosition is the entity's corrected center. keepInside is true when it is held inside.
     * lastImpact is the last tick that spawned impact particles or a bounce.
     */
    private record CollisionState(Vec3 lastPosition, boolean keepInside, long lastSeen, long lastImpact) {
    }

    private record CollisionKey(long centerPosition, UUID entityId) {
    }

    /**
     * radius is the boundary radius the contact was tested against, body size included.
     */
    private record Contact(boolean hit, Vec3 point, Vec3 normal, double radius) {
        private static final Contact NONE = new Contact(false, Vec3.ZERO, Vec3.ZERO, 0.0D);
    }

    /**
     * Phase 0 marks a crossing already made and phase 1 a predicted one. Lower phases are charged
     * first.
     */
    private record AttackContact(int phase, double parameter, long centerKey,
                                 MagicCenterBlockEntity center, CollisionKey collisionKey,
                                 Contact contact, boolean keepInside) {
    }

    /**
     * A sphere that protects blocks, given with its radius already squared.
     */
    private record ExplosionProtection(Vec3 center, double radiusSquared) {
    }

    private record MeleeContact(double parameter, long centerKey, Vec3 point) {
    }

    /**
     * A swing's damage still available to cover the next direct melee damage event.
     */
    private record MeleeCredit(long gameTime, float remainingDamage) {
    }
}
