/*
 * A thrown scale that lands at most one hit and then disappears. canHitEntity filters out the
 * dragon's own kind. onHitEntity deals fixed damage and sets the target on fire. Hitting a block,
 * or outliving its lifetime, discards it on the server.
 */
package com.example.immortal_cultivation_mod.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/**
 * A flame scale of the crimson dragon's scale burst. It burns what it strikes, passing through the dragon's own kind
 * as the dragon's skills do, and breaks on a block or after five seconds of flight.
 */
public class CrimsonDragonScaleProjectileEntity extends ThrowableProjectile {
    /**
     * Applied through hurt, so the target's armour and resistances can still lower it.
     */
    private static final float DAMAGE = 120.0F;
    /**
     * At 20 ticks a second this is 5 seconds; because the check uses >, the scale is discarded on
     * tick 101.
     */
    private static final int LIFETIME_TICKS = 100;

    public CrimsonDragonScaleProjectileEntity(EntityType<? extends CrimsonDragonScaleProjectileEntity> type, Level level) {
        super(type, level);
    }

    public CrimsonDragonScaleProjectileEntity(ServerLevel level, CrimsonSkyFlameFloodDragonEntity owner) {
        super(ModEntities.CRIMSON_DRAGON_SCALE.get(), owner, level);
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server discards the scale; the client copy goes away when the server removes
        // the entity.
        if (!this.level().isClientSide && this.tickCount > LIFETIME_TICKS) {
            this.discard();
        }
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // The kind check runs on what resolveParent returns, so the entity passed in is judged by
        // that result rather than by itself.
        return super.canHitEntity(entity) && !isDragonKind(ModelBonePartEntity.resolveParent(entity));
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (this.level().isClientSide) {
            return;
        }
        // A non-living result takes no damage, yet the scale is still discarded below.
        if (ModelBonePartEntity.resolveParent(result.getEntity()) instanceof LivingEntity target) {
            // The scale is the direct source and its owner the cause; getOwner may be null once
            // the owner is gone.
            target.hurt(this.damageSources().thrown(this, this.getOwner()), DAMAGE);
            target.igniteForSeconds(5.0F);
        }
        // Discarding on the first entity hit means a scale never passes through to a second
        // target.
        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (!this.level().isClientSide) {
            this.discard();
        }
    }

    private static boolean isDragonKind(Entity entity) {
        return entity instanceof CrimsonSkyFlameFloodDragonEntity || entity instanceof CrimsonScaleFlameLizardEntity
                || entity instanceof EscapedYuanyingCoreEntity;
    }
}
