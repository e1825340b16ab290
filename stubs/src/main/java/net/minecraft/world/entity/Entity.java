// Stand-in for Minecraft's Entity: something in a level, with an id, a position, a motion, fire, a vehicle, NeoForge's persistent data and attachments.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.entity.PartEntity;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder {
    protected static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final EntityDimensions PLAYER_SIZE = EntityDimensions.scalable(0.6F, 1.8F);
    private final EntityType<?> type;
    private final Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private int remainingFireTicks;
    private Entity vehicle;
    private boolean removed;
    private CompoundTag persistentData;
    private float xRot;
    private float yRot;
    private boolean noGravity;
    private boolean invisible;
    private boolean shiftKeyDown;
    private final List<Entity> passengers = new ArrayList<>();
    public int tickCount;
    /**
     * Seeded with the id, so runs repeat; Minecraft's entity random is unseeded.
     */
    public final RandomSource random = RandomSource.create(id);
    public float yRotO;
    public float xRotO;
    /** Moves through blocks. */
    public boolean noPhysics;
    /** Ticks of protection after a hit: 20 after a full hit, counting down; see LivingEntity.hurt. */
    public int invulnerableTime;
    /** The position at the start of this tick, set by the level before the tick event, and by placing the entity. */
    public double xo;
    public double yo;
    public double zo;
    protected final SynchedEntityData entityData;
    /** Set when the motion changed on the server and must reach the clients. */
    public boolean hurtMarked;
    /** Set when something pushed the entity this tick. */
    public boolean hasImpulse;
    public boolean horizontalCollision;
    public float fallDistance;
    /** Rendered even when its box is out of view. */
    public boolean noCulling;

    /** A player-sized entity without a registered type (the players). */
    protected Entity(Level level) {
        this(null, level);
    }

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** NeoForge's multipart entities: their parts are found in the level beside them. */
    public boolean isMultipartEntity() {
        return false;
    }

    public PartEntity<?>[] getParts() {
        return null;
    }

    /**
     * The partial tick is ignored here; Minecraft interpolates between the old and current facing.
     */
    public Vec3 getViewVector(float partialTick) {
        return getLookAngle();
    }

    public boolean isCrouching() {
        return isShiftKeyDown();
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.85F;
    }

    /** Whether other entities push this one, and the push it gives them; the stand-in pushes nothing. */
    public boolean isPushable() {
        return false;
    }

    protected void doPush(Entity entity) {
    }

    public RandomSource getRandom() {
        return random;
    }

    public Level level() {
        return level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position());
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public void setPos(Vec3 position) {
        setPos(position.x, position.y, position.z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type == null ? PLAYER_SIZE : type.getDimensions();
    }

    /** Sizes are read live from getDimensions, so there is nothing to refresh. */
    public void refreshDimensions() {
    }

    public float getBbHeight() {
        return getDimensions(Pose.STANDING).height();
    }

    public float getBbWidth() {
        return getDimensions(Pose.STANDING).width();
    }

    /** The box stands on the position, centred on it horizontally. */
    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public double getEyeY() {
        return y + getBbHeight() * 0.85D;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** The unit vector the entity faces: yaw 0 looks south (+z), pitch 90 straight down. */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public double distanceToSqr(Vec3 point) {
        return position().distanceToSqr(point);
    }

    public double distanceToSqr(double x, double y, double z) {
        return distanceToSqr(new Vec3(x, y, z));
    }

    public double distanceToSqr(Entity entity) {
        return distanceToSqr(entity.position());
    }

    public float distanceTo(Entity entity) {
        return (float) Math.sqrt(distanceToSqr(entity));
    }

    public boolean isAlive() {
        return !removed;
    }

    /** A plain entity takes no damage. */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        return false;
    }

    /** A player's right click on the entity; by default nothing happens. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** A player walked into the entity. */
    public void playerTouch(Player player) {
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean isPickable() {
        return false;
    }

    public ItemStack getPickResult() {
        return null;
    }

    public boolean is(Entity entity) {
        return this == entity;
    }

    public boolean shouldBeSaved() {
        return !removed;
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int remainingFireTicks) {
        this.remainingFireTicks = remainingFireTicks;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    /**
     * Always succeeds here and does not leave an earlier vehicle; Minecraft's can refuse and
     * return false.
     */
    public boolean startRiding(Entity vehicle) {
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public Entity getRootVehicle() {
        return vehicle == null ? this : vehicle.getRootVehicle();
    }

    public Stream<Entity> getSelfAndPassengers() {
        return Stream.concat(Stream.of(this), passengers.stream().flatMap(Entity::getSelfAndPassengers));
    }

    /**
     * The registry key as a literal; Minecraft gives a custom name or the type's translated name.
     */
    public Component getName() {
        return Component.literal(type == null ? "entity" : String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(type)));
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public void igniteForSeconds(float seconds) {
        setRemainingFireTicks(Math.max(getRemainingFireTicks(), (int) (seconds * 20.0F)));
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    /** The level holds no water, and it never rains. */
    public boolean isInWaterRainOrBubble() {
        return false;
    }

    public void resetFallDistance() {
        fallDistance = 0.0F;
    }

    /** Moves by the amount given; the stand-in does not stop the move at blocks. Where it ends, it may stand on one. */
    public void move(MoverType type, Vec3 movement) {
        setPos(x + movement.x, y + movement.y, z + movement.z);
        onGround = restsOnBlock();
    }

    /** Whether the feet rest on the top of a block with a collision shape, under any part of the entity. */
    private boolean restsOnBlock() {
        if (Math.abs(y - Math.rint(y)) > 1.0E-5D) {
            return false;
        }
        AABB box = getBoundingBox();
        int below = (int) Math.rint(y) - 1;
        for (int blockX = Mth.floor(box.minX); blockX <= Mth.floor(box.maxX - 1.0E-7D); blockX++) {
            for (int blockZ = Mth.floor(box.minZ); blockZ <= Mth.floor(box.maxZ - 1.0E-7D); blockZ++) {
                BlockPos pos = new BlockPos(blockX, below, blockZ);
                if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Places the entity: it did not travel there, so its previous position is the new one too. */
    public void moveTo(Vec3 position) {
        moveTo(position.x, position.y, position.z, yRot, xRot);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
        onGround = restsOnBlock();
    }

    /** Remembers the position and facing as those at the start of the tick. */
    public void setOldPosAndRot() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    /**
     * Always false here; Minecraft reads the custom name from synced data.
     */
    public boolean hasCustomName() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    /** Entities are on no team, so none is another's ally. */
    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    /** The passengers, theirs, and so on down. */
    public Iterable<Entity> getIndirectPassengers() {
        return getSelfAndPassengers().skip(1).toList();
    }

    /** The server has one level, so the entity moves within it to the transition's place. */
    public Entity changeDimension(DimensionTransition transition) {
        moveTo(transition.pos());
        setDeltaMovement(transition.speed());
        setYRot(transition.yRot());
        setXRot(transition.xRot());
        transition.postDimensionTransition().onTransition(this);
        return this;
    }

    /** The first block along the view within the distance, or a miss at its end. */
    public HitResult pick(double distance, float partialTicks, boolean hitFluids) {
        Vec3 from = getEyePosition();
        return level.clip(new ClipContext(from, from.add(getLookAngle().scale(distance)), ClipContext.Block.OUTLINE,
                hitFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }


    /** Takes the entity out of its level. */
    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /**
     * Only sets the flag and drops the reason; Minecraft keeps the reason and takes the entity off
     * its vehicle.
     */
    public void remove(RemovalReason reason) {
        removed = true;
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        CHANGED_DIMENSION
    }

    public boolean isRemoved() {
        return removed;
    }

    /** NeoForge's per-entity data, kept with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /** Saves the entity's own data: its position, NeoForge's persistent data and the saved attachments. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Floats under X, Y and Z, so the position loses precision; Minecraft saves a Pos list of
        // doubles with motion, rotation and the UUID.
        tag.putFloat("X", (float) x);
        tag.putFloat("Y", (float) y);
        tag.putFloat("Z", (float) z);
        tag.put("NeoForgeData", getPersistentData().copy());
        CompoundTag attachments = serializeAttachments(registryAccess());
        if (attachments != null) {
            tag.put(ATTACHMENTS_NBT_KEY, attachments);
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getFloat("X"), tag.getFloat("Y"), tag.getFloat("Z"));
        persistentData = tag.getCompound("NeoForgeData").copy();
        deserializeAttachments(registryAccess(), tag.getCompound(ATTACHMENTS_NBT_KEY));
        readAdditionalSaveData(tag);
    }

    /** One tick: the fire burns down. An entity that moves does so in its own tick, or a living one in its travel step. */
    public void tick() {
        tickCount++;
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }
}
