/*
 * Holds one magic center's state and runs it on the server. serverTick first removes an expired
 * temporary center, then pulls fuel from neighbouring inventories, asks the current behaviour for
 * its fuel cost per minute, and lets CenterFuelController decide whether this tick is paid; the
 * behaviour runs only on paid ticks. Circle blocks around the center are counted into a cache that
 * bonus lookups read, and teleport links pair two centers by dimension, position and id, and can
 * be undone from either end. Configuration is saved with the block and, without fuel, energy or
 * id, into a portable tag.
 */
package com.example.immortal_cultivation_mod.magicritual.block.custom;

import com.example.immortal_cultivation_mod.magicritual.block.ModBlocks;
import com.example.immortal_cultivation_mod.magicritual.center.CenterContext;
import com.example.immortal_cultivation_mod.magicritual.center.CenterEffectSupport;
import com.example.immortal_cultivation_mod.magicritual.center.CenterFuelController;
import com.example.immortal_cultivation_mod.magicritual.center.MagicCenterBehavior;
import com.example.immortal_cultivation_mod.magicritual.center.MagicCenterTypeRegistry;
import com.example.immortal_cultivation_mod.magicritual.center.behavior.TeleportCenterBehavior;
import com.example.immortal_cultivation_mod.magicritual.item.ModItems;
import com.example.immortal_cultivation_mod.magicritual.network.payload.ClientboundCenterAccessPayload;
import com.example.immortal_cultivation_mod.magicritual.ui.MagicCenterMenu;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A magic center's state: its type, owner and who else may use it, its fuel and energy, a temporary center's
 * expiry, its teleport link and channel. Each server tick it pulls spirit stones from the inventories beside it,
 * pays its behaviour's fuel, and runs the behaviour while that is paid.
 */
public class MagicCenterBlockEntity extends BlockEntity implements MenuProvider {
    public static final int MIN_RADIUS = 1;
    public static final int MAX_RADIUS = 13;
    public static final int DEFAULT_RADIUS = 3;
    /**
     * After a scan, circle counts are reused for this many ticks unless a refresh is forced.
     */
    private static final int CIRCLE_CACHE_TICKS = 100;

    private ResourceLocation centerType = MagicCenterTypeRegistry.BLANK;
    /**
     * A new entity gets a random id, replaced by the saved one on load; teleport links compare it,
     * so another center built at the same spot is not taken for the partner.
     */
    private UUID centerId = UUID.randomUUID();
    private String customName = "";
    @Nullable
    private UUID ownerUuid;
    private final Set<UUID> controllers = new LinkedHashSet<>();
    private final Set<UUID> excludedPlayers = new LinkedHashSet<>();
    /**
     * By default hostile mobs are affected and passive ones are not; loadConfiguration keeps the
     * same defaults when a tag lacks these keys.
     */
    private boolean allowHostileMobs = true;
    private boolean allowPassiveMobs;
    private boolean enabled = true;
    private boolean active;
    /**
     * Never negative: setEnergy clamps at zero.
     */
    private long energy;
    private long fuelCostRemainder;
    private int barrierHealth;
    private boolean temporary;
    /**
     * The game time at which serverTick removes a temporary center, compared with
     * greater-or-equal.
     */
    private long temporaryExpiresAt;
    @Nullable
    private CompoundTag teleportLink;
    @Nullable
    private UUID channelPlayer;
    /**
     * The channel fields are set only by beginTeleportChannel and are not saved, so a reload drops
     * any channel in progress.
     */
    private long channelStartTime;
    private int channelDurationTicks;
    private float channelStartHealth;
    private int channelObservedHurtTime;
    @Nullable
    private CircleCounts circleCounts;
    private int hasteFlags;
    private int spiritGatheringFlags;
    private int durationFlags;
    private long circleCountsTime = Long.MIN_VALUE;

