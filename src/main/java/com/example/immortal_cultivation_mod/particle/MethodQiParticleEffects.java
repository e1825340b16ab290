package com.example.immortal_cultivation_mod.particle;

import com.example.immortal_cultivation_mod.attachment.CultivationMethods;
import com.example.immortal_cultivation_mod.attachment.ModAttachments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * The colours of a cultivator's qi, taken from the elements of the method they follow.
 */
public final class MethodQiParticleEffects {
    private MethodQiParticleEffects() {
    }

    /**
     * One particle per element of the player's method that has a colour; never empty, as a method without one
     * (or no method) shows neutral qi. Fire is flame and ice snowflakes.
     */
    public static List<SimpleParticleType> particlesForPlayer(ServerPlayer player) {
        // No active method gives a null def, which reads as no element and so neutral qi.
        CultivationMethods.MethodDef method = CultivationMethods.get(ModAttachments.getData(player).activeCultivationMethod());
        return particlesForElements(method == null ? "" : method.element());
    }

    /**
     * A player's qi shows its method's colours; anyone else's shows the given element's.
     */
    public static List<SimpleParticleType> particlesForOwner(Entity owner, String element) {
        // A null element is read as none, which falls back to the neutral particle.
        return owner instanceof ServerPlayer player ? particlesForPlayer(player) : particlesForElements(element == null ? "" : element);
    }

    private static List<SimpleParticleType> particlesForElements(String elements) {
        List<SimpleParticleType> particles = new ArrayList<>();
        // Elements are matched exactly, so a space around a comma stops the match. A repeated
        // element adds its particle twice. An empty string splits to one empty entry, which
        // matches nothing.
        for (String element : elements.split(",")) {
            switch (element) {
                case "火" -> particles.add(ParticleTypes.FLAME);
                case "冰" -> particles.add(ParticleTypes.SNOWFLAKE);
                default -> {
                }
            }
        }
        if (particles.isEmpty()) {
            particles.add(ModParticles.METHOD_QI_NEUTRAL.get());
        }
        return particles;
    }
}
