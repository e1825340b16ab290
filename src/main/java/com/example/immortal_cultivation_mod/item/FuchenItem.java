/*
 * A one-handed iron sword with two timed server-side abilities: a five-pulse spin area attack
 * started from outside through startHeavyAttack, and a right-click bind that freezes a strictly
 * weaker living target and hurts it over time. Per-entity state sits in static maps keyed by UUID
 * and shared by every stack, so tick must run each server tick for spinning attackers and bound
 * targets to advance or expire, and clear drops an entity's entries. The stack's custom data
 * carries a binding flag that the animation controller reads to hold the wrap pose, and
 * inventoryTick removes that flag once no bind for that stack remains. Animations are triggered
 * server-side by name, alternating between paired variants.
 */
package com.example.immortal_cultivation_mod.item;

import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.combat.CombatStateManager;
import com.example.immortal_cultivation_mod.effect.ModEffects;
import com.example.immortal_cultivation_mod.entity.FuchenBindingPlumeEntity;
import com.example.immortal_cultivation_mod.entity.ModelBonePartEntity;
import com.example.immortal_cultivation_mod.entity.NpcProfile;
import com.example.immortal_cultivation_mod.entity.NpcSpellcasting;
import com.example.immortal_cultivation_mod.magicritual.center.behavior.ForcefieldCenterBehavior;
import com.example.immortal_cultivation_mod.network.CombatPayloads;
import com.example.immortal_cultivation_mod.particle.MethodQiParticleEffects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.util.GeckoLibUtil;

public class FuchenItem extends SwordItem implements GeoItem {

    /**
     * Custom-data key whose presence marks a stack whose bind is active; clearing removes the key
     * rather than writing false.
     */
    private static final String BINDING_TAG = "ImmortalCultivationFuchenBinding";
    /**
     * Pulses fire at the start tick, then every 4 ticks: t, t+4, t+8, t+12, t+16, so five pulses
     * span 17 ticks, the value heavyAttackDurationTicks returns.
     */
    private static final int SPIN_COUNT = 5;
    private static final int SPIN_INTERVAL_TICKS = 4;
    /**
     * Base damage per pulse; injected qi is spread evenly over the pulses, so 5 qi gives 1.5 + 5 /
     * 5 = 2.5 per pulse.
     */
    private static final float SPIN_DAMAGE = 1.5F;
    /**
     * Used both to inflate the search box and as the radius of the spherical check between body
     * centres.
     */
    private static final double SPIN_RADIUS = 3.0D;
    /**
     * A bind started at tick t deals hits at t+20, t+40 and t+60; expiry is tested with a strict
     * greater-than, so the third hit at t+60 still lands.
     */
    private static final int BIND_DURATION_TICKS = 60;
    /**
     * Applied after a successful bind and also when a forcefield intercepts the attempt.
     */
    private static final int BIND_COOLDOWN_TICKS = 200;
    /**
     * Dealt once per 20 ticks for up to 3 hits, 3.6 damage in total.
     */
    private static final float BIND_DAMAGE_PER_SECOND = 1.2F;
    /**
     * Caps both the look ray in findBindTarget and the distance to the target's bounding box in
     * interactLivingEntity.
     */
    private static final double BIND_REACH = 5.0D;

    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("animation.fuchen.idle");
    private static final RawAnimation ATTACK_ANIMATION_A = RawAnimation.begin().thenPlay("animation.fuchen.attack");
    /**
     * Each B variant plays the same clip as its A variant; callers switch between the two trigger
     * names on every trigger.
     */
    private static final RawAnimation ATTACK_ANIMATION_B = RawAnimation.begin().thenPlay("animation.fuchen.attack").thenWait(0);
    private static final RawAnimation SPIN_ANIMATION_A = RawAnimation.begin().thenPlay("animation.fuchen.spin");
    private static final RawAnimation SPIN_ANIMATION_B = RawAnimation.begin().thenPlay("animation.fuchen.spin").thenWait(0);
    private static final RawAnimation WRAP_ANIMATION_A = RawAnimation.begin().thenPlayAndHold("animation.fuchen.wrap");
    private static final RawAnimation WRAP_ANIMATION_B = RawAnimation.begin().thenPlayAndHold("animation.fuchen.wrap");
    /**
     * Held by the controller's default state while the rendered stack carries the binding flag.
     */
    private static final RawAnimation BINDING_STATE_ANIMATION = RawAnimation.begin().thenPlayAndHold("animation.fuchen.wrap");
    private static final RawAnimation RELEASE_ANIMATION = RawAnimation.begin().thenPlay("animation.fuchen.release");

