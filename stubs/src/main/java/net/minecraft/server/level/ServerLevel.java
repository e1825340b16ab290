// Stand-in for Minecraft's ServerLevel: the server's level, holding its players among its entities.
package net.minecraft.server.level;

import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ServerLevelAccessor;

public class ServerLevel extends ClientLevel implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final Random random = new Random();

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

    /**
     * Sends the particles to the players, whose client, which shows this level, makes them: with a count of 0 one
     * particle at the point moving by the offsets times the speed, otherwise that many spread by the offsets with
     * random speeds up to the speed. Returns how many players it reached.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double offsetX, double offsetY, double offsetZ, double speed) {
        // Every player counts whatever its distance, unlike Minecraft, which skips those more than
        // 32 blocks away.
        int players = (int) entities.stream().filter(entity -> entity instanceof ServerPlayer).count();
        if (players > 0) {
            ParticleEngine engine = Minecraft.getInstance().particleEngine;
            if (count == 0) {
                engine.createParticle(particle, this, x, y, z, offsetX * speed, offsetY * speed, offsetZ * speed);
            }
            for (int index = 0; index < count; index++) {
                engine.createParticle(particle, this, x + random.nextGaussian() * offsetX, y + random.nextGaussian() * offsetY,
                        z + random.nextGaussian() * offsetZ, random.nextGaussian() * speed, random.nextGaussian() * speed,
                        random.nextGaussian() * speed);
            }
        }
        return players;
    }
}
