package com.example.immortal_cultivation_mod.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * A mote of neutral qi: it drifts with the speed it was sent with, slows and fades out over its short life.
 */
public final class MethodQiParticle extends TextureSheetParticle {
    private MethodQiParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed,
            SpriteSet sprites) {
        super(level, x, y, z);
        // Lasts 12 to 19 ticks, floating free of gravity and blocks.
        this.lifetime = 12 + random.nextInt(8);
        this.hasPhysics = false;
        // The speed is scaled by 0.9 each tick, so after 10 ticks about 0.35 of the starting speed
        // is left.
        this.friction = 0.9F;
        // The size falls between 0.06 and 0.10.
        this.quadSize = 0.06F + random.nextFloat() * 0.04F;
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        // The sprite is set once here and never again in tick, so each mote keeps its first image.
        setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // The fade is linear. At age 6 of a 12-tick life the alpha is 0.5.
        alpha = 1.0F - age / (float) lifetime;
    }

    @Override
    public ParticleRenderType getRenderType() {
        // Translucent drawing is needed for the fading alpha to show.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * The provider the client registers for the type: each mote takes its image from the type's sprite set.
     */
    public static ParticleProvider<SimpleParticleType> provider(SpriteSet sprites) {
        return (type, level, x, y, z, xSpeed, ySpeed, zSpeed) -> new MethodQiParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
    }
}
