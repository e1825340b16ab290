package com.example.immortal_cultivation_mod.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A fallen cultivator's corpse; it is not alive.
 */
public class CultivatorCorpseEntity extends Entity {
    /**
     * It has no behaviour of its own beyond what Entity provides.
     */
    public CultivatorCorpseEntity(EntityType<? extends CultivatorCorpseEntity> entityType, Level level) {
        super(entityType, level);
    }
}