    /**
     * Keyed by attacker, so starting a new spin replaces any spin already running for that entity.
     */
    private static final Map<UUID, SpinState> SPIN_ATTACKS = new HashMap<>();
    /**
     * Keyed by the bound target, so a target holds at most one bind; the owning player's UUID is
     * stored inside the state.
     */
    private static final Map<UUID, BindState> BOUND_TARGETS = new HashMap<>();
    /**
     * Per-entity toggles, flipped on every trigger by merge: the first merge stores and returns
     * true, and each later one negates the stored value.
     */
    private static final Map<UUID, Boolean> ATTACK_TRIGGER_TOGGLES = new HashMap<>();
    private static final Map<UUID, Boolean> SPIN_TRIGGER_TOGGLES = new HashMap<>();
    private static final Map<UUID, Boolean> WRAP_TRIGGER_TOGGLES = new HashMap<>();

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public FuchenItem(Properties properties) {
        // Iron tier with a 4.0 attack-damage bonus and -2.4 attack speed, and limited to one item
        // per stack.
        super(Tiers.IRON, properties.stacksTo(1).durability(Tiers.IRON.getUses()).attributes(createAttributes(Tiers.IRON, 4.0F, -2.4F)));
        // Registers the item for synced animations so that triggerAnim calls made on the server
        // reach clients.
        GeoItem.registerSyncedAnimatable(this);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResultHolder.pass(stack);
        }
        if (player.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(stack);
        }
        LivingEntity target = findBindTarget(player);
        if (target == null) {
            return InteractionResultHolder.pass(stack);
        }
        InteractionResult result = interactLivingEntity(stack, player, target, hand);
        // Converts the entity result: any action-consuming result becomes a sided success, and
        // anything else passes.
        return result.consumesAction()
                ? InteractionResultHolder.sidedSuccess(stack, level.isClientSide)
                : InteractionResultHolder.pass(stack);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Off-hand use, self, allies and targets beyond 5 blocks from the player's mid-body all
        // pass through to normal handling.
        if (hand != InteractionHand.MAIN_HAND
                || target == player
                || player.isAlliedTo(target)
                || distanceToBounds(player, target) > BIND_REACH) {
            return InteractionResult.PASS;
        }
        if (player.getCooldowns().isOnCooldown(this)) {
            return InteractionResult.FAIL;
        }
        // The client reports success so the interaction plays out locally, but it changes no
        // state.
        if (player.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // The target must be strictly weaker; for example, a player with 4 attack damage plus 2
        // physical attack (6) cannot bind a mob with 6. The action is still consumed, with no
        // cooldown.
        if (!(player instanceof ServerPlayer serverPlayer) || physicalStrength(target) >= physicalStrength(player)) {
            return InteractionResult.CONSUME;
        }
        // A forcefield blocking the path from eyes to target centre spends the attempt with a
        // swing and full cooldown but no bind; the damage passed in is at least 1.
        if (ForcefieldCenterBehavior.interceptAttackPath(
                serverPlayer, serverPlayer.getEyePosition(), target.getBoundingBox().getCenter(),
                (float) Math.max(1.0D, serverPlayer.getAttributeValue(Attributes.ATTACK_DAMAGE)))) {
            serverPlayer.swing(hand, true);
            serverPlayer.getCooldowns().addCooldown(this, BIND_COOLDOWN_TICKS);
            return InteractionResult.CONSUME;
        }

        long gameTime = serverPlayer.serverLevel().getGameTime();
        // An owner keeps one bind at a time: any earlier binds are released, with the release
        // animation, before the new one starts.
        finishBindingsOwnedBy(serverPlayer, true);
        // If another owner had already bound this target, that bind is finished first so the new
        // state can take its map entry.
        BindState previousState = BOUND_TARGETS.get(target.getUUID());
        if (previousState != null) {
            finishBinding(target, previousState);
        }
        // Amplifier 0, not ambient, with visible particles and icon, lasting the full bind
        // duration.
        target.addEffect(new MobEffectInstance(ModEffects.DINGSHEN, BIND_DURATION_TICKS, 0, false, true, true));
        // The plume outlives the bind by 5 ticks; if creation returns null, no plume id is kept
        // and later discarding skips it.
        FuchenBindingPlumeEntity plume = FuchenBindingPlumeEntity.create(
                serverPlayer.serverLevel(), serverPlayer, target, BIND_DURATION_TICKS + 5);
        UUID plumeId = null;
        if (plume != null) {
            serverPlayer.serverLevel().addFreshEntity(plume);
            plumeId = plume.getUUID();
        }
        // The stack's animatable id ties the bind to this stack, both for triggered animations and
        // for the cleanup check in inventoryTick.
        long animatableId = GeoItem.getOrAssignId(stack, serverPlayer.serverLevel());
        setBinding(stack, true);
        // First damage 20 ticks from now, expiry 60 ticks from now, and three hits in all.
        BOUND_TARGETS.put(target.getUUID(), new BindState(
                serverPlayer.getUUID(), plumeId, animatableId, stack,
                gameTime + 20L, gameTime + BIND_DURATION_TICKS, 3));
        // The first bind by a player plays wrap_a, then the variants alternate.
        boolean alternate = WRAP_TRIGGER_TOGGLES.merge(serverPlayer.getUUID(), true, (current, ignored) -> !current);
        triggerItemAnimation(serverPlayer, animatableId, alternate ? "wrap_a" : "wrap_b");
        broadcastBindingPose(serverPlayer, true);
        serverPlayer.swing(hand, true);
        serverPlayer.getCooldowns().addCooldown(this, BIND_COOLDOWN_TICKS);
        return InteractionResult.CONSUME;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.inventoryTick(stack, level, entity, slotId, isSelected);
        if (!(level instanceof ServerLevel serverLevel) || !(entity instanceof ServerPlayer player)) {
            return;
        }
        long animatableId = GeoItem.getOrAssignId(stack, serverLevel);
        if (isBinding(stack) && !hasActiveBinding(player.getUUID(), animatableId)) {
            setBinding(stack, false);
        }
    }

