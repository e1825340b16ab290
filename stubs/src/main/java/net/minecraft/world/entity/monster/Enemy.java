// Stand-in for Minecraft's Enemy: marks the hostile mobs.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
