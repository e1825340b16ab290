package com.example.immortal_cultivation_mod.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * The ignite flare: a light hit that sets the target alight for eight seconds, longer with charge.
 */
public class IgniteFlareProjectileEntity extends SpellProjectileEntity {
    public IgniteFlareProjectileEntity(EntityType<? extends IgniteFlareProjectileEntity> entityType, Level level) {
        super(entityType, level, "ignite_flare", 3.0F);
    }

    public IgniteFlareProjectileEntity(Level level, LivingEntity shooter) {
        super(ModEntities.IGNITE_FLARE_PROJECTILE.get(), level, shooter, "ignite_flare", 3.0F);
    }

    @Override
    protected void affect(LivingEntity target) {
        // 160 ticks is eight seconds; a chargeScale of 1.5 gives 240. Taking the max never cuts a
        // longer burn short.
        target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), (int) (160 * chargeScale())));
    }
}
