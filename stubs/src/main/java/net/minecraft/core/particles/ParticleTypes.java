// Stand-in for Minecraft's ParticleTypes: the vanilla particle kinds the mod sends.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final SimpleParticleType FLAME = register("flame");
    public static final SimpleParticleType LAVA = register("lava");
    public static final SimpleParticleType SNOWFLAKE = register("snowflake");
    public static final SimpleParticleType ENCHANT = register("enchant");
    public static final SimpleParticleType SWEEP_ATTACK = register("sweep_attack");
    public static final SimpleParticleType CLOUD = register("cloud");
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark");
    /**
     * Every kind here is made with overrideLimiter false; Minecraft makes explosion and
     * explosion_emitter with true.
     */
    public static final SimpleParticleType EXPLOSION = register("explosion");
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke");
    public static final SimpleParticleType SMOKE = register("smoke");
    public static final SimpleParticleType CRIT = register("crit");
    public static final SimpleParticleType EXPLOSION_EMITTER = register("explosion_emitter");
    public static final SimpleParticleType END_ROD = register("end_rod");
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager");
    public static final SimpleParticleType PORTAL = register("portal");
    public static final SimpleParticleType REVERSE_PORTAL = register("reverse_portal");

    public static final ParticleType<DustParticleOptions> DUST = Registry.register(BuiltInRegistries.PARTICLE_TYPE,
            ResourceLocation.withDefaultNamespace("dust"), new ParticleType<DustParticleOptions>(false) {
            });

    private ParticleTypes() {
    }

    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name),
                new SimpleParticleType(false));
    }
}
