// Stand-in for Minecraft's Registry: values under their ids, iterated in registration order.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The id of a registered value, or null for a value that is not registered. */
    ResourceLocation getKey(T value);

    /** The value under an id, or null. */
    T get(ResourceLocation id);

    Set<ResourceLocation> keySet();

    boolean isInTag(TagKey<T> tag, T value);

    /**
     * A bare holder here, not the game's bound registry reference.
     */
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }

    static <T> Holder<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        T registered = register(registry, id, value);
        return () -> registered;
    }
}
