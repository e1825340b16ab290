// Stand-in for NeoForge's SubscribeEvent: marks a method that an event bus calls with the event of its parameter type, at its priority.
package net.neoforged.bus.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubscribeEvent {
    /**
     * No receiveCanceled element, unlike NeoForge.
     */
    EventPriority priority() default EventPriority.NORMAL;
}
