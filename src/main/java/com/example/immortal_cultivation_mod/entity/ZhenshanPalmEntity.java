/*
 * A server-only wave that moves itself forward along the caster's level facing, damaging living
 * entities it overlaps and knocking them away. Each tick it moves, then scans an area widened by
 * the charge scale. The set of UUIDs it has struck keeps anyone from being hit twice. It ends once
 * LIFETIME is reached or when its caster is gone.
 */
package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.spell.ModSpells;
import com.example.immortal_cultivation_mod.spell.SpellDamageHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The mountain-shaking palm: a wave that rolls forward from the caster for 16 ticks, striking each entity in its
 * path once and throwing it back. Its width and damage grow with the charge.
 */
public class ZhenshanPalmEntity extends Entity {
    private static final int LIFETIME = 16;
    private static final double SPEED = 0.9D;
    private static final float BASE_DAMAGE = 10.0F;
    /**
     * UUIDs already tried; add returning false skips repeats.
     */
    private final Set<UUID> struck = new HashSet<>();
    /**
     * Null when built by the type constructor alone, which makes tick discard the wave at once.
     */
    private LivingEntity caster;
    private float scale = 1.0F;

    public ZhenshanPalmEntity(EntityType<? extends ZhenshanPalmEntity> entityType, Level level) {
        super(entityType, level);
    }

    public ZhenshanPalmEntity(Level level, LivingEntity caster, float scale) {
        this(ModEntities.ZHENSHAN_PALM.get(), level);
        this.caster = caster;
        this.scale = scale;
        Vec3 look = caster.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0D, look.z);
        // Pitch is dropped so the wave stays level; looking straight up or down leaves no
        // horizontal part, so it falls back to +Z.
        Vec3 direction = flat.lengthSqr() > 0.0D ? flat.normalize() : new Vec3(0.0D, 0.0D, 1.0D);
        this.setPos(caster.getX(), caster.getY(), caster.getZ());
        this.setDeltaMovement(direction.scale(SPEED));
        NpcProfile.markNpcOwnedEffect(this, caster);
    }

    @Override
    public void tick() {
        if (this.level().isClientSide) {
            return;
        }
        // Checked before moving, so a removed wave deals no further damage.
        if (caster == null || NpcProfile.isOrphanedNpcEffect(this, caster) || this.tickCount >= LIFETIME) {
            this.discard();
            return;
        }
        super.tick();
        // The velocity is applied here with setPos each tick.
        this.setPos(this.position().add(this.getDeltaMovement()));
        // Example: a charge scale of 1.5 hands the helper a base of 15.0.
        float damage = SpellDamageHelper.damage(caster, BASE_DAMAGE * scale, ModSpells.get("zhenshan_palm"));
        // At scale 1.0 the knockback is 0.8 along the wave's heading plus a fixed 0.3 lift.
        Vec3 push = this.getDeltaMovement().normalize().scale(0.8D * scale);
        for (Entity entity : this.level().getEntities(this, this.getBoundingBox().inflate(scale), entity -> entity != caster
                && entity instanceof LivingEntity && entity.isAlive() && NpcProfile.canNpcEffectHit(this, caster, entity))) {
            // add runs first, so an entity that takes no damage is still marked and never tried
            // again; only a hit that landed pushes it.
            if (struck.add(entity.getUUID()) && entity.hurt(this.damageSources().indirectMagic(this, caster), damage)) {
                entity.setDeltaMovement(entity.getDeltaMovement().add(push.x, 0.3D, push.z));
            }
        }
    }
}
