package com.example.immortal_cultivation_mod.effect;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * The spells' visual effects, drawn with vanilla particles.
 */
public final class PhotonEffects {
    private PhotonEffects() {
    }

    public static void fireballProjectile(Entity projectile) {
        // Particles are sent from the server to nearby players, so a call on the client draws
        // nothing.
        if (projectile.level() instanceof ServerLevel level) {
            // Six flames, spread 0.1 on each axis, with speed 0.01.
            level.sendParticles(ParticleTypes.FLAME, projectile.getX(), projectile.getY(), projectile.getZ(), 6, 0.1D, 0.1D, 0.1D, 0.01D);
        }
    }

    /**
     * The talisman's burning trail, a puff of flame each time it is asked for.
     */
    public static void fireballTalismanTrail(Entity talisman) {
        if (talisman.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.FLAME, talisman.getX(), talisman.getY(), talisman.getZ(), 4, 0.05D, 0.05D, 0.05D, 0.01D);
        }
    }

    /**
     * Vanilla particles stay with nothing, so there is no trail left to take off.
     */
    public static void removeFireballTalismanTrail(Entity talisman) {
    }

    public static void lingbengStop(ServerPlayer player) {
        // The cloud is centred at half the player's height.
        player.serverLevel().sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + player.getBbHeight() * 0.5D,
                player.getZ(), 6, 0.3D, 0.3D, 0.3D, 0.01D);
    }

    public static void lingbengExplosion(ServerLevel level, double x, double y, double z) {
        // Three explosion particles spread up to 0.5 on each axis.
        level.sendParticles(ParticleTypes.EXPLOSION, x, y, z, 3, 0.5D, 0.5D, 0.5D, 0.0D);
    }
}