    /**
     * A one-slot fuel inventory that accepts only spirit stones and the infinite spirit stone;
     * each change marks the entity changed so the slot is saved.
     */
    private final ItemStackHandler fuelSlot = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return ModItems.isSpiritStone(stack.getItem()) || stack.is(ModItems.INFINITE_SPIRIT_STONE.get());
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    public MagicCenterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.MAGIC_CENTER_BLOCK_ENTITY.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, MagicCenterBlockEntity center) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Expiry is checked before fuel, so an expired center pays nothing on its last tick; it
        // returns at once because the block is gone.
        if (center.temporary && level.getGameTime() >= center.temporaryExpiresAt) {
            center.removeWithoutDrops();
            return;
        }
        CenterContext context = new CenterContext(serverLevel, pos, center);
        CenterFuelController.pullFromAdjacentInventories(context);
        MagicCenterBehavior behavior = center.behavior();
        // The cost is asked anew each tick, so a type change takes effect at once; active holds
        // whatever the fuel controller reports for this tick.
        center.active = CenterFuelController.consumeActiveTick(context, behavior.getFuelCostPerMinute(context));
        // Tracked on every tick, whether or not the tick was paid.
        CenterEffectSupport.track(center);
        if (center.active) {
            behavior.serverTick(context);
        }
    }

    private MagicCenterBehavior behavior() {
        // An unknown type id falls back to the blank type's behaviour.
        return MagicCenterTypeRegistry.getOrBlank(centerType).behavior();
    }

    public static int normalizeRadius(int radius) {
        // Clamps into 1..13: 20 gives 13, 0 gives 1.
        return Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, radius));
    }

    public int getRadius() {
        return getBlockState().getValue(MagicCenterBlock.RADIUS);
    }

    /**
     * The radius is part of the block state, so the block changes with it.
     */
    public void setRadius(int radius) {
        // Clamped first, because the state property rejects values outside its range.
        BlockState state = getBlockState().setValue(MagicCenterBlock.RADIUS, normalizeRadius(radius));
        if (level != null) {
            // With a level, flag 3 updates neighbours and sends the change to clients; before the
            // entity has a level, only its cached state changes.
            level.setBlock(getBlockPos(), state, 3);
        } else {
            setBlockState(state);
        }
        circleCountsTime = Long.MIN_VALUE;
        setChanged();
    }

    public Vec3 centerPoint() {
        return Vec3.atCenterOf(getBlockPos());
    }

    public boolean isInsideRadius(Entity entity) {
        // Compares squared distances from the entity's position to the block's center point, so no
        // square root is taken: radius 3 takes anything within 9.
        return entity.position().distanceToSqr(centerPoint()) <= (double) getRadius() * getRadius();
    }

    public ResourceLocation getCenterTypeId() {
        return centerType;
    }

    public boolean isBlank() {
        return MagicCenterTypeRegistry.BLANK.equals(centerType);
    }

    public UUID getCenterId() {
        return centerId;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Nullable
    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    public void setOwnerUuid(UUID ownerUuid) {
        this.ownerUuid = ownerUuid;
        setChanged();
    }

    public boolean isOwner(Player player) {
        // With no owner this compares against null and is false for every player.
        return player.getUUID().equals(ownerUuid);
    }

    public boolean isController(Player player) {
        return controllers.contains(player.getUUID());
    }

    public boolean isPlayerExcluded(Player player) {
        return excludedPlayers.contains(player.getUUID());
    }

    public boolean isAllowHostileMobs() {
        return allowHostileMobs;
    }

    public boolean isAllowPassiveMobs() {
        return allowPassiveMobs;
    }

    /**
     * The circle's own filter: it acts on players, and on hostile or passive mobs as its settings allow.
     */
    public boolean isAffectedByCircle(LivingEntity entity) {
        // Players are always affected here; the excluded-player list is kept apart and is not
        // checked by this method.
        if (entity instanceof Player) {
            return true;
        }
        // Anything implementing Enemy counts as hostile; every other non-player counts as passive.
        return entity instanceof Enemy ? allowHostileMobs : allowPassiveMobs;
    }

    public ItemStackHandler getFuelSlot() {
        return fuelSlot;
    }

    public boolean hasInfiniteFuel() {
        return fuelSlot.getStackInSlot(0).is(ModItems.INFINITE_SPIRIT_STONE.get());
    }

    public boolean hasFuel() {
        // Any stored energy, or a slot stone with fuel value, counts, even if it cannot pay a full
        // tick.
        return energy > 0L || CenterFuelController.fuelValue(fuelSlot.getStackInSlot(0)) > 0;
    }

    public long getEnergy() {
        return energy;
    }

    public void setEnergy(long energy) {
        // A negative result is stored as zero, so addEnergy with a negative amount spends energy
        // but never below zero.
        this.energy = Math.max(0L, energy);
        setChanged();
    }

    public void addEnergy(long added) {
        setEnergy(energy + added);
    }

    public long getFuelCostRemainder() {
        return fuelCostRemainder;
    }

    public void setFuelCostRemainder(long fuelCostRemainder) {
        this.fuelCostRemainder = fuelCostRemainder;
    }

    public int getCurrentFuelCostPerMinute() {
        // Zero on the client, since a behaviour's cost needs a server-level context.
        return level instanceof ServerLevel serverLevel
                ? behavior().getFuelCostPerMinute(new CenterContext(serverLevel, getBlockPos(), this))
                : 0;
    }

    public void addBarrierHealth(int added) {
        // Negative amounts are ignored, so this only ever adds health.
        barrierHealth += Math.max(0, added);
        setChanged();
    }

    /**
     * The barrier takes the damage while it has health for it; a depleted barrier takes nothing.
     */
    public boolean absorbBarrierDamage(float damage) {
        if (barrierHealth <= 0) {
            return false;
        }
        // Damage is rounded up before it is taken: 2.1 damage on 5 health leaves 2; a hit larger
        // than what is left is still reported as absorbed and leaves 0.
        barrierHealth = Math.max(0, barrierHealth - (int) Math.ceil(damage));
        setChanged();
        return true;
    }

    /**
     * Triggers once every interval ticks, on a phase that the center's position picks.
     */
    public boolean shouldTriggerEvery(long gameTime, int interval) {
        // floorMod keeps the result non-negative even for negative position longs; with interval
        // 20, a center fires on ticks where game time plus its packed position is a multiple of
        // 20, so centers at different positions fire on different ticks.
        return Math.floorMod(gameTime + getBlockPos().asLong(), interval) == 0L;
    }

    public CircleCounts getPassiveCircleCounts() {
        // The refresh runs first, so the returned counts are never null.
        refreshPassiveCircleCacheIfNeeded(false);
        return circleCounts;
    }

    /**
     * An attack count of one plus the attack circles beside the center.
     */
    public int getAttackCount() {
        // Two attack circles in range give an attack count of 3.
        return 1 + getPassiveCircleCounts().attack();
    }

    public int countHasteFlags() {
        refreshPassiveCircleCacheIfNeeded(false);
        return hasteFlags;
    }

    public int countSpiritGatheringFlags() {
        refreshPassiveCircleCacheIfNeeded(false);
        return spiritGatheringFlags;
    }

    public int countDurationFlags() {
        refreshPassiveCircleCacheIfNeeded(false);
        return durationFlags;
    }

    public int countFormationFlags() {
        return countHasteFlags() + countSpiritGatheringFlags() + countDurationFlags();
    }

    /**
     * Counts the circles on the center's layer within its radius; the count is kept for 100 ticks unless forced.
     */
    public void refreshPassiveCircleCacheIfNeeded(boolean force) {
        // Without a level, the time is 0 and every position reads as air, so all counts come out
        // 0.
        long now = level == null ? 0L : level.getGameTime();
        if (!force && circleCounts != null && now - circleCountsTime < CIRCLE_CACHE_TICKS) {
            return;
        }
        int radius = getRadius();
        int[] kinds = new int[MagicCircleBlock.Kind.values().length];
        // Walks the square around the center on its own layer and keeps only the disc where dx² +
        // dz² ≤ r²: radius 3 checks 49 positions and counts within 29 of them.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                BlockState state = level == null ? Blocks.AIR.defaultBlockState() : level.getBlockState(getBlockPos().offset(dx, 0, dz));
                if (dx * dx + dz * dz <= radius * radius && state.is(ModBlocks.MAGIC_CIRCLE_BLOCK.get())) {
                    // Each circle adds one to its kind's slot, indexed by the kind's ordinal.
                    kinds[state.getValue(MagicCircleBlock.KIND).ordinal()]++;
                }
            }
        }
        // The attack, defense and regeneration counts feed CircleCounts; the three flag kinds are
        // kept in their own fields.
        circleCounts = new CircleCounts(kinds[MagicCircleBlock.Kind.ATTACK.ordinal()],
                kinds[MagicCircleBlock.Kind.DEFENSE.ordinal()], kinds[MagicCircleBlock.Kind.REGENERATION.ordinal()]);
        hasteFlags = kinds[MagicCircleBlock.Kind.HASTE_FLAG.ordinal()];
        spiritGatheringFlags = kinds[MagicCircleBlock.Kind.SPIRIT_GATHERING_FLAG.ordinal()];
        durationFlags = kinds[MagicCircleBlock.Kind.DURATION_FLAG.ordinal()];
        circleCountsTime = now;
    }

    /**
     * Between the two calls the pattern's blocks are taken away; the center keeps its type until completed, and
     * nothing of the pending change is kept.
     */
    public void beginPendingTransformation(ResourceLocation output, List<BlockPos> consumed) {
    }

    public void completeTransformation(ResourceLocation output) {
        // The teleport behaviour forgets this center before its type changes; fuel, link and
        // settings carry over to the new type.
        TeleportCenterBehavior.forgetAutomaticCenter(this);
        centerType = output;
        circleCountsTime = Long.MIN_VALUE;
        setChanged();
    }

    public boolean isTemporary() {
        return temporary;
    }

    public void markTemporary(long expiresAtGameTime) {
        // Once marked, a center stays temporary, and the flag and expiry are saved, so it still
        // expires after a reload.
        temporary = true;
        temporaryExpiresAt = expiresAtGameTime;
        setChanged();
    }

    /**
     * The block goes without dropping anything, and its teleport link with it.
     */
    public void removeWithoutDrops() {
        // The teleport pair is cleared first, through resolveTeleportTarget, before the block is
        // removed.
        unlinkTeleportPair();
        if (level != null) {
            level.removeBlock(getBlockPos(), false);
        }
    }

    /**
     * The center goes into a Formation Plate: its fuel drops where it stood, and its link stays for placing it
     * again.
     */
    public void removeForPacking() {
        if (level != null) {
            // Takes the whole stack out of the slot; a non-empty one is dropped at the block's
            // center point.
            ItemStack fuel = fuelSlot.extractItem(0, fuelSlot.getStackInSlot(0).getCount(), false);
            if (!fuel.isEmpty()) {
                Vec3 at = centerPoint();
                level.addFreshEntity(new ItemEntity(level, at.x, at.y, at.z, fuel));
            }
            // The link is left in place, so the portable tag still carries it and
            // reconcileTeleportLinkAfterPlacement can repair it once the center is placed again.
            level.removeBlock(getBlockPos(), false);
        }
    }

    /**
     * However the center goes, its teleport state goes with it.
     */
    @Override
    public void setRemoved() {
        super.setRemoved();
        // Runs after the entity has been marked removed, so the teleport behaviour's automatic
        // state is cleared on every removal path.
        TeleportCenterBehavior.forgetAutomaticCenter(this);
    }

    public boolean hasTeleportLink() {
        return teleportLink != null;
    }

    public boolean canTeleportOut() {
        // Needs both a link and the teleport type; a center whose type changed keeps its link but
        // cannot send.
        return hasTeleportLink() && MagicCenterTypeRegistry.TELEPORT.equals(centerType);
    }

    /**
     * The linked center, while it stands where the link says as a teleport center with the linked id.
     */
    @Nullable
    public ResolvedTeleportTarget resolveTeleportTarget() {
        if (teleportLink == null || !(level instanceof ServerLevel serverLevel)) {
            return null;
        }
        // An unparsable dimension string gives null and so no target.
        ResourceLocation dimension = ResourceLocation.tryParse(teleportLink.getString("Dimension"));
        ServerLevel targetLevel = dimension == null ? null
                : serverLevel.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
        // Each condition must hold: the dimension must load, a center must stand at the linked
        // position, it must be a teleport center, and its id must match, so a different center
        // rebuilt there has another id and resolves to null.
        if (targetLevel == null
                || !(targetLevel.getBlockEntity(BlockPos.of(teleportLink.getLong("Pos"))) instanceof MagicCenterBlockEntity target)
                || !MagicCenterTypeRegistry.TELEPORT.equals(target.centerType)
                || !target.centerId.equals(teleportLink.getUUID("CenterId"))) {
            return null;
        }
        return new ResolvedTeleportTarget(targetLevel, target);
    }

    public void linkTeleportPair(MagicCenterBlockEntity other) {
        // Each end stores a record of the other's current dimension, position and id, written from
        // that center's own level.
        this.teleportLink = other.linkRecord();
        other.teleportLink = this.linkRecord();
        setChanged();
        other.setChanged();
    }

    /**
     * Clears this end, and the other end too while it still links back here.
     */
    public void unlinkTeleportPair() {
        ResolvedTeleportTarget target = resolveTeleportTarget();
        // The partner is cleared only if its link names this center's id, so a partner already
        // relinked elsewhere keeps its new link.
        if (target != null && target.center().teleportLink != null
                && centerId.equals(target.center().teleportLink.getUUID("CenterId"))) {
            target.center().teleportLink = null;
            target.center().setChanged();
        }
        teleportLink = null;
        setChanged();
    }

    /**
     * A placed center that carried a link relinks its partner to where it now stands, or drops a link whose partner
     * is gone.
     */
    public void reconcileTeleportLinkAfterPlacement() {
        ResolvedTeleportTarget target = resolveTeleportTarget();
        if (target == null) {
            teleportLink = null;
        } else {
            // Relinking rewrites both records, so the partner's record now points at this center's
            // new position and dimension.
            linkTeleportPair(target.center());
        }
        setChanged();
    }

    private CompoundTag linkRecord() {
        CompoundTag record = new CompoundTag();
        record.putString("Dimension", level == null ? "" : level.dimension().location().toString());
        record.putLong("Pos", getBlockPos().asLong());
        record.putUUID("CenterId", centerId);
        return record;
    }

    /**
     * Stored energy and the stones in the slot both pay; infinite fuel pays anything.
     */
    public boolean hasTeleportEnergy(long required) {
        ItemStack stones = fuelSlot.getStackInSlot(0);
        // Stones count at their fuel value times the stack size: 50 energy and 3 stones worth 100
        // each give 350.
        return hasInfiniteFuel() || energy + (long) CenterFuelController.fuelValue(stones) * stones.getCount() >= required;
    }

    /**
     * Burns stones from the slot until the energy covers the amount, then spends it; false, with nothing spent, when
     * it cannot.
     */
    public boolean consumeTeleportEnergy(long required) {
        if (hasInfiniteFuel()) {
            return true;
        }
        if (!hasTeleportEnergy(required)) {
            return false;
        }
        // Burns one stone at a time: with 50 energy, 230 required and stones worth 100, two stones
        // make 250 and 20 remains after the spend; the earlier check ensures the slot covers the
        // shortfall.
        while (energy < required) {
            addEnergy(CenterFuelController.fuelValue(fuelSlot.extractItem(0, 1, false)));
        }
        setEnergy(energy - required);
        return true;
    }

    public boolean hasTeleportChannel() {
        return channelPlayer != null;
    }

    /**
     * Does not mark the entity changed, since channel state is never saved.
     */
    public void beginTeleportChannel(UUID player, long startGameTime, int durationTicks, float startHealth, int hurtTime) {
        channelPlayer = player;
        channelStartTime = startGameTime;
        channelDurationTicks = durationTicks;
        channelStartHealth = startHealth;
        channelObservedHurtTime = hurtTime;
    }

    public UUID getTeleportChannelPlayer() {
        return channelPlayer;
    }

    public long getTeleportChannelStartTime() {
        return channelStartTime;
    }

    public int getTeleportChannelDurationTicks() {
        return channelDurationTicks;
    }

    public float getTeleportChannelStartHealth() {
        return channelStartHealth;
    }

    public int getTeleportChannelObservedHurtTime() {
        return channelObservedHurtTime;
    }

    public void observeTeleportHurtTime(int hurtTime) {
        channelObservedHurtTime = hurtTime;
    }

    public void clearTeleportChannel() {
        // Only the player is cleared; hasTeleportChannel depends on it alone, so the other channel
        // fields are simply left stale.
        channelPlayer = null;
    }

    /**
     * What goes with the center into a Formation Plate: its type, name, who may use it, its settings and its link.
     * Its fuel does not go, so a copy summoned from the plate brings none.
     */
    public CompoundTag createPortableConfigurationTag(HolderLookup.Provider registries) {
        // Holds the configuration keys plus the radius; the center id is left out, so a center
        // placed from the tag keeps its own new id.
        CompoundTag tag = new CompoundTag();
        saveConfiguration(tag);
        tag.putInt("Radius", getRadius());
        return tag;
    }

    public void applyPortableConfigurationTag(CompoundTag tag, HolderLookup.Provider registries) {
        loadConfiguration(tag);
        // The radius is optional; when present it goes through setRadius and so is clamped and
        // written into the block state.
        if (tag.contains("Radius")) {
            setRadius(tag.getInt("Radius"));
        }
        setChanged();
    }

    private void saveConfiguration(CompoundTag tag) {
        // The type is stored as its string id; an owner is written only when set.
        tag.putString("CenterType", centerType.toString());
        tag.putString("CustomNameText", customName);
        if (ownerUuid != null) {
            tag.putUUID("Owner", ownerUuid);
        }
        tag.put("Controllers", uuidList(controllers));
        tag.put("ExcludedPlayers", uuidList(excludedPlayers));
        tag.putBoolean("AllowHostileMobs", allowHostileMobs);
        tag.putBoolean("AllowPassiveMobs", allowPassiveMobs);
        tag.putBoolean("Enabled", enabled);
        if (teleportLink != null) {
            tag.put("TeleportLink", teleportLink.copy());
        }
    }

    private void loadConfiguration(CompoundTag tag) {
        ResourceLocation type = ResourceLocation.tryParse(tag.getString("CenterType"));
        // An unparsable or unregistered type id loads as the blank type.
        centerType = type != null && MagicCenterTypeRegistry.contains(type) ? type : MagicCenterTypeRegistry.BLANK;
        customName = tag.getString("CustomNameText");
        ownerUuid = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // NbtUtils writes each UUID as an int array, so only list elements of that type are read
        // back.
        readUuids(tag.getList("Controllers", Tag.TAG_INT_ARRAY), controllers);
        readUuids(tag.getList("ExcludedPlayers", Tag.TAG_INT_ARRAY), excludedPlayers);
        // A missing key leaves hostile mobs allowed and the center enabled, while passive mobs
        // stay disallowed.
        allowHostileMobs = !tag.contains("AllowHostileMobs") || tag.getBoolean("AllowHostileMobs");
        allowPassiveMobs = tag.getBoolean("AllowPassiveMobs");
        enabled = !tag.contains("Enabled") || tag.getBoolean("Enabled");
        // A copy, so later changes to the source tag do not reach this center's link.
        teleportLink = tag.contains("TeleportLink", Tag.TAG_COMPOUND) ? tag.getCompound("TeleportLink").copy() : null;
    }

    private static ListTag uuidList(Set<UUID> uuids) {
        ListTag list = new ListTag();
        uuids.forEach(uuid -> list.add(NbtUtils.createUUID(uuid)));
        return list;
    }

    private static void readUuids(ListTag list, Set<UUID> into) {
        // Replaces the set's contents instead of merging, so a loaded list overwrites any earlier
        // one.
        into.clear();
        list.forEach(element -> into.add(NbtUtils.loadUUID(element)));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        saveConfiguration(tag);
        // The id is saved with the block but not in the portable configuration, so only the
        // block's own save restores it.
        tag.putUUID("CenterId", centerId);
        tag.put("Fuel", fuelSlot.serializeNBT(registries));
        tag.putLong("Energy", energy);
        tag.putLong("FuelCostRemainder", fuelCostRemainder);
        tag.putInt("BarrierHealth", barrierHealth);
        tag.putBoolean("Temporary", temporary);
        tag.putLong("TemporaryExpiresAt", temporaryExpiresAt);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        loadConfiguration(tag);
        // Without a saved id, the random one from construction is kept.
        if (tag.hasUUID("CenterId")) {
            centerId = tag.getUUID("CenterId");
        }
        fuelSlot.deserializeNBT(registries, tag.getCompound("Fuel"));
        energy = tag.getLong("Energy");
        fuelCostRemainder = tag.getLong("FuelCostRemainder");
        barrierHealth = tag.getInt("BarrierHealth");
        temporary = tag.getBoolean("Temporary");
        temporaryExpiresAt = tag.getLong("TemporaryExpiresAt");
    }

    /**
     * Its custom name, else its type's name.
     */
    @Override
    public Component getDisplayName() {
        // A blank name, spaces included, falls back to the type's translated name.
        return customName.isBlank()
                ? Component.translatable(MagicCenterTypeRegistry.getOrBlank(centerType).translationKey())
                : Component.literal(customName);
    }

    /**
     * Opening the menu also sends the client who is excluded and who controls the center.
     */
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            // Sent before the menu is built, with each listed player named as the viewer's server
            // sees them.
            PacketDistributor.sendToPlayer(serverPlayer, new ClientboundCenterAccessPayload(getBlockPos(),
                    names(serverPlayer, excludedPlayers), names(serverPlayer, controllers)));
        }
        return new MagicCenterMenu(containerId, playerInventory, this);
    }

    private static List<String> names(ServerPlayer viewer, Set<UUID> uuids) {
        List<String> names = new ArrayList<>();
        for (UUID uuid : uuids) {
            ServerPlayer online = viewer.server.getPlayerList().getPlayer(uuid);
            // A player who is not online is shown by their UUID string, since no profile name is
            // at hand.
            names.add(online == null ? uuid.toString() : online.getGameProfile().getName());
        }
        return names;
    }

    /**
     * Cached attack, defense and regeneration circle counts from the last scan.
     */
    public record CircleCounts(int attack, int defense, int regeneration) {
    }

    /**
     * The linked center together with the level it stands in, as resolveTeleportTarget found them.
     */
    public record ResolvedTeleportTarget(ServerLevel level, MagicCenterBlockEntity center) {
    }
}