    /**
     * Plays attack_b on a player's first call, then alternates; does nothing if the main hand
     * holds no fuchen.
     */
    public static void playNormalAttackAnimation(ServerPlayer player) {
        boolean alternate = ATTACK_TRIGGER_TOGGLES.merge(player.getUUID(), true, (current, ignored) -> !current);
        triggerItemAnimation(player, alternate ? "attack_b" : "attack_a");
    }

    /**
     * Returns false unless on a server level with a fuchen in the main hand. Otherwise it records
     * a spin whose first pulse is due this very tick, snapshotting the weapon's injected qi damage
     * at start.
     */
    public static boolean startHeavyAttack(LivingEntity attacker) {
        if (!(attacker.level() instanceof ServerLevel serverLevel)
                || !(attacker.getMainHandItem().getItem() instanceof FuchenItem)) {
            return false;
        }

        long gameTime = serverLevel.getGameTime();
        ItemStack weapon = attacker.getMainHandItem();
        SPIN_ATTACKS.put(attacker.getUUID(), new SpinState(gameTime, 0, weapon,
                QiInfusedWeapon.injectedQiDamage(weapon)));
        if (attacker instanceof ServerPlayer player) {
            boolean alternate = SPIN_TRIGGER_TOGGLES.merge(player.getUUID(), true, (current, ignored) -> !current);
            triggerItemAnimation(player, alternate ? "spin_b" : "spin_a");
        }
        return true;
    }

    public static int heavyAttackDurationTicks() {
        return 17;
    }

    /**
     * Runs both roles for the entity, because one entity can be a bound target and a spinning
     * attacker at the same time.
     */
    public static void tick(LivingEntity living) {
        if (living.level().isClientSide) {
            return;
        }

        tickBoundTarget(living);
        tickSpinAttack(living);
    }

