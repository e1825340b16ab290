package com.example.immortal_cultivation_mod.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * A wandering soul.
 */
public class SoulEntity extends PathfinderMob {
    public SoulEntity(EntityType<? extends SoulEntity> entityType, Level level) {
        super(entityType, level);
    }
}
