/*
 * Ties each wind blade to its shooter through NpcProfile: ownership is marked at creation and
 * again every server tick, and a blade whose NPC owner is gone is discarded before it can move.
 * canHitEntity lets NpcProfile veto targets ahead of the vanilla checks. On impact the base
 * projectile dispatches to onHitEntity for damage, after which onHit shows the server impact
 * particles and removes the blade.
 */
package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.spell.ModSpells;
import com.example.immortal_cultivation_mod.spell.SpellDamageHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 风刃弹射物实体——风系术法"风刃"发射的飞行体。
 *
 * <p><b>视觉：</b>飞行中在客户端持续生成 SWEEP_ATTACK + CLOUD 粒子，
 * 命中时在服务端播放 SpellImpactParticles.wind() 粒子后消失。
 *
 * <p><b>物理：</b>无重力飞行；属于 NPC 的弹射物在其主人丢失时自动 discard。
 *
 * <p><b>伤害：</b>基础 8.0 乘以蓄力倍数，经 SpellDamageHelper.damage(owner, 8.0F * charge, ModSpells.get("wind_blade")) 计算。
 */
public class WindBladeProjectileEntity extends ThrowableItemProjectile {
    /**
     * Used when the type spawns the entity without a shooter, as on clients or from a save;
     * gravity is still turned off.
     */
    public WindBladeProjectileEntity(EntityType<? extends ThrowableItemProjectile> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(true);
    }

    public WindBladeProjectileEntity(Level level, LivingEntity shooter) {
        super(ModEntities.WIND_BLADE_PROJECTILE.get(), shooter, level);
        NpcProfile.markNpcOwnedEffect(this, shooter);
        this.setNoGravity(true);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.IRON_SWORD;
    }

    @Override
    public void tick() {
        this.setNoGravity(true);
        // The orphan check runs before super.tick so a discarded blade neither moves nor hits
        // anything that tick.
        if (!this.level().isClientSide) {
            Entity owner = this.getOwner();
            NpcProfile.markNpcOwnedEffect(this, owner);
            if (NpcProfile.isOrphanedNpcEffect(this, owner)) {
                this.discard();
                return;
            }
        }
        super.tick();
        // The sweep particle drifts at 2% of the motion and a cloud puff sits 0.16 of a tick's
        // motion behind; at motion (1,0,0) that puff is 0.16 blocks back.
        if (this.level().isClientSide) {
            Vec3 motion = this.getDeltaMovement();
            this.level().addParticle(
                    ParticleTypes.SWEEP_ATTACK,
                    this.getX(), this.getY(), this.getZ(),
                    motion.x * 0.02D, motion.y * 0.02D, motion.z * 0.02D
            );
            this.level().addParticle(
                    ParticleTypes.CLOUD,
                    this.getX() - motion.x * 0.16D,
                    this.getY() - motion.y * 0.16D,
                    this.getZ() - motion.z * 0.16D,
                    motion.x * 0.01D,
                    motion.y * 0.01D,
                    motion.z * 0.01D
            );
        }
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!this.level().isClientSide) {
            if (this.level() instanceof ServerLevel serverLevel) {
                SpellImpactParticles.wind(serverLevel, result.getLocation());
            }
            this.discard();
        }
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Both the NPC rule and the vanilla check must allow the entity.
        return NpcProfile.canNpcEffectHit(this, this.getOwner(), entity) && super.canHitEntity(entity);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // Bone parts resolve to their parent so damage lands on the whole entity.
        Entity target = ModelBonePartEntity.resolveParent(result.getEntity());
        // Charge comes from the ChargeScale persistent value, 1.0 if absent; a scale of 1.5 passes
        // 12 to the damage helper.
        float charge = this.getPersistentData().contains("ChargeScale") ? this.getPersistentData().getFloat("ChargeScale") : 1.0F;
        float damage = SpellDamageHelper.damage(this.getOwner(), 8.0F * charge, ModSpells.get("wind_blade"));
        target.hurt(this.damageSources().thrown(this, this.getOwner()), damage);
    }
}
