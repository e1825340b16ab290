// Stand-in for Minecraft's ParticleRenderType: how a particle's quads are drawn.
package net.minecraft.client.particle;

/**
 * The game has more render types than these two.
 */
public enum ParticleRenderType {
    PARTICLE_SHEET_OPAQUE,
    PARTICLE_SHEET_TRANSLUCENT
}
