package com.example.immortal_cultivation_mod.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * The blood ape demon general, a beast that cultivator NPCs attack on sight.
 */
public class BloodApeDemonGeneralEntity extends Monster {
    /**
     * It adds no behaviour to Monster.
     */
    public BloodApeDemonGeneralEntity(EntityType<? extends BloodApeDemonGeneralEntity> entityType, Level level) {
        super(entityType, level);
    }
}
