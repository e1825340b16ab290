// Stand-in for Minecraft's Bootstrap: fills the built-in registries before anything reads them.
package net.minecraft.server;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (!done) {
            done = true;
            // Reading a field runs the class's static registrations.
            Items.AIR.asItem();
            ParticleTypes.FLAME.getType();
            NeoForgeRegistries.ATTACHMENT_TYPES.key();
            MobEffects.HEAL.value();
            Attributes.MAX_HEALTH.value();
        }
    }
}
