// Stand-in for Minecraft's ServerLevel: the server's level, holding its players among its entities.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel() {
        super(false);
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }
}
