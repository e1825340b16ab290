/*
 * Supplies three client particle kinds for dragon effects. Each provider builds a fresh particle
 * and binds it to the sprite set the provider was given. Embers rise and swirl, scale sparks fall
 * and shrink, and fire sigils lie flat, stay put and spin. Fire sigils read their size, spin and
 * lifetime from the three speed arguments instead of using them as velocity. All three pick
 * sprites by age, draw translucent and ignore surrounding light.
 */
package com.example.immortal_cultivation_mod.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

public final class DragonVfxParticles {
    private DragonVfxParticles() {}

    /**
     * Keeps the sprite set and passes it, with the spawn position and speed unchanged, to every
     * Ember it creates.
     */
    public static final class EmberProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public EmberProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                double xSpeed, double ySpeed, double zSpeed) {
            return new Ember(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }

    public static final class ScaleSparkProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public ScaleSparkProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                double xSpeed, double ySpeed, double zSpeed) {
            return new ScaleSpark(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }

    /**
     * The three speed arguments are forwarded as-is, and FireSigil reads them as size, spin and
     * lifetime, so spawners must put those values in the speed slots.
     */
    public static final class FireSigilProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public FireSigilProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                double xSpeed, double ySpeed, double zSpeed) {
            return new FireSigil(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }

    private static final class Ember extends TextureSheetParticle {
        private final SpriteSet sprites;
        private final float initialSize;
        private final float spinSpeed;

        private Ember(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed,
                SpriteSet sprites) {
            super(level, x, y, z);
            this.sprites = sprites;
            // Lives 16 to 25 ticks, since nextInt(10) yields 0 to 9.
            this.lifetime = 16 + random.nextInt(10);
            this.hasPhysics = false;
            // Negative gravity makes the base tick push the ember upward instead of down.
            this.gravity = -0.015F;
            this.friction = 0.94F;
            this.initialSize = 0.24F + random.nextFloat() * 0.24F;
            this.quadSize = initialSize;
            // Spins 0.08 to 0.21 radians per tick, in a random direction.
            this.spinSpeed = (random.nextBoolean() ? 1.0F : -1.0F) * (0.08F + random.nextFloat() * 0.13F);
            this.roll = random.nextFloat() * ((float) Math.PI * 2.0F);
            // Matching oRoll to roll keeps the first frame from interpolating from zero.
            this.oRoll = roll;
            this.rCol = 1.0F;
            // Full red, low green (0.12 to 0.36) and near-zero blue give a red-orange tint.
            this.gCol = 0.12F + random.nextFloat() * 0.24F;
            this.bCol = 0.015F;
            this.alpha = 0.96F;
            this.xd = xSpeed;
            this.yd = ySpeed + 0.008D;
            this.zd = zSpeed;
            setSpriteFromAge(sprites);
        }

        @Override
        public void tick() {
            // The base tick moves the particle, applies gravity and friction, ages it and removes
            // it once its lifetime is reached, so returning here skips updates on a dead particle.
            super.tick();
            if (removed) {
                return;
            }
            setSpriteFromAge(sprites);
            float life = age / (float) lifetime;
            // Alpha holds at 0.96 until about a quarter of the life has passed, then falls
            // linearly, e.g. life 0.5 gives 0.96 × 0.675 ≈ 0.65, and reaches 0 at the end.
            alpha = 0.96F * Mth.clamp((1.0F - life) * 1.35F, 0.0F, 1.0F);
            // Size follows a half sine: 0.72× initialSize at spawn and death, 1.44× at mid-life.
            quadSize = initialSize * (0.72F + Mth.sin(life * (float) Math.PI) * 0.72F);
            oRoll = roll;
            roll += spinSpeed;
            // Horizontal velocity turns about 2.6 degrees per tick and shrinks about 1.4%, so
            // embers curl in a slow spiral; the old xd is saved because zd needs the pre-update
            // value.
            double oldXd = xd;
            xd = oldXd * 0.985D - zd * 0.045D;
            zd = zd * 0.985D + oldXd * 0.045D;
            // Extra lift each tick on top of the negative gravity, so embers speed up as they
            // climb.
            yd += 0.0025D;
        }

        @Override
        protected int getLightColor(float partialTick) {
            // 0xF000F0 is full block and sky light, so the particle glows the same in darkness.
            return 0xF000F0;
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }
    }

    private static final class ScaleSpark extends TextureSheetParticle {
        private final SpriteSet sprites;
        private final float initialSize;
        private final float spinSpeed;

        private ScaleSpark(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed,
                SpriteSet sprites) {
            super(level, x, y, z);
            this.sprites = sprites;
            // Lives 9 to 16 ticks, shorter than an ember.
            this.lifetime = 9 + random.nextInt(8);
            this.hasPhysics = false;
            // Positive gravity makes sparks fall, unlike embers.
            this.gravity = 0.18F;
            this.friction = 0.91F;
            this.initialSize = 0.13F + random.nextFloat() * 0.13F;
            this.quadSize = initialSize;
            // Spins faster than embers, 0.28 to 0.60 radians per tick.
            this.spinSpeed = (random.nextBoolean() ? 1.0F : -1.0F) * (0.28F + random.nextFloat() * 0.32F);
            this.roll = random.nextFloat() * ((float) Math.PI * 2.0F);
            this.oRoll = roll;
            this.rCol = 1.0F;
            // Green of 0.58 to 0.88 gives a yellow-orange tint.
            this.gCol = 0.58F + random.nextFloat() * 0.3F;
            this.bCol = 0.05F;
            this.alpha = 1.0F;
            this.xd = xSpeed;
            this.yd = ySpeed;
            this.zd = zSpeed;
            setSpriteFromAge(sprites);
        }

        @Override
        public void tick() {
            super.tick();
            if (removed) {
                return;
            }
            setSpriteFromAge(sprites);
            // remaining runs from 1 down to 0. Alpha stays full until it drops below about 0.69.
            // Size falls linearly from 1.6× to 0.25× initialSize, e.g. 0.925× at half life.
            float remaining = 1.0F - age / (float) lifetime;
            alpha = Mth.clamp(remaining * 1.45F, 0.0F, 1.0F);
            quadSize = initialSize * (0.25F + remaining * 1.35F);
            oRoll = roll;
            roll += spinSpeed;
        }

        @Override
        protected int getLightColor(float partialTick) {
            return 0xF000F0;
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }
    }

    private static final class FireSigil extends TextureSheetParticle {
        private final SpriteSet sprites;
        private final float initialSize;
        private final float spinSpeed;

        /**
         * The speed slots carry encoded size, spin and lifetime, and none of them becomes
         * velocity.
         */
        private FireSigil(ClientLevel level, double x, double y, double z, double encodedSize, double encodedSpin,
                double encodedLifetime, SpriteSet sprites) {
            super(level, x, y, z);
            this.sprites = sprites;
            // Signs are dropped where noted and every value is bounded: size 0.75 to 16, spin −0.5
            // to 0.5 radians per tick, lifetime 10 to 240 ticks. For example, an encoded lifetime
            // of -35.4 becomes 35, and 0 becomes 10.
            this.initialSize = Mth.clamp((float) Math.abs(encodedSize), 0.75F, 16.0F);
            this.spinSpeed = Mth.clamp((float) encodedSpin, -0.5F, 0.5F);
            this.lifetime = Mth.clamp((int) Math.round(Math.abs(encodedLifetime)), 10, 240);
            this.hasPhysics = false;
            this.quadSize = initialSize;
            this.rCol = 1.0F;
            this.gCol = 0.11F;
            this.bCol = 0.015F;
            // Starts invisible, and the first tick begins the fade-in.
            this.alpha = 0.0F;
            this.roll = random.nextFloat() * ((float) Math.PI * 2.0F);
            this.oRoll = roll;
            setSpriteFromAge(sprites);
        }

        @Override
        public void tick() {
            // Replaces the base tick, so the sigil never moves and takes no gravity or friction;
            // the previous coordinates are still copied for render interpolation.
            xo = x;
            yo = y;
            zo = z;
            // Compares age before incrementing it, then removes the particle and stops.
            if (age++ >= lifetime) {
                remove();
                return;
            }
            setSpriteFromAge(sprites);
            float life = age / (float) lifetime;
            // Alpha rises over the first 12% of life and falls over the last 24%, capped at 0.78.
            // With lifetime 100, age 6 gives min(0.5, 1) × 0.78 = 0.39, and age 90 gives about
            // 0.42 × 0.78 ≈ 0.33.
            float fadeIn = Mth.clamp(life / 0.12F, 0.0F, 1.0F);
            float fadeOut = Mth.clamp((1.0F - life) / 0.24F, 0.0F, 1.0F);
            alpha = 0.78F * Math.min(fadeIn, fadeOut);
            // Size pulses by ±4% with a period of about 18 ticks.
            quadSize = initialSize * (0.96F + 0.04F * Mth.sin(age * 0.35F));
            oRoll = roll;
            roll += spinSpeed;
        }

        @Override
        public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
            // Ignores camera facing: the X rotation lays the quad flat in the horizontal plane,
            // then the interpolated roll spins it about the vertical.
            Quaternionf rotation = new Quaternionf()
                    .rotationX(-Mth.HALF_PI)
                    .rotateZ(Mth.lerp(partialTicks, oRoll, roll));
            renderRotatedQuad(buffer, camera, rotation, partialTicks);
        }

        @Override
        protected int getLightColor(float partialTick) {
            return 0xF000F0;
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }
    }
}
