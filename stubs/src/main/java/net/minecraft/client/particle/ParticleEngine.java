// Stand-in for Minecraft's ParticleEngine: the client's live particles, made by the providers registered for their
// types and ticked with the client. Each render type holds at most a fixed number, 16384 unless a mixin changes it;
// past it the oldest go first.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import standin.Mixins;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private static Integer maxPerLayer;

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** A type without a provider makes no particle. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, ClientLevel level, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        Particle particle = provider == null ? null : provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed);
        // Added at once, where the game queues a new particle until its next tick.
        if (particle != null) {
            particles.add(particle);
        }
        return particle;
    }

    public void tick() {
        for (Particle particle : List.copyOf(particles)) {
            particle.tick();
        }
        particles.removeIf(particle -> !particle.isAlive());
        int perLayer = maxPerLayer();
        for (ParticleRenderType layer : ParticleRenderType.values()) {
            List<Particle> inLayer = particles.stream().filter(particle -> particle.getRenderType() == layer).toList();
            particles.removeAll(inLayer.subList(0, Math.max(0, inLayer.size() - perLayer)));
        }
    }

    /** The literal of the game's tick lambda, as the mixins leave it; mixins apply once, so it is read once. */
    public static int maxPerLayer() {
        if (maxPerLayer == null) {
            maxPerLayer = Mixins.modifyConstant(ParticleEngine.class, "lambda$tick$11", 16384);
        }
        return maxPerLayer;
    }

    public List<Particle> particles() {
        return List.copyOf(particles);
    }
}
