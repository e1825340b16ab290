// Stand-in for NeoForge's RegisterParticleProvidersEvent: the client's mod bus event that ties particle types to the
// providers that make their particles.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import standin.Assets;

public class RegisterParticleProvidersEvent extends Event {
    private final ParticleEngine engine;

    public RegisterParticleProvidersEvent(ParticleEngine engine) {
        this.engine = engine;
    }

    /**
     * The provider gets the type's sprite set: the images that the type's description (particles/<name>.json) lists,
     * picked by age. Without a description the set stays empty, and taking an image from it fails.
     */
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        List<TextureAtlasSprite> images = new ArrayList<>();
        Assets.readJson(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "particles/" + id.getPath() + ".json")).ifPresent(description ->
                description.getAsJsonArray("textures").forEach(texture -> images.add(new TextureAtlasSprite(ResourceLocation.parse(texture.getAsString())))));
        SpriteSet sprites = (age, lifetime) -> images.get(age * (images.size() - 1) / lifetime);
        engine.register(type, registration.create(sprites));
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
