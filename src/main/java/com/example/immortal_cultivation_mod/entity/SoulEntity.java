package com.example.immortal_cultivation_mod.entity;

import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * A soul body: the likeness of the cultivator it was taken from, drawn with its own texture or, without one, with its
 * owner's skin. Both are synced so the client can draw it, and saved with it.
 */
public class SoulEntity extends PathfinderMob {
    private static final EntityDataAccessor<String> TEXTURE_ID = SynchedEntityData.defineId(SoulEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.defineId(SoulEntity.class,
            EntityDataSerializers.OPTIONAL_UUID);

    public SoulEntity(EntityType<? extends SoulEntity> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 20.0D).add(Attributes.MOVEMENT_SPEED, 0.25D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Blank by default, so a new soul shows its owner's skin until a texture is set.
        builder.define(TEXTURE_ID, "");
        builder.define(OWNER, Optional.empty());
    }

    /**
     * Blank when the soul shows its owner's skin.
     */
    public String textureId() {
        return entityData.get(TEXTURE_ID);
    }

    public void setTextureId(String textureId) {
        entityData.set(TEXTURE_ID, textureId);
    }

    public Optional<UUID> ownerUuid() {
        return entityData.get(OWNER);
    }

    public void setOwnerUuid(UUID owner) {
        // A null owner is stored as an empty Optional, so the synced value is never null.
        entityData.set(OWNER, Optional.ofNullable(owner));
    }

    /**
     * The owner's profile as far as the soul knows it: the owner's id, or the soul's own without one.
     */
    public GameProfile getGameProfile() {
        // Falls back to the soul's own UUID, so the profile always has an id. The name is the
        // entity's display name.
        return new GameProfile(ownerUuid().orElse(getUUID()), getName().getString());
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("TextureId", textureId());
        // Owner is written only when present. Reading treats a missing tag as no owner, so both
        // cases load back as they were saved.
        ownerUuid().ifPresent(owner -> tag.putUUID("Owner", owner));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing TextureId reads as blank, so a save without one shows the owner's skin.
        setTextureId(tag.getString("TextureId"));
        setOwnerUuid(tag.hasUUID("Owner") ? tag.getUUID("Owner") : null);
    }
}
