/*
 * Moves entities standing in a teleport center to the center it links to. A permanent center needs
 * a player to start a channel with beginChannel. Each tick, tickChannel checks that player and
 * completes after the channel duration. A temporary center teleports on its own whenever new root
 * entities enter, charging its online owner. completeTeleport charges qi per entity and energy per
 * block per entity before moving each root vehicle with its passengers to a clear spot in the
 * target radius. A per-level map records which roots are already inside each automatic center, so
 * arrivals are not sent straight back.
 */
package com.example.immortal_cultivation_mod.magicritual.center.behavior;

import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.event.ServerEvents;
import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCenterBlockEntity;
import com.example.immortal_cultivation_mod.magicritual.center.CenterContext;
import com.example.immortal_cultivation_mod.magicritual.center.CenterFuelController;
import com.example.immortal_cultivation_mod.magicritual.center.CenterTargetPolicy;
import com.example.immortal_cultivation_mod.magicritual.center.MagicCenterBehavior;
import com.example.immortal_cultivation_mod.magicritual.center.MagicCenterTypeRegistry;
import com.example.immortal_cultivation_mod.magicritual.item.ModItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class TeleportCenterBehavior implements MagicCenterBehavior {
    /**
     * Channel length is max(10, 100 - haste flags × 40): 0 flags take 100 ticks, 1 takes 60, 2
     * take 20, and 3 or more take 10.
     */
    public static final int BASE_CHANNEL_TICKS = 100;
    public static final int HASTE_REDUCTION_TICKS = 40;
    public static final int MIN_CHANNEL_TICKS = 10;
    /**
     * Charged for every moved entity, passengers included.
     */
    public static final int QI_COST_PER_ENTITY = 100;
    /**
     * Multiplied by the rounded-up distance and the entity count before flag multipliers apply.
     */
    public static final long ENERGY_PER_BLOCK_PER_ENTITY = 10L;

    /**
     * Automatic centers try at most once per this many ticks while unhandled entrants remain.
     */
    private static final int AUTOMATIC_RETRY_TICKS = 20;
    /**
     * Keyed weakly by level, so a level nothing else references can drop out. The inner map is
     * keyed by center id and holds one state per automatic center.
     */
    private static final Map<ServerLevel, Map<UUID, AutomaticTeleportState>> AUTOMATIC_TELEPORT_STATES =
            new WeakHashMap<>();

    @Override
    public void serverTick(CenterContext context) {
        if (context.center().isTemporary()) {
            tickAutomaticTeleport(context);
        } else {
            tickChannel(context);
        }
    }

    @Override
    public int getFuelCostPerMinute(CenterContext context) {
        // 传送在完成时结算能量，不按分钟消耗燃料。
        return 0;
    }

    /**
     * Runs the checks in order and reports only the first failing one to the player. On success it
     * records the start time, duration, health and hurtTime that tickChannel later compares
     * against. The message shows seconds, so 60 ticks prints "3.0".
     */
    public static boolean beginChannel(MagicCenterBlockEntity center, ServerPlayer player) {
        if (!(center.getLevel() instanceof ServerLevel level)
                || !MagicCenterTypeRegistry.TELEPORT.equals(center.getCenterTypeId())
                || center.isTemporary()) {
            return false;
        }
        if (!CenterTargetPolicy.canEdit(center, player)) {
            player.displayClientMessage(Component.translatable("message.immortal_cultivation_mod.center.not_authorized"), true);
            return false;
        }
        if (!center.isEnabled()) {
            player.displayClientMessage(Component.translatable("message.immortal_cultivation_mod.teleport.disabled"), true);
            return false;
        }
        if (!center.isInsideRadius(player)) {
            player.displayClientMessage(Component.translatable("message.immortal_cultivation_mod.teleport.outside_radius"), true);
            return false;
        }
        if (!center.canTeleportOut()) {
            player.displayClientMessage(Component.translatable(center.hasTeleportLink()
                    ? "message.immortal_cultivation_mod.teleport.one_way_blocked"
                    : "message.immortal_cultivation_mod.teleport.not_linked"), true);
            return false;
        }
        MagicCenterBlockEntity.ResolvedTeleportTarget target = center.resolveTeleportTarget();
        if (target == null) {
            player.displayClientMessage(Component.translatable("message.immortal_cultivation_mod.teleport.destination_missing"), true);
            return false;
        }
        if (center.hasTeleportChannel()) {
            player.displayClientMessage(Component.translatable("message.immortal_cultivation_mod.teleport.busy"), true);
            return false;
        }

        int duration = Math.max(MIN_CHANNEL_TICKS, BASE_CHANNEL_TICKS - center.countHasteFlags() * HASTE_REDUCTION_TICKS);
        center.beginTeleportChannel(player.getUUID(), level.getGameTime(), duration, player.getHealth(), player.hurtTime);
        level.playSound(null, center.getBlockPos(), SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.9F, 1.45F);
        player.displayClientMessage(Component.translatable(
                "message.immortal_cultivation_mod.teleport.channel_started",
                String.format(Locale.ROOT, "%.1f", duration / 20.0D)
        ), true);
        return true;
    }

    /**
     * If the center is disabled, one-way blocked or unlinked, its record is dropped so everyone
     * inside counts as a new entrant once it works again.
     */
    private static void tickAutomaticTeleport(CenterContext context) {
        MagicCenterBlockEntity source = context.center();
        if (!source.isEnabled() || !source.canTeleportOut()) {
            clearAutomaticState(context.level(), source.getCenterId());
            return;
        }

        MagicCenterBlockEntity.ResolvedTeleportTarget target = source.resolveTeleportTarget();
        if (target == null) {
            clearAutomaticState(context.level(), source.getCenterId());
            return;
        }

        List<Entity> currentRoots = collectTeleportRoots(context.level(), source);
        Set<UUID> currentRootIds = new HashSet<>();
        for (Entity root : currentRoots) {
            currentRootIds.add(root.getUUID());
        }
        AutomaticTeleportState state = automaticState(context.level(), source.getCenterId());
        // Forgets roots that have left the radius, so walking out and back in triggers another
        // teleport.
        state.insideRoots.retainAll(currentRootIds);
        List<Entity> entrants = currentRoots.stream()
                .filter(root -> !state.insideRoots.contains(root.getUUID()))
                .toList();
        if (entrants.isEmpty()) {
            return;
        }

        // Only entrants trigger an attempt; roots already recorded stay put.
        long now = context.level().getGameTime();
        if (now < state.nextAttemptTime) {
            return;
        }
        // The next attempt time is set before the owner check, so a missing owner also waits the
        // full retry interval.
        state.nextAttemptTime = now + AUTOMATIC_RETRY_TICKS;

        UUID ownerId = source.getOwnerUuid();
        ServerPlayer owner = ownerId == null
                ? null
                : context.level().getServer().getPlayerList().getPlayer(ownerId);
        // Costs come from the owner, so nothing happens while the owner is offline or dead.
        if (owner == null || !owner.isAlive()) {
            return;
        }

        // On failure the entrants are not recorded and are retried after the interval. On success
        // they are marked inside both the source and the target, so an automatic target does not
        // return them.
        if (completeTeleport(context, owner, entrants, true)) {
            Set<UUID> entrantIds = new HashSet<>();
            for (Entity entrant : entrants) {
                entrantIds.add(entrant.getUUID());
            }
            state.insideRoots.addAll(entrantIds);
            automaticState(target.level(), target.center().getCenterId()).insideRoots.addAll(entrantIds);
        }
    }

    /**
     * Drives a manual channel each tick until it completes or is cancelled.
     */
    private static void tickChannel(CenterContext context) {
        MagicCenterBlockEntity center = context.center();
        if (!center.hasTeleportChannel()) {
            return;
        }

        ServerPlayer player = context.level().getServer().getPlayerList().getPlayer(center.getTeleportChannelPlayer());
        // Clears the channel without a message when the channeller is offline, in another level or
        // dead.
        if (player == null || player.serverLevel() != context.level() || !player.isAlive()) {
            center.clearTeleportChannel();
            return;
        }
        if (!center.isEnabled()
                || !CenterTargetPolicy.canEdit(center, player)
                || !center.isInsideRadius(player)) {
            cancel(center, player, "message.immortal_cultivation_mod.teleport.channel_moved");
            return;
        }
        // Lower health than at the start, or a hurtTime above the last observed value, means the
        // player was hit.
        if (player.getHealth() < center.getTeleportChannelStartHealth()
                || player.hurtTime > center.getTeleportChannelObservedHurtTime()) {
            cancel(center, player, "message.immortal_cultivation_mod.teleport.channel_damaged");
            return;
        }
        // Storing the current hurtTime lets its countdown after an earlier hit pass. A fresh hit
        // raises it again and cancels.
        center.observeTeleportHurtTime(player.hurtTime);
        if (!center.canTeleportOut() || center.resolveTeleportTarget() == null) {
            cancel(center, player, "message.immortal_cultivation_mod.teleport.destination_missing");
            return;
        }

        long elapsed = context.level().getGameTime() - center.getTeleportChannelStartTime();
        if (elapsed >= center.getTeleportChannelDurationTicks()) {
            // Roots are gathered at completion, so everyone inside the radius then travels along
            // with the channeller.
            completeTeleport(context, player, collectTeleportRoots(context.level(), context.center()), false);
            return;
        }

        // Every fourth tick. The particles climb with progress; at 30 of 60 ticks they sit at half
        // the player's height.
        if ((context.level().getGameTime() & 3L) == 0) {
            double progress = Math.min(1.0D, elapsed / (double) Math.max(1, center.getTeleportChannelDurationTicks()));
            context.level().sendParticles(
                    ParticleTypes.REVERSE_PORTAL,
                    player.getX(),
                    player.getY() + player.getBbHeight() * progress,
                    player.getZ(),
                    5,
                    0.45D,
                    0.08D,
                    0.45D,
                    0.015D
            );
        }
    }

    /**
     * All checks and charges happen before anything moves; a failure returns false with nothing
     * moved. Example: two roots, one a horse with a rider, make 3 entities. Over 120.3 blocks
     * (rounded to 121) that is 300 qi and 10 × 121 × 3 = 3630 base energy before flag multipliers.
     */
    private static boolean completeTeleport(CenterContext context, ServerPlayer activator,
                                            List<Entity> roots, boolean automatic) {
        MagicCenterBlockEntity source = context.center();
        MagicCenterBlockEntity.ResolvedTeleportTarget target = source.resolveTeleportTarget();
        if (target == null) {
            reject(source, activator, "message.immortal_cultivation_mod.teleport.destination_missing", automatic);
            return false;
        }

        int movedEntityCount = roots.stream().mapToInt(TeleportCenterBehavior::entityTreeSize).sum();
        if (movedEntityCount <= 0) {
            reject(source, activator, "message.immortal_cultivation_mod.teleport.no_entities", automatic);
            return false;
        }

        long qiCost = saturatingMultiply(QI_COST_PER_ENTITY, movedEntityCount);
        // Straight coordinate distance between the two center points, computed the same way even
        // when the target is in another level.
        long distance = (long) Math.ceil(source.centerPoint().distanceTo(target.center().centerPoint()));
        // 先计算整数基础成本，再统一应用印记倍率。
        long baseRequested = saturatingMultiply(
                saturatingMultiply(ENERGY_PER_BLOCK_PER_ENTITY, distance),
                movedEntityCount
        );
        long energyCost = adjustedEnergyCost(source, baseRequested);
        // Players with instant-build abilities skip both checks and charges, though the message
        // still shows the computed costs.
        if (!activator.getAbilities().instabuild) {
            int currentQi = Math.max(0, ModAttachments.getData(activator).qi());
            // Negative stored qi counts as 0.
            if (qiCost > currentQi) {
                reject(source, activator, "message.immortal_cultivation_mod.teleport.insufficient_qi", automatic);
                return false;
            }
            if (!hasAvailableTeleportEnergy(source, activator, energyCost)) {
                reject(source, activator, "message.immortal_cultivation_mod.teleport.insufficient_energy", automatic);
                return false;
            }
            ModAttachments.CultivationData cultivationData = ModAttachments.getData(activator);
            // The int cast cannot overflow here, because qiCost was just shown to be no more than
            // an int amount.
            ModAttachments.setData(activator, cultivationData.withQi(cultivationData.qi() - (int) qiCost));
            ServerEvents.syncPlayerData(activator);
            if (!consumeAvailableTeleportEnergy(source, activator, energyCost)) {
                // 能量扣除失败时回滚已扣除的气。
                ModAttachments.setData(activator, cultivationData);
                ServerEvents.syncPlayerData(activator);
                reject(source, activator, "message.immortal_cultivation_mod.teleport.insufficient_energy", automatic);
                return false;
            }
        }

        Vec3 sourcePoint = source.centerPoint();
        Vec3 targetPoint = target.center().centerPoint();
        source.clearTeleportChannel();
        context.level().sendParticles(
                ParticleTypes.PORTAL,
                sourcePoint.x,
                sourcePoint.y + 0.8D,
                sourcePoint.z,
                70,
                Math.max(0.5D, source.getRadius() * 0.35D),
                0.8D,
                Math.max(0.5D, source.getRadius() * 0.35D),
                0.15D
        );
        context.level().playSound(null, source.getBlockPos(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 1.2F, 0.75F);

        int movedEntities = 0;
        // The list index is passed on so each root samples destination angles at a different
        // phase.
        for (int index = 0; index < roots.size(); index++) {
            Entity root = roots.get(index);
            if (root.isRemoved()) {
                continue;
            }
            // Keeps each root's position relative to the source center. The height offset is kept
            // as is, while the horizontal part is shrunk to fit the target radius.
            Vec3 offset = root.position().subtract(sourcePoint);
            // 将水平偏移压入目标阵眼半径内。
            double offsetLength = Math.sqrt(offset.x * offset.x + offset.z * offset.z);
            // Example: target radius 5 gives a limit of 4.25. An offset of (6, y, 8), length 10,
            // scales by 0.425 to (2.55, y, 3.4).
            double maxOffset = Math.max(0.5D, target.center().getRadius() - 0.75D);
            if (offsetLength > maxOffset) {
                double scale = maxOffset / offsetLength;
                offset = new Vec3(offset.x * scale, offset.y, offset.z * scale);
            }

            Vec3 preferred = targetPoint.add(offset);
            Vec3 destination = findSafeDestination(
                    target.level(),
                    root,
                    preferred,
                    target.center().getBlockPos(),
                    index
            );
            // After arrival the transition clears velocity and fall distance, so the move causes
            // no fall damage or leftover motion.
            DimensionTransition transition = new DimensionTransition(
                    target.level(),
                    destination,
                    Vec3.ZERO,
                    root.getYRot(),
                    root.getXRot(),
                    teleported -> {
                        teleported.setDeltaMovement(Vec3.ZERO);
                        teleported.resetFallDistance();
                    }
            );
            // The tree is measured before changeDimension. Only a non-null result adds to the
            // reported count.
            int entityTreeSize = entityTreeSize(root);
            Entity moved = root.changeDimension(transition);
            if (moved != null) {
                movedEntities += entityTreeSize;
            }
        }

        target.level().sendParticles(
                ParticleTypes.REVERSE_PORTAL,
                targetPoint.x,
                targetPoint.y + 0.8D,
                targetPoint.z,
                70,
                Math.max(0.5D, target.center().getRadius() * 0.35D),
                0.8D,
                Math.max(0.5D, target.center().getRadius() * 0.35D),
                0.15D
        );
        target.level().playSound(null, target.center().getBlockPos(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 1.2F, 1.25F);
        activator.displayClientMessage(Component.translatable(
                "message.immortal_cultivation_mod.teleport.complete",
                movedEntities,
                qiCost,
                energyCost
        ), true);
        return true;
    }

    /**
     * Searches the radius-inflated box, then keeps living, non-spectator entities that pass the
     * center's radius test. Each is replaced by its root vehicle, so one boat carrying two players
     * yields one root. The identity set drops these duplicates. A root vehicle is included even if
     * only its passenger is inside the radius.
     */
    private static List<Entity> collectTeleportRoots(ServerLevel level, MagicCenterBlockEntity center) {
        double radius = center.getRadius();
        AABB searchArea = new AABB(center.getBlockPos()).inflate(radius);
        Set<Entity> roots = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Entity entity : level.getEntities((Entity) null, searchArea, candidate ->
                candidate.isAlive() && center.isInsideRadius(candidate)
                        && (!(candidate instanceof Player player) || !player.isSpectator()))) {
            Entity root = entity.getRootVehicle();
            if (root.isAlive()) {
                roots.add(root);
            }
        }
        return new ArrayList<>(roots);
    }

    /**
     * Counts the root and every passenger riding it, directly or through other passengers.
     */
    private static int entityTreeSize(Entity root) {
        // 数量饱和到int上限，避免溢出。
        return (int) Math.min(Integer.MAX_VALUE, root.getSelfAndPassengers().count());
    }

    private static long adjustedEnergyCost(MagicCenterBlockEntity center, long baseCost) {
        // 按印记类型依次乘以倍率：普通1.5、聚灵0.75、疾速1.3。
        double total = Math.max(0L, baseCost);
        int spiritFlags = center.countSpiritGatheringFlags();
        int hasteFlags = center.countHasteFlags();
        // Ordinary flags are the formation flags not counted as spirit or haste, never below zero.
        int ordinaryFlags = Math.max(0, center.countFormationFlags() - spiritFlags - hasteFlags);
        for (int index = 0; index < ordinaryFlags; index++) {
            total *= 1.5D;
        }
        for (int index = 0; index < spiritFlags; index++) {
            total *= 0.75D;
        }
        for (int index = 0; index < hasteFlags; index++) {
            total *= 1.3D;
        }
        // Values past the long range saturate instead of casting.
        return total >= Long.MAX_VALUE ? Long.MAX_VALUE : (long) Math.ceil(total);
    }

    /**
     * 检查阵眼能量，以及临时阵眼时激活者背包中的灵石，是否足以支付传送能量。
     */
    private static boolean hasAvailableTeleportEnergy(MagicCenterBlockEntity source,
                                                      ServerPlayer activator,
                                                      long requestedEnergy) {
        // Tries the center's own check first, and permanent centers stop there. For temporary
        // centers it adds the stored energy and fuel slot value, then fuel stacks slot by slot,
        // stopping as soon as the total is enough. An infinite spirit stone found before that
        // point succeeds at once.
        long required = Math.max(0L, requestedEnergy);
        if (source.hasTeleportEnergy(required)) {
            return true;
        }
        if (!source.isTemporary()) {
            return false;
        }

        long available = sourceAvailableEnergy(source);
        for (int slot = 0; slot < activator.getInventory().getContainerSize(); slot++) {
            ItemStack stack = activator.getInventory().getItem(slot);
            if (stack.is(ModItems.INFINITE_SPIRIT_STONE.get())) {
                return true;
            }
            int fuelValue = CenterFuelController.fuelValue(stack);
            if (fuelValue <= 0) {
                continue;
            }
            available = saturatingAdd(available, saturatingMultiply(fuelValue, stack.getCount()));
            if (available >= required) {
                return true;
            }
        }
        return available >= required;
    }

    private static boolean consumeAvailableTeleportEnergy(MagicCenterBlockEntity source,
                                                          ServerPlayer activator,
                                                          long requestedEnergy) {
        // Charges the center directly when it can. Otherwise a temporary center re-checks
        // availability before moving any items.
        long required = Math.max(0L, requestedEnergy);
        if (source.consumeTeleportEnergy(required)) {
            return true;
        }
        if (!source.isTemporary() || !hasAvailableTeleportEnergy(source, activator, required)) {
            return false;
        }
        for (int slot = 0; slot < activator.getInventory().getContainerSize(); slot++) {
            if (activator.getInventory().getItem(slot).is(ModItems.INFINITE_SPIRIT_STONE.get())) {
                // 持有无限灵石时不消耗任何物品。
                return true;
            }
        }

        // Spends the lowest-value stones first, at 1, 10 and 100 energy each. It stops once stored
        // energy plus slot fuel covers the cost, then takes the whole amount from the center.
        transferTemporaryFuelTier(source, activator, ModItems.SPIRIT_STONE.get(), 1, required);
        transferTemporaryFuelTier(source, activator, ModItems.MEDIUM_SPIRIT_STONE.get(), 10, required);
        transferTemporaryFuelTier(source, activator, ModItems.HIGH_SPIRIT_STONE.get(), 100, required);
        activator.getInventory().setChanged();
        return source.consumeTeleportEnergy(required);
    }

    /**
     * Moves whole stones of one tier into the center's energy until its available energy covers
     * the request.
     */
    private static void transferTemporaryFuelTier(MagicCenterBlockEntity source,
                                                  ServerPlayer activator,
                                                  Item fuel,
                                                  int fuelValue,
                                                  long requestedEnergy) {
        for (int slot = 0; slot < activator.getInventory().getContainerSize(); slot++) {
            // The deficit is recomputed for every slot because earlier slots may already have
            // covered it.
            long deficit = Math.max(0L, requestedEnergy - sourceAvailableEnergy(source));
            if (deficit == 0L) {
                return;
            }
            ItemStack stack = activator.getInventory().getItem(slot);
            if (!stack.is(fuel)) {
                continue;
            }
            // Ceiling division. A deficit of 25 with value 10 takes 1 + 24 / 10 = 3 stones, adding
            // 30, and the surplus 5 stays in the center.
            long neededItems = 1L + (deficit - 1L) / fuelValue;
            int contributed = (int) Math.min(stack.getCount(), neededItems);
            if (contributed <= 0) {
                continue;
            }
            stack.shrink(contributed);
            source.addEnergy(saturatingMultiply(fuelValue, contributed));
        }
    }

    /**
     * Stored energy plus the fuel value of the whole stack in the fuel slot, saturating at the
     * long limit.
     */
    private static long sourceAvailableEnergy(MagicCenterBlockEntity source) {
        ItemStack storedFuel = source.getFuelSlot().getStackInSlot(0);
        int storedValue = CenterFuelController.fuelValue(storedFuel);
        long slotFuel = saturatingMultiply(storedValue, storedFuel.getCount());
        return saturatingAdd(source.getEnergy(), slotFuel);
    }

    /**
     * Tries heights 0 to 5 above the preferred point. At each height it tests rings of radius 0 to
     * 4 with 1, 8, 16, 24 and 32 samples, up to 486 candidates in all. A candidate is taken if it
     * is inside the world border, the entity's box does not collide, and the block below has a
     * sturdy top face, unless the entity has no gravity.
     */
    private static Vec3 findSafeDestination(ServerLevel level, Entity entity, Vec3 preferred,
                                            BlockPos centerPos, int index) {
        for (int vertical = 0; vertical <= 5; vertical++) {
            for (int ring = 0; ring <= 4; ring++) {
                int samples = ring == 0 ? 1 : 8 * ring;
                for (int sample = 0; sample < samples; sample++) {
                    double angle = samples == 1
                            ? 0.0D
                            : (Math.PI * 2.0D * (sample + index * 0.37D)) / samples;
                    Vec3 candidate = preferred.add(
                            Math.cos(angle) * ring,
                            vertical,
                            Math.sin(angle) * ring
                    );
                    BlockPos pos = BlockPos.containing(candidate);
                    if (!level.getWorldBorder().isWithinBounds(pos)) {
                        continue;
                    }
                    // Loads the chunk before the collision and block queries run on it.
                    level.getChunkAt(pos);
                    AABB candidateBounds = entity.getBoundingBox().move(candidate.subtract(entity.position()));
                    boolean clear = level.noCollision(entity, candidateBounds);
                    BlockState below = level.getBlockState(pos.below());
                    boolean grounded = entity.isNoGravity()
                            || below.isFaceSturdy(level, pos.below(), Direction.UP);
                    if (clear && grounded) {
                        return candidate;
                    }
                }
            }
        }
        // When every candidate fails, it falls back to the block above the target center without
        // checking that spot.
        return Vec3.atBottomCenterOf(centerPos.above());
    }

    /**
     * Ends a manual channel with deactivate sound and smoke at the player, then shows the reason.
     */
    private static void cancel(MagicCenterBlockEntity center, ServerPlayer player, String messageKey) {
        center.clearTeleportChannel();
        if (center.getLevel() instanceof ServerLevel level) {
            level.playSound(null, center.getBlockPos(), SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 0.8F, 0.8F);
            level.sendParticles(ParticleTypes.SMOKE, player.getX(), player.getY() + 1.0D, player.getZ(), 12, 0.35D, 0.45D, 0.35D, 0.015D);
        }
        player.displayClientMessage(Component.translatable(messageKey), true);
    }

    /**
     * completeTeleport reports its failures here. A manual channel is ended through cancel; an
     * automatic attempt only tells the owner, and the entrants stay eligible for the next retry.
     */
    private static void reject(MagicCenterBlockEntity center, ServerPlayer player,
                               String messageKey, boolean automatic) {
        if (automatic) {
            // 自动传送只提示所有者，不取消引导。
            player.displayClientMessage(Component.translatable(messageKey), true);
        } else {
            cancel(center, player, messageKey);
        }
    }

    /**
     * Creates the level map and the center record on first use.
     */
    private static AutomaticTeleportState automaticState(ServerLevel level, UUID centerId) {
        return AUTOMATIC_TELEPORT_STATES
                .computeIfAbsent(level, ignored -> new HashMap<>())
                .computeIfAbsent(centerId, ignored -> new AutomaticTeleportState());
    }

    /**
     * Removes the level entry once its last center record goes, so the outer map keeps no empty
     * maps.
     */
    private static void clearAutomaticState(ServerLevel level, UUID centerId) {
        Map<UUID, AutomaticTeleportState> states = AUTOMATIC_TELEPORT_STATES.get(level);
        if (states == null) {
            return;
        }
        states.remove(centerId);
        if (states.isEmpty()) {
            AUTOMATIC_TELEPORT_STATES.remove(level);
        }
    }

    /** 清除该阵眼的自动传送记录。 */
    public static void forgetAutomaticCenter(MagicCenterBlockEntity center) {
        if (center.getLevel() instanceof ServerLevel level) {
            clearAutomaticState(level, center.getCenterId());
        }
    }

    /**
     * Any non-positive operand gives 0, so a zero distance or a non-fuel stack costs or adds
     * nothing. A product past the long limit becomes Long.MAX_VALUE.
     */
    private static long saturatingMultiply(long left, long right) {
        if (left <= 0L || right <= 0L) {
            return 0L;
        }
        return left > Long.MAX_VALUE / right ? Long.MAX_VALUE : left * right;
    }

    /**
     * Negative inputs count as zero, and the sum saturates at Long.MAX_VALUE.
     */
    private static long saturatingAdd(long left, long right) {
        long safeLeft = Math.max(0L, left);
        long safeRight = Math.max(0L, right);
        return safeLeft > Long.MAX_VALUE - safeRight
                ? Long.MAX_VALUE
                : safeLeft + safeRight;
    }

    /**
     * Per automatic center: the UUIDs of roots already handled inside the radius, and the earliest
     * game tick for the next attempt, which starts at 0.
     */
    private static final class AutomaticTeleportState {
        private final Set<UUID> insideRoots = new HashSet<>();
        private long nextAttemptTime;
    }
}
