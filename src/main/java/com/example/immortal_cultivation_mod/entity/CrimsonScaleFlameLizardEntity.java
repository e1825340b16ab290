package com.example.immortal_cultivation_mod.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * The flame lizard, a minion of the crimson dragon: its skills spare it, and cultivator NPCs attack it on sight.
 */
public class CrimsonScaleFlameLizardEntity extends Monster {
    /**
     * It adds no behaviour to Monster. NPCs and the dragon's skills tell it apart by its class.
     */
    public CrimsonScaleFlameLizardEntity(EntityType<? extends CrimsonScaleFlameLizardEntity> entityType, Level level) {
        super(entityType, level);
    }
}
