/*
 * A spell projectile for two lightning spells. The shooter constructor picks the "wulei_zhengfa"
 * id with 12.0F for the greater bolt, or "yinlei_jue" with 7.0F for the lesser one. On any hit it
 * spawns lightning particles at the impact point before the shared hit handling runs.
 */
package com.example.immortal_cultivation_mod.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * A lightning bolt: the lesser one of yinlei_jue, or the greater one of wulei_zhengfa, which strikes harder.
 */
public class LightningProjectileEntity extends SpellProjectileEntity {
    /**
     * The registry's factory always builds the lesser bolt's id and value.
     */
    public LightningProjectileEntity(EntityType<? extends LightningProjectileEntity> entityType, Level level) {
        super(entityType, level, "yinlei_jue", 7.0F);
    }

    public LightningProjectileEntity(Level level, LivingEntity shooter, boolean greater) {
        super(ModEntities.LIGHTNING_PROJECTILE.get(), level, shooter, greater ? "wulei_zhengfa" : "yinlei_jue", greater ? 12.0F : 7.0F);
    }

    @Override
    protected void onHit(HitResult result) {
        // Particles are sent only from the server level. The client side skips this step and goes
        // straight to the shared handling.
        if (this.level() instanceof ServerLevel serverLevel) {
            SpellImpactParticles.lightning(serverLevel, result.getLocation());
        }
        super.onHit(result);
    }
}