    /**
     * Drops the spin and the animation toggles, and for players finishes the binds they own
     * without playing the release animation.
     */
    public static void clear(LivingEntity living) {
        SPIN_ATTACKS.remove(living.getUUID());
        if (living instanceof ServerPlayer player) {
            finishBindingsOwnedBy(player, false);
        }
        ATTACK_TRIGGER_TOGGLES.remove(living.getUUID());
        SPIN_TRIGGER_TOGGLES.remove(living.getUUID());
        WRAP_TRIGGER_TOGGLES.remove(living.getUUID());
    }

    private static void tickSpinAttack(LivingEntity attacker) {
        SpinState state = SPIN_ATTACKS.get(attacker.getUUID());
        if (state == null) {
            return;
        }
        // The spin is cancelled outright if the attacker dies, switches main-hand item or is not
        // on a server level.
        if (!attacker.isAlive()
                || !(attacker.getMainHandItem().getItem() instanceof FuchenItem)
                || !(attacker.level() instanceof ServerLevel serverLevel)) {
            SPIN_ATTACKS.remove(attacker.getUUID());
            return;
        }

        long gameTime = serverLevel.getGameTime();
        if (gameTime < state.nextPulseTick) {
            return;
        }

        boolean damaged = strikeNearbyEnemies(attacker, state);
        // Injected qi is drained from the weapon once, on the first pulse that lands; each pulse
        // still adds its qi share to damage, and a spin that hits nothing drains no qi.
        if (damaged && !state.injectedQiConsumed && state.injectedQiDamage > 0.0F) {
            QiInfusedWeapon.consumeInjectedQiDamage(state.weapon, state.injectedQiDamage);
            state.injectedQiConsumed = true;
        }
        emitSpinParticles(attacker);
        // A pulse counts toward the five even when it hits nothing.
        state.completedSpins++;
        if (state.completedSpins >= SPIN_COUNT) {
            SPIN_ATTACKS.remove(attacker.getUUID());
            return;
        }
        state.nextPulseTick = gameTime + SPIN_INTERVAL_TICKS;
    }

