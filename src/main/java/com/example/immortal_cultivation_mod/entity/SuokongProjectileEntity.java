/*
 * Flies without gravity from a server player and, once it has travelled twice the owner's block
 * interaction range or hits something, fills the nearest air blocks around that point with barrier
 * blocks and removes itself. tick measures travel and onHit covers collisions; both lead to
 * activate, which asks blockCount how many blocks the owner's realm allows. A forcefield check
 * runs each server tick before the range test. A projectile that neither reaches its range nor
 * hits anything within 200 ticks is discarded with no blocks placed.
 */
package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.attachment.CultivationLevels;
import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.block.ModBlocks;
import com.example.immortal_cultivation_mod.magicritual.center.behavior.ForcefieldCenterBehavior;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class SuokongProjectileEntity extends ThrowableItemProjectile {
    /**
     * Start point for the range test, set at launch or on the first server tick when the type
     * constructor built the entity. This class does not save it, so after a reload it restarts
     * from the current position.
     */
    private Vec3 origin;
    private double maxDistance = 10.0D;

    public SuokongProjectileEntity(EntityType<? extends ThrowableItemProjectile> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(true);
    }

    public SuokongProjectileEntity(Level level, ServerPlayer owner) {
        super(ModEntities.SUOKONG_PROJECTILE.get(), owner, level);
        this.setNoGravity(true);
        this.origin = owner.getEyePosition();
        // At least 1 block; for an interaction range of 4.5, activation comes after 9 blocks of
        // travel.
        this.maxDistance = Math.max(1.0D, owner.blockInteractionRange() * 2.0D);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.AIR;
    }

    @Override
    public void tick() {
        this.setNoGravity(true);
        super.tick();
        // super.tick can reach onHit and activate, which discards the entity, so removal is
        // checked after it.
        if (this.level().isClientSide || this.isRemoved()) {
            return;
        }
        if (ForcefieldCenterBehavior.interceptProjectileImpact(this, this.position())) {
            return;
        }
        if (this.origin == null) {
            this.origin = this.position();
            if (this.getOwner() instanceof ServerPlayer owner) {
                this.maxDistance = Math.max(1.0D, owner.blockInteractionRange() * 2.0D);
            }
        }
        // Squared comparison avoids a square root: a range of 9 blocks gives a threshold of 81.
        if (this.position().distanceToSqr(this.origin) >= this.maxDistance * this.maxDistance) {
            this.activate(this.position());
        } else if (this.tickCount > 200) {
            this.discard();
        }
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!this.level().isClientSide) {
            this.activate(result.getLocation());
        }
    }

    private void activate(Vec3 impact) {
        if (!(this.level() instanceof ServerLevel serverLevel)
                || this.isRemoved()) {
            return;
        }
        int count = this.blockCount();
        BlockPos center = BlockPos.containing(impact);
        List<BlockPos> candidates = new ArrayList<>();
        // Each pass clears and rescans a cube of half-width radius, keeping air positions inside
        // the sphere, and stops once enough are found or radius 8 is done. With count 10 and all
        // air, radius 1 yields 7 positions, too few, and radius 2 yields 33, so the loop ends.
        for (int radius = 1; radius <= 8 && candidates.size() < count; radius++) {
            candidates.clear();
            for (BlockPos pos : BlockPos.betweenClosed(
                    center.offset(-radius, -radius, -radius),
                    center.offset(radius, radius, radius))) {
                if (pos.distSqr(center) <= radius * radius
                        && serverLevel.isInWorldBounds(pos)
                        && serverLevel.getBlockState(pos).isAir()) {
                    candidates.add(pos.immutable());
                }
            }
        }
        // Nearest first, ties broken by Y, then X, then Z, so lower layers fill first at equal
        // distance and the choice is the same on every run.
        candidates.sort(Comparator
                .comparingDouble((BlockPos pos) -> pos.distSqr(center))
                .thenComparingInt(Vec3i::getY)
                .thenComparingInt(Vec3i::getX)
                .thenComparingInt(Vec3i::getZ));
        // If radius 8 still finds fewer than count air blocks, every one found is filled.
        for (int i = 0; i < Math.min(count, candidates.size()); i++) {
            serverLevel.setBlock(
                    candidates.get(i),
                    ModBlocks.SUOKONG_BARRIER.get().defaultBlockState(),
                    Block.UPDATE_ALL);
        }
        this.discard();
    }

    /**
     * Returns 10 without a player owner or for realms not listed, 50 for the first realm string
     * and 100 for the seven others.
     */
    private int blockCount() {
        if (!(this.getOwner() instanceof ServerPlayer owner)) {
            return 10;
        }
        String realm = CultivationLevels.getLevelDef(
                ModAttachments.getData(owner).cultivationLevel()).realm();
        if ("筑基".equals(realm)) return 50;
        if ("金丹".equals(realm)
                || "元婴".equals(realm)
                || "化神".equals(realm)
                || "炼虚".equals(realm)
                || "合体".equals(realm)
                || "大乘".equals(realm)
                || "渡劫".equals(realm)) {
            return 100;
        }
        return 10;
    }
}
