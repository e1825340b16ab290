/*
 * Keeps a plume entity pinned to a bound target and tied to the caster who made it. create stores
 * both entity ids in synced data, sets a lifetime in ticks and places the plume on the target.
 * After that, each tick moves the plume to the target's position. The server discards the plume
 * once its age passes the lifetime, or when either linked entity is not found or is dead. Clients
 * only follow the target. GeckoLib supplies the animation cache, and no controllers are
 * registered.
 */
package com.example.immortal_cultivation_mod.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Fuchen's plume wrapped around a bound target: it stays on the target, tied to its caster, until its time runs
 * out or either of them is gone.
 */
public class FuchenBindingPlumeEntity extends Entity implements GeoAnimatable {
    /**
     * The ids are kept as network ids in synced data so clients can look up the owner and target
     * too. -1 stands for none.
     */
    private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.defineId(FuchenBindingPlumeEntity.class,
            EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TARGET_ID = SynchedEntityData.defineId(FuchenBindingPlumeEntity.class,
            EntityDataSerializers.INT);
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The number of ticks the plume may live. Only create sets it, and only the server-side
     * removal check reads it.
     */
    private int lifetime;

    public FuchenBindingPlumeEntity(EntityType<? extends FuchenBindingPlumeEntity> entityType, Level level) {
        super(entityType, level);
    }

    public static FuchenBindingPlumeEntity create(ServerLevel level, ServerPlayer owner, LivingEntity target, int lifetime) {
        FuchenBindingPlumeEntity plume = ModEntities.FUCHEN_BINDING_PLUME.get().create(level);
        // The type's create may return null. In that case nothing is set and null goes back to the
        // caller.
        if (plume != null) {
            plume.entityData.set(OWNER_ID, owner.getId());
            plume.entityData.set(TARGET_ID, target.getId());
            plume.lifetime = lifetime;
            plume.moveTo(target.position());
        }
        return plume;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // With -1, neither lookup finds an entity, so a plume not made through create is discarded
        // on its first server tick.
        builder.define(OWNER_ID, -1);
        builder.define(TARGET_ID, -1);
    }

    public Entity getOwnerEntity() {
        return level().getEntity(entityData.get(OWNER_ID));
    }

    public Entity getTargetEntity() {
        return level().getEntity(entityData.get(TARGET_ID));
    }

    @Override
    public void tick() {
        super.tick();
        Entity target = getTargetEntity();
        Entity owner = getOwnerEntity();
        // tickCount starts at 0, so a lifetime of 100 keeps the plume through tick 100 and
        // discards it on tick 101.
        if (!level().isClientSide() && (tickCount > lifetime || target == null || !target.isAlive()
                || owner == null || !owner.isAlive())) {
            discard();
            return;
        }
        // Clients skip the discard branch above, so the target may still be missing here.
        if (target != null) {
            moveTo(target.position());
        }
    }

    /**
     * Nothing is registered, so GeckoLib has no animation to play for this entity.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
