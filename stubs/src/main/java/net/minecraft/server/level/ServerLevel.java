// Stand-in for Minecraft's ServerLevel: the server's level, holding its players among its entities.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return entities.stream().filter(entity -> entity instanceof ServerPlayer).map(ServerPlayer.class::cast).toList();
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    /** Nothing is drawn; returns how many players it would reach. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double offsetX, double offsetY, double offsetZ, double speed) {
        return (int) entities.stream().filter(entity -> entity instanceof ServerPlayer).count();
    }
}
