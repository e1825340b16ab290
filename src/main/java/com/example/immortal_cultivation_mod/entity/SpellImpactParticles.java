/*
 * Static helpers that, on the server, send vanilla particle bursts at a spell's landing point, one
 * method per kind of spell.
 */
package com.example.immortal_cultivation_mod.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Bursts of vanilla particles where a spell lands.
 */
public final class SpellImpactParticles {
    /**
     * Only static methods; never instantiated.
     */
    private SpellImpactParticles() {
    }

    public static void lightning(ServerLevel level, Vec3 at) {
        // Twelve sparks spread 0.2 on each axis at speed 0.1.
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, 12, 0.2D, 0.2D, 0.2D, 0.1D);
    }

    public static void wind(ServerLevel level, Vec3 at) {
        // Two sweep arcs, then eight slower clouds spread a little wider.
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, at.x, at.y, at.z, 2, 0.2D, 0.2D, 0.2D, 0.0D);
        level.sendParticles(ParticleTypes.CLOUD, at.x, at.y, at.z, 8, 0.3D, 0.3D, 0.3D, 0.02D);
    }
}
