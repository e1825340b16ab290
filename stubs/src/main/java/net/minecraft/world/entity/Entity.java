// Stand-in for Minecraft's Entity: something in a level, with an id, a position, a motion, fire, a vehicle, NeoForge's persistent data and attachments.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder {
    private final Level level;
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
    public int tickCount;

    protected Entity(Level level) {
        this.level = level;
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

    public Vec3 position() {
        return new Vec3(x, y, z);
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

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    /** The height of a player-sized entity; smaller or larger kinds override it. */
    public float getBbHeight() {
        return 1.8F;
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

    public boolean startRiding(Entity vehicle) {
        this.vehicle = vehicle;
        return true;
    }

    /** Takes the entity out of its level. */
    public void discard() {
        removed = true;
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
        tag.putFloat("X", (float) x);
        tag.putFloat("Y", (float) y);
        tag.putFloat("Z", (float) z);
        tag.put("NeoForgeData", getPersistentData().copy());
        CompoundTag attachments = serializeAttachments(registryAccess());
        if (attachments != null) {
            tag.put(ATTACHMENTS_NBT_KEY, attachments);
        }
        return tag;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getFloat("X"), tag.getFloat("Y"), tag.getFloat("Z"));
        persistentData = tag.getCompound("NeoForgeData").copy();
        deserializeAttachments(registryAccess(), tag.getCompound(ATTACHMENTS_NBT_KEY));
    }

    /** One tick: the entity moves by its motion and its fire burns down. */
    public void tick() {
        tickCount++;
        setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }
}
