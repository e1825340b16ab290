// Stand-in for Minecraft's LivingEntity: an entity that lives, such as a player or a mob.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level) {
        super(level);
    }
}
