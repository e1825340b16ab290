// Stand-in for NeoForge's IEventBus: listeners by event type, called in the order they were added.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Adds the @SubscribeEvent methods of a class (its static ones) or of an object (its instance ones). */
    void register(Object target);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    <T extends Event> T post(T event);
}