    /**
     * Filters candidates with the inflated box first, then keeps only those whose body centre lies
     * within 3 blocks of the attacker's body centre and in line of sight. Returns whether any hit
     * landed.
     */
    private static boolean strikeNearbyEnemies(LivingEntity attacker, SpinState state) {
        ServerLevel level = (ServerLevel) attacker.level();
        AABB area = attacker.getBoundingBox().inflate(SPIN_RADIUS);
        Vec3 center = attacker.position().add(0.0D, attacker.getBbHeight() * 0.5D, 0.0D);
        boolean damaged = false;
        double radiusSqr = SPIN_RADIUS * SPIN_RADIUS;
        float pulseDamage = SPIN_DAMAGE + state.injectedQiDamage / SPIN_COUNT;
        // Magic damage with the attacker as both direct and indirect source.
        DamageSource pulseSource = attacker.damageSources().indirectMagic(attacker, attacker);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area,
                candidate -> candidate != attacker
                        && candidate.isAlive()
                        && !candidate.isSpectator()
                        && canSpinHit(attacker, candidate))) {
            Vec3 targetCenter = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
            if (targetCenter.distanceToSqr(center) > radiusSqr || !attacker.hasLineOfSight(target)) {
                continue;
            }
            // Clears the hurt cooldown from the previous pulse so this pulse is not absorbed by
            // it.
            target.invulnerableTime = 0;
            boolean landed = CombatStateManager.hurtAsHeavy(attacker, target, pulseSource, pulseDamage);
            damaged |= landed;
            // NPC attackers also release lingbeng on each target they actually hit.
            if (landed && attacker instanceof PathfinderMob npc) {
                NpcSpellcasting.releaseLingbeng(npc, target);
            }
        }
        return damaged;
    }

    /**
     * Mob attackers hit only their declared combat enemies; any other attacker hits everything
     * except its combat allies.
     */
    private static boolean canSpinHit(LivingEntity attacker, LivingEntity target) {
        return attacker instanceof Mob
                ? NpcProfile.isCombatEnemy(attacker, target)
                : !NpcProfile.areCombatAllies(attacker, target);
    }

    /**
     * Draws a ring of radius 1.45 in the vertical plane facing forward, centred 1.55 blocks ahead
     * at 58% of body height. The ring turns 0.42 radians per game tick. The 36 particles are
     * shared between the owner's particle types; with 3 types, each gets 12.
     */
    private static void emitSpinParticles(LivingEntity attacker) {
        ServerLevel level = (ServerLevel) attacker.level();
        List<SimpleParticleType> particleTypes = MethodQiParticleEffects.particlesForOwner(attacker, "");
        int particlesPerType = Math.max(1, 36 / particleTypes.size());
        Vec3 forward = attacker.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
        // Looking straight up or down leaves almost no horizontal look vector, so the yaw
        // direction is used instead.
        if (forward.lengthSqr() < 1.0E-6D) {
            forward = Vec3.directionFromRotation(0.0F, attacker.getYRot()).multiply(1.0D, 0.0D, 1.0D);
        }
        forward = forward.normalize();
        // Forward rotated 90 degrees about the vertical axis, giving the ring's horizontal axis.
        Vec3 right = new Vec3(-forward.z, 0.0D, forward.x);
        Vec3 center = attacker.position()
                .add(0.0D, attacker.getBbHeight() * 0.58D, 0.0D)
                .add(forward.scale(1.55D));
        double phase = level.getGameTime() * 0.42D;
        double radius = 1.45D;
        for (SimpleParticleType particleType : particleTypes) {
            for (int i = 0; i < particlesPerType; i++) {
                double angle = phase + (Math.PI * 2.0D * i) / particlesPerType;
                double cos = Math.cos(angle);
                double sin = Math.sin(angle);
                Vec3 radial = right.scale(cos * radius).add(0.0D, sin * radius, 0.0D);
                // Each particle drifts outward from the ring and slightly forward.
                Vec3 velocity = radial.normalize().scale(0.045D).add(forward.scale(0.025D));
                Vec3 position = center.add(radial);
                // With a count of 0, the vanilla call treats the offset arguments as this
                // particle's motion, scaled by 1.0.
                level.sendParticles(particleType, position.x, position.y, position.z,
                        0, velocity.x, velocity.y, velocity.z, 1.0D);
            }
        }
    }

    /**
     * Runs on the bound target's own tick. The bind ends when the target dies, the expiry passes
     * or the hits run out.
     */
    private static void tickBoundTarget(LivingEntity target) {
        BindState state = BOUND_TARGETS.get(target.getUUID());
        if (state == null) {
            return;
        }

        long gameTime = target.level().getGameTime();
        if (!target.isAlive() || gameTime > state.expiresAt || state.hitsRemaining <= 0) {
            finishBinding(target, state);
            return;
        }
        if (gameTime < state.nextDamageTick) {
            return;
        }

        ServerLevel level = (ServerLevel) target.level();
        // An offline owner ends the bind without the pending hit.
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(state.ownerId);
        if (owner == null) {
            finishBinding(target, state);
            return;
        }

        // Damage is credited to the owner as indirect magic.
        target.hurt(owner.damageSources().indirectMagic(owner, owner), BIND_DAMAGE_PER_SECOND);
        state.hitsRemaining--;
        // Advances from the scheduled tick rather than the current tick, so hits stay 20 ticks
        // apart.
        state.nextDamageTick += 20L;
        if (state.hitsRemaining <= 0) {
            finishBinding(target, state);
        }
    }

    private static void finishBinding(LivingEntity target, BindState state) {
        // Removes only if this exact state is still mapped, so a bind replaced or already finished
        // is not cleaned up twice.
        if (!BOUND_TARGETS.remove(target.getUUID(), state)) {
            return;
        }

        ServerLevel level = (ServerLevel) target.level();
        discardBindingPlume(level, state.plumeId);
        setBinding(state.boundStack, false);
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(state.ownerId);
        // Release animation and pose stop play only when the owner has no other bind left.
        if (owner != null && !hasActiveBinding(state.ownerId)) {
            triggerItemAnimation(owner, state.animatableId, "release");
            broadcastBindingPose(owner, false);
        }
    }

    /**
     * Collects the owner's binds inside removeIf and does the plume and flag cleanup afterwards,
     * outside the map iteration. The release animation plays once, on the last collected state's
     * animatable; the pose stop is broadcast whenever anything was removed.
     */
    private static void finishBindingsOwnedBy(ServerPlayer owner, boolean playRelease) {
        List<BindState> removedStates = new ArrayList<>();
        BOUND_TARGETS.entrySet().removeIf(entry -> {
            BindState bindState = entry.getValue();
            if (!bindState.ownerId.equals(owner.getUUID())) {
                return false;
            }
            removedStates.add(bindState);
            return true;
        });
        if (removedStates.isEmpty()) {
            return;
        }
        for (BindState state : removedStates) {
            discardBindingPlume(owner.serverLevel(), state.plumeId);
            setBinding(state.boundStack, false);
        }
        if (playRelease) {
            BindState latest = removedStates.get(removedStates.size() - 1);
            triggerItemAnimation(owner, latest.animatableId, "release");
        }
        broadcastBindingPose(owner, false);
    }

    private static boolean hasActiveBinding(UUID ownerId) {
        return BOUND_TARGETS.values().stream().anyMatch(state -> state.ownerId.equals(ownerId));
    }

    /**
     * Matches on owner and stack id together, so another fuchen the same player owns does not keep
     * this stack flagged.
     */
    private static boolean hasActiveBinding(UUID ownerId, long animatableId) {
        return BOUND_TARGETS.values().stream().anyMatch(
                state -> state.ownerId.equals(ownerId) && state.animatableId == animatableId);
    }
    /**
     * Null stacks and other items read as not binding; the flag is read from a copy of the custom
     * data.
     */
    private static boolean isBinding(ItemStack stack) {
        return stack != null && stack.getItem() instanceof FuchenItem
                && stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getBoolean(BINDING_TAG);
    }

    private static void setBinding(ItemStack stack, boolean binding) {
        if (stack == null || !(stack.getItem() instanceof FuchenItem)) {
            return;
        }
        // Edits a copy of the tag and writes it back as new custom data.
        CompoundTag tag = stack.getOrDefault(
                DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (binding) {
            tag.putBoolean(BINDING_TAG, true);
        } else {
            tag.remove(BINDING_TAG);
        }
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    private static void discardBindingPlume(ServerLevel level, UUID plumeId) {
        if (plumeId == null) {
            return;
        }
        // Discards only if the entity is still loaded and really is a binding plume.
        Entity visual = level.getEntity(plumeId);
        if (visual instanceof FuchenBindingPlumeEntity) {
            visual.discard();
        }
    }

    /**
     * Attack-damage attribute, 0 if absent, plus the attached physical attack for players.
     */
    private static double physicalStrength(LivingEntity entity) {
        var attackDamage = entity.getAttribute(Attributes.ATTACK_DAMAGE);
        double strength = attackDamage == null ? 0.0D : attackDamage.getValue();
        if (entity instanceof Player player) {
            strength += ModAttachments.getData(player).physicalAttack();
        }
        return strength;
    }

    /**
     * Distance from the player's mid-body to the nearest point of the target's box, found by
     * clamping each axis; a point inside the box gives 0. For example, x 0 against a box spanning
     * x 2 to 3 clamps to 2.
     */
    private static double distanceToBounds(Player player, LivingEntity target) {
        Vec3 origin = player.position().add(0.0D, player.getBbHeight() * 0.5D, 0.0D);
        AABB bounds = target.getBoundingBox();
        double x = Math.max(bounds.minX, Math.min(origin.x, bounds.maxX));
        double y = Math.max(bounds.minY, Math.min(origin.y, bounds.maxY));
        double z = Math.max(bounds.minZ, Math.min(origin.z, bounds.maxZ));
        return origin.distanceTo(new Vec3(x, y, z));
    }

    private static LivingEntity findBindTarget(Player player) {
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 maximumEnd = start.add(look.scale(BIND_REACH));
        // The ray stops at the first solid block, so entities behind walls cannot be picked.
        HitResult blockHit = player.level().clip(new ClipContext(
                start, maximumEnd,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));
        Vec3 end = blockHit.getType() == HitResult.Type.MISS ? maximumEnd : blockHit.getLocation();
        // Searches the box swept by the player along the ray, grown by 1 block on every side.
        AABB search = player.getBoundingBox().expandTowards(end.subtract(start)).inflate(1.0D);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                player.level(), player, start, end, search,
                candidate -> {
                    // Model bone parts resolve to their owning living entity, so multipart bodies
                    // are picked through their parts.
                    LivingEntity living = ModelBonePartEntity.resolveLiving(candidate);
                    return living != null && living != player && living.isAlive()
                            && candidate.isPickable() && !living.isSpectator();
                });
        return hit == null ? null : ModelBonePartEntity.resolveLiving(hit.getEntity());
    }

    private static void triggerItemAnimation(ServerPlayer player, String animation) {
        ItemStack stack = player.getMainHandItem();
        // Triggers only for a fuchen in the main hand; otherwise nothing happens.
        if (!(stack.getItem() instanceof FuchenItem)) {
            return;
        }
        triggerItemAnimation(player, GeoItem.getOrAssignId(stack, player.serverLevel()), animation);
    }

    private static void triggerItemAnimation(ServerPlayer player, long animatableId, String animation) {
        // Static code has no instance, so it triggers through the registered item on its "main"
        // controller.
        if (!(ModItems.FUCHEN.get() instanceof FuchenItem item)) {
            return;
        }
        item.triggerAnim(player, animatableId, "main", animation);
    }

    // The binding codes start the binding pose on clients and end it.
    private static void broadcastBindingPose(ServerPlayer player, boolean binding) {
        // Sent to the player and every client tracking them, so other players see the pose too.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new CombatPayloads.ClientboundSwordComboAnimationPayload(player.getUUID(), binding
                        ? CombatPayloads.FUCHEN_BIND_ANIMATION_START : CombatPayloads.FUCHEN_BIND_ANIMATION_STOP));
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // Creates the renderer lazily, on first request, and reuses it afterwards.
        consumer.accept(new GeoRenderProvider() {
            private FuchenItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                if (this.renderer == null) {
                    this.renderer = new FuchenItemRenderer();
                }
                return this.renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Transition length 0. The default state holds the wrap pose while the rendered stack is
        // flagged, and loops idle otherwise; the triggerable animations are keyed by the names the
        // server sends.
        controllers.add(new AnimationController<>(this, "main", 0, state -> {
                    ItemStack stack = state.getData(DataTickets.ITEMSTACK);
                    return state.setAndContinue(isBinding(stack) ? BINDING_STATE_ANIMATION : IDLE_ANIMATION);
                })
                .triggerableAnim("attack_a", ATTACK_ANIMATION_A)
                .triggerableAnim("attack_b", ATTACK_ANIMATION_B)
                .triggerableAnim("spin_a", SPIN_ANIMATION_A)
                .triggerableAnim("spin_b", SPIN_ANIMATION_B)
                .triggerableAnim("wrap_a", WRAP_ANIMATION_A)
                .triggerableAnim("wrap_b", WRAP_ANIMATION_B)
                .triggerableAnim("release", RELEASE_ANIMATION));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Mutable progress of one spin, keeping the weapon stack so qi can be drained from it later.
     */
    private static final class SpinState {
        private long nextPulseTick;
        private int completedSpins;
        private final ItemStack weapon;
        private final float injectedQiDamage;
        /**
         * Set after the first landed pulse so qi is drained only once.
         */
        private boolean injectedQiConsumed;

        private SpinState(long nextPulseTick, int completedSpins, ItemStack weapon, float injectedQiDamage) {
            this.nextPulseTick = nextPulseTick;
            this.completedSpins = completedSpins;
            this.weapon = weapon;
            this.injectedQiDamage = injectedQiDamage;
        }
    }

    /**
     * Mutable progress of one bind, keyed in the map by its target.
     */
    private static final class BindState {
        private final UUID ownerId;
        /**
         * Null when no plume was created.
         */
        private final UUID plumeId;
        private final long animatableId;
        /**
         * The stack whose binding flag is cleared when this bind finishes.
         */
        private final ItemStack boundStack;
        private long nextDamageTick;
        private final long expiresAt;
        private int hitsRemaining;

        private BindState(UUID ownerId, UUID plumeId, long animatableId, ItemStack boundStack, long nextDamageTick, long expiresAt, int hitsRemaining) {
            this.ownerId = ownerId;
            this.plumeId = plumeId;
            this.animatableId = animatableId;
            this.boundStack = boundStack;
            this.nextDamageTick = nextDamageTick;
            this.expiresAt = expiresAt;
            this.hitsRemaining = hitsRemaining;
        }
    }
}
