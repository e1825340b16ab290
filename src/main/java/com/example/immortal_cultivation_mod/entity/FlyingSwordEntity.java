package com.example.immortal_cultivation_mod.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * The sword a cultivator rides; while ridden it supplies flight in place of Golden Core flight.
 */
public class FlyingSwordEntity extends Entity {
    public FlyingSwordEntity(Level level) {
        super(level);
    }
}
