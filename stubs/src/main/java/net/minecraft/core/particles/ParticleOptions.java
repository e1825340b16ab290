// Stand-in for Minecraft's ParticleOptions: what a particle sent to clients is.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
