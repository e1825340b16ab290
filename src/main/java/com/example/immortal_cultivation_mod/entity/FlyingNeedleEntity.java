/*
 * A thrown needle projectile that carries a single-item copy of the weapon it was launched from,
 * plus injected qi damage, a launch qi amount and an explosive flag. While flying it leaves a qi
 * particle trail if launch qi is positive and is removed after 200 ticks. Its damage on an entity
 * hit is the stack's base attack (at least 4) plus the injected damage, adjusted by ForgingSystem
 * and then WeaponRestrictionSystem. Their hit effects follow only if the damage landed. Every hit
 * except one on the owner ends in finishImpact, which either explodes with a radius growing with
 * launch qi or shows crits, then discards.
 */
package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.item.ForgingSystem;
import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.item.QiInfusedWeapon;
import com.example.immortal_cultivation_mod.item.WeaponRestrictionSystem;
import com.example.immortal_cultivation_mod.particle.MethodQiParticleEffects;
import com.example.immortal_cultivation_mod.particle.ModParticles;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class FlyingNeedleEntity extends ThrowableItemProjectile {
    /**
     * Also used as the displayed item through setItem.
     */
    private ItemStack weaponStack = ItemStack.EMPTY;
    private float injectedQiDamage;
    private double launchQi;
    private boolean explosive;

    public FlyingNeedleEntity(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    public FlyingNeedleEntity(ServerLevel level, ServerPlayer owner, ItemStack stack, float injectedQiDamage,
                              double launchQi, boolean explosive) {
        super(ModEntities.FLYING_NEEDLE.get(), owner, level);
        this.setOwner(owner);
        // A one-count copy, so later changes to the thrower's stack do not change this needle.
        this.weaponStack = stack.copyWithCount(1);
        this.setItem(this.weaponStack);
        // Negative inputs clamp to 0; a launch qi of 0 turns off both the trail and the explosion.
        this.injectedQiDamage = Math.max(0.0F, injectedQiDamage);
        this.launchQi = Math.max(0.0, launchQi);
        this.explosive = explosive;

        // Spawns 0.65 blocks along the look direction from the eyes, 0.08 lower. No velocity is
        // set here.
        Vec3 spawn = owner.getEyePosition().add(owner.getLookAngle().normalize().scale(0.65)).add(0.0, -0.08, 0.0);
        this.setPos(spawn.x, spawn.y, spawn.z);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.FLYING_NEEDLE.get();
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level() instanceof ServerLevel level && this.launchQi > 0.0) {
            emitQiTrail(level);
        }
        // Removes any needle still alive after 200 ticks, whether or not it hit anything.
        if (!this.level().isClientSide && this.tickCount > 200) {
            this.discard();
        }
    }

    private void emitQiTrail(ServerLevel level) {
        // A player owner's method supplies the particle types; any other owner gets the single
        // neutral type.
        List<SimpleParticleType> particles =
                this.getOwner() instanceof ServerPlayer player
                        ? MethodQiParticleEffects.particlesForPlayer(player)
                        : List.of(ModParticles.METHOD_QI_NEUTRAL.get());
        Vec3 motion = this.getDeltaMovement();
        // A nearly stationary needle uses +Z so normalize is never applied to a zero vector.
        Vec3 direction = motion.lengthSqr() < 0.0001 ? new Vec3(0.0, 0.0, 1.0) : motion.normalize();
        for (int index = 0; index < 4; index++) {
            // Four particles sit 0, 0.11, 0.22 and 0.33 blocks behind the needle. The types rotate
            // by tick so the trail cycles through the list.
            Vec3 pos = this.position().subtract(direction.scale(index * 0.11));
            SimpleParticleType particle = particles.get((this.tickCount + index) % particles.size());
            level.sendParticles(particle, pos.x, pos.y, pos.z, 1, 0.012, 0.012, 0.012, 0.004);
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (this.level().isClientSide) {
            return;
        }
        Entity target = ModelBonePartEntity.resolveParent(result.getEntity());
        // A hit on the owner returns without finishing the impact, so the needle is not discarded.
        if (target == this.getOwner()) {
            return;
        }

        // For example, a base attack of 2 is raised to 4, giving 7 with 3 injected; a base of 6
        // gives 9.
        float damage = (float) Math.max(4.0, QiInfusedWeapon.baseAttackDamage(this.weaponStack)) + this.injectedQiDamage;
        if (target instanceof LivingEntity living) {
            damage = ForgingSystem.adjustWeaponDamage(this.weaponStack, living, damage);
            damage = WeaponRestrictionSystem.adjustWeaponDamage(this.weaponStack, living, damage);
        }
        boolean damaged = target.hurt(this.damageSources().thrown(this, this.getOwner()), damage);
        // Hit effects apply only when hurt reports the damage was taken.
        if (damaged && target instanceof LivingEntity living) {
            ForgingSystem.applyWeaponHitEffects(this.weaponStack, living);
            WeaponRestrictionSystem.applyWeaponHitEffects(this.weaponStack, living);
        }
        finishImpact(result.getLocation());
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (!this.level().isClientSide) {
            finishImpact(result.getLocation());
        }
    }

    private void finishImpact(Vec3 location) {
        if (this.level() instanceof ServerLevel level) {
            if (this.explosive && this.launchQi > 0.0) {
                // For example, launch qi 64 gives 1.5 + 8/8 = 2.5, and 1600 gives 6.5. Any value
                // of 2704 or more reaches the 8.0 cap.
                float radius = Mth.clamp(1.5F + (float) Math.sqrt(this.launchQi) / 8.0F, 1.5F, 8.0F);
                level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, location.x, location.y, location.z, 1, 0.0, 0.0, 0.0, 0.0);
                // The explosion is credited to the owner when there is one, otherwise to the
                // needle itself.
                Entity cause = this.getOwner() == null ? this : this.getOwner();
                level.explode(cause, location.x, location.y, location.z, radius, false, Level.ExplosionInteraction.BLOCK);
            } else {
                level.sendParticles(ParticleTypes.CRIT, location.x, location.y, location.z, 8, 0.15, 0.15, 0.15, 0.05);
            }
            this.discard();
            return;
        }
        this.discard();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("InjectedQiDamage", this.injectedQiDamage);
        tag.putDouble("LaunchQi", this.launchQi);
        tag.putBoolean("Explosive", this.explosive);
        // An empty stack is not written, and loading then falls back to a default needle.
        if (!this.weaponStack.isEmpty()) {
            tag.put("NeedleStack", this.weaponStack.saveOptional(registryAccess()));
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.injectedQiDamage = tag.getFloat("InjectedQiDamage");
        this.launchQi = tag.getDouble("LaunchQi");
        this.explosive = tag.getBoolean("Explosive");
        if (tag.contains("NeedleStack")) {
            this.weaponStack = ItemStack.parseOptional(registryAccess(), tag.getCompound("NeedleStack"));
        }
        // A missing or unparsable stack becomes a plain flying needle, so damage and display
        // always have an item.
        if (this.weaponStack.isEmpty()) {
            this.weaponStack = new ItemStack(ModItems.FLYING_NEEDLE.get());
        }
        this.setItem(this.weaponStack);
    }
}
