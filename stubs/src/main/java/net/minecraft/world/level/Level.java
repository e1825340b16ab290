// Stand-in for Minecraft's Level: a world with its entities, blocks (air where none is set), block entities and damage sources.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;
    public final boolean isClientSide;
    protected final List<Entity> entities = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final GameRules gameRules = new GameRules();
    private long gameTime;
    private Difficulty difficulty = Difficulty.NORMAL;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    public long getGameTime() {
        return gameTime;
    }

    @Override
    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public int getMinBuildHeight() {
        return MIN_Y;
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** The nearest player within the distance of the entity, or null. */
    public Player getNearestPlayer(Entity entity, double distance) {
        // A negative distance limits the search by its absolute value here, while in Minecraft a
        // negative distance means no limit.
        return entities.stream().filter(other -> other instanceof Player && !other.isSpectator()
                        && other.distanceToSqr(entity) <= distance * distance)
                .map(Player.class::cast).min(java.util.Comparator.comparingDouble(other -> other.distanceToSqr(entity))).orElse(null);
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public boolean isInWorldBounds(BlockPos pos) {
        // The height range is fixed at -64 to 320 here, not read from the dimension.
        return pos.getY() >= MIN_Y && pos.getY() < MAX_Y && worldBorder.isWithinBounds(pos);
    }

    /** Every chunk is loaded. */
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    /**
     * This does nothing and returns nothing, while Minecraft returns the chunk at the position.
     */
    public void getChunkAt(BlockPos pos) {
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Places the state; a new block replaces the old one's block entity with its own, a new state of the same block
     * keeps it. False outside the world or when nothing changes.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored, so no neighbour updates, client sync or place and remove hooks
        // run, unlike Minecraft.
        BlockState old = getBlockState(pos);
        if (!isInWorldBounds(pos) || old.equals(state)) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        BlockEntity existing = blockEntities.get(pos);
        if (old.getBlock() == state.getBlock() && existing != null) {
            existing.setBlockState(state);
            return true;
        }
        if (existing != null) {
            existing.setRemoved();
            blockEntities.remove(pos);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) {
                created.setLevel(this);
                blockEntities.put(pos, created);
            }
        }
        return true;
    }

    /** Breaks the block; its drop is not made. False when there was only air. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        return !getBlockState(pos).isAir() && removeBlock(pos, false);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // This always leaves air, while Minecraft leaves the block of any fluid at the position.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public boolean mayInteract(Player player, BlockPos pos) {
        return worldBorder.isWithinBounds(pos);
    }

    /** The first non-air block the segment enters, on the face it came through; a miss at the end when there is none. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double length = from.distanceTo(to);
        BlockPos previous = BlockPos.containing(from);
        // This samples every 0.05 and treats each non-air block as a full cube, ignoring the
        // context's block and fluid modes, unlike Minecraft's exact shape trace.
        for (double travelled = 0.0D; travelled <= length; travelled += 0.05D) {
            Vec3 point = length == 0.0D ? from : from.add(to.subtract(from).scale(travelled / length));
            BlockPos pos = BlockPos.containing(point);
            if (!getBlockState(pos).isAir()) {
                Direction face = Direction.UP;
                for (Direction direction : Direction.values()) {
                    if (pos.relative(direction).equals(previous)) {
                        face = direction;
                    }
                }
                return new BlockHitResult(point, face, pos, false);
            }
            previous = pos;
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
    }

    public Player getPlayerByUUID(UUID uuid) {
        return getEntity(uuid) instanceof Player player ? player : null;
    }

    /** What the client draws: every entity in the level. */
    public Iterable<Entity> entitiesForRendering() {
        return List.copyOf(entities);
    }

    /** No block other than air meets the box. */
    public boolean noCollision(Entity entity, AABB box) {
        // Liquids and blocks without collision count as full cubes here, and entities are not
        // checked, unlike Minecraft, which uses collision shapes.
        return blocks.keySet().stream().noneMatch(pos -> new AABB(pos).intersects(box));
    }

    /** No entity stands where the block would go. */
    public boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext context) {
        // The state and context are ignored, so any entity in the cell obstructs, even for a block
        // without collision.
        return getEntities(null, new AABB(pos), entity -> true).isEmpty();
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockEntity(pos), context);
    }

    /** Nothing is heard. */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public RegistryAccess registryAccess() {
        // This holds no registries, while Minecraft's level gives the server's.
        return RegistryAccess.EMPTY;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public boolean addFreshEntity(Entity entity) {
        // This never fails: removed entities and repeated UUIDs are added too, and no join event
        // is posted, unlike Minecraft.
        entities.add(entity);
        return true;
    }

    public Entity getEntity(int id) {
        return entitiesAndParts().filter(entity -> entity.getId() == id).findFirst().orElse(null);
    }

    public Entity getEntity(UUID uuid) {
        return entities.stream().filter(entity -> entity.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    /** The entities with the parts of multipart ones. */
    private java.util.stream.Stream<Entity> entitiesAndParts() {
        return entities.stream().flatMap(entity -> entity.isMultipartEntity()
                ? java.util.stream.Stream.concat(java.util.stream.Stream.of(entity), java.util.Arrays.stream(entity.getParts()))
                : java.util.stream.Stream.of(entity));
    }

    /** The entities whose boxes meet the area, but the excepted one. */
    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        return entitiesAndParts()
                .filter(entity -> entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(area) && filter.test(entity))
                .toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        return entitiesAndParts()
                .filter(entity -> type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area))
                .map(type::cast)
                .filter(filter)
                .toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    /** Nothing is drawn. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** Nothing is heard. */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        return explode(source, null, null, new Vec3(x, y, z), radius, fire, interaction);
    }

    /**
     * Breaks the breakable blocks within the radius (unless the interaction is NONE) and hurts and pushes the
     * entities within twice the radius, the more the nearer; the calculator may spare some. NeoForge's detonate
     * event may take blocks and entities off the lists first.
     */
    public Explosion explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator, Vec3 center,
            float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(source, center, radius);
        ExplosionDamageCalculator damage = calculator == null ? new ExplosionDamageCalculator() : calculator;
        DamageSource cause = damageSource == null ? damageSources().explosion(source) : damageSource;
        double reach = radius * 2.0D;
        List<BlockPos> blocksHit = new ArrayList<>();
        if (interaction != ExplosionInteraction.NONE) {
            // Blocks are picked by hardness and distance here, not by rays and blast resistance as
            // in Minecraft, and BLOCK, MOB and TNT act alike and no fire is set.
            for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(center.add(-radius, -radius, -radius)),
                    BlockPos.containing(center.add(radius, radius, radius)))) {
                float hardness = getBlockState(pos).getDestroySpeed(this, pos);
                if (!getBlockState(pos).isAir() && hardness >= 0.0F && Vec3.atCenterOf(pos).distanceTo(center) <= radius) {
                    blocksHit.add(pos);
                }
            }
        }
        List<Entity> entitiesHit = new ArrayList<>(getEntities(null, new AABB(center, center).inflate(reach + 1.0D), entity -> true));
        // Minecraft with NeoForge first posts a cancelable Start event, but only Detonate is
        // posted here.
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, blocksHit, entitiesHit));
        blocksHit.forEach(pos -> destroyBlock(pos, false, source));
        for (Entity entity : entitiesHit) {
            double distance = entity.position().distanceTo(center) / reach;
            if (distance > 1.0D) {
                continue;
            }
            double impact = 1.0D - distance;
            if (damage.shouldDamageEntity(explosion, entity)) {
                // This is Minecraft's formula without its exposure factor or integer rounding, so
                // walls give no cover here.
                entity.hurt(cause, (float) ((impact * impact + impact) / 2.0D * 7.0D * reach + 1.0D));
            }
            Vec3 away = entity.position().subtract(center);
            if (away.lengthSqr() > 0.0D) {
                Vec3 push = away.normalize().scale(impact * damage.getKnockbackMultiplier(entity));
                entity.setDeltaMovement(entity.getDeltaMovement().add(push));
            }
        }
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT
    }

    /** One tick: the clock, then the entities, each remembering its position before its tick event, then the ticking block entities. */
    @SuppressWarnings("unchecked")
    public void tick() {
        gameTime++;
        entities.removeIf(Entity::isRemoved);
        for (Entity entity : List.copyOf(entities)) {
            entity.setOldPosAndRot();
            if (!entity.isRemoved() && !NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
                entity.tick();
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            }
        }
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            BlockState state = getBlockState(blockEntity.getBlockPos());
            if (!blockEntity.isRemoved() && state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntityTicker<BlockEntity> ticker = entityBlock.getTicker(this, state, (BlockEntityType<BlockEntity>) blockEntity.getType());
                if (ticker != null) {
                    ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
                }
            }
        }
    }
}
