/*
 * Provides a sized hitbox attached to a parent entity that stands in for that parent: damage, pick
 * results and identity checks are passed to the parent, and the part is never saved. Its size is
 * fixed at construction and ignores pose. The static helpers climb from any part, even one whose
 * parent is itself a part, up to the first non-part entity, so code holding a hit entity can reach
 * its real owner.
 */
package com.example.immortal_cultivation_mod.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * A collision part with its own fixed dimensions that forwards damage and
 * picking to its parent entity.
 */
public final class ModelBonePartEntity<T extends Entity> extends PartEntity<T> {
    private final String boneName;
    private final EntityDimensions dimensions;

    public ModelBonePartEntity(T parent, String boneName, float width, float height) {
        super(parent);
        this.boneName = boneName;
        this.dimensions = EntityDimensions.scalable(width, height);
        // Applies the fixed size to the bounding box at once instead of waiting for a later
        // refresh.
        refreshDimensions();
    }

    public String boneName() { return boneName; }

    public static Entity resolveParent(Entity entity) {
        Entity current = entity;
        while (current instanceof ModelBonePartEntity<?> part) current = part.getParent();
        return current;
    }

    public static @Nullable LivingEntity resolveLiving(Entity entity) {
        Entity root = resolveParent(entity);
        return root instanceof LivingEntity living ? living : null;
    }

    // The dimensions are centered on this part rather than extending upward.
    public void moveCenterTo(Vec3 center) {
        // Example: with height 2 and center y 10, the position becomes y 9, so the box spans 9 to
        // 11.
        this.setPos(center.x, center.y - dimensions.height() * 0.5D, center.z);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(CompoundTag compound) {}
    @Override protected void addAdditionalSaveData(CompoundTag compound) {}
    /**
     * A part can be targeted only while its parent is alive.
     */
    @Override public boolean isPickable() { return this.getParent().isAlive(); }
    @Override public @Nullable ItemStack getPickResult() { return this.getParent().getPickResult(); }
    /**
     * The part's own invulnerability is checked first and the parent then decides, so the part
     * never takes damage itself.
     */
    @Override public boolean hurt(DamageSource source, float amount) {
        return !this.isInvulnerableTo(source) && this.getParent().hurt(source, amount);
    }
    @Override public boolean is(Entity entity) { return this == entity || this.getParent() == entity; }
    @Override public EntityDimensions getDimensions(Pose pose) { return dimensions; }
    @Override public boolean shouldBeSaved() { return false; }
}
