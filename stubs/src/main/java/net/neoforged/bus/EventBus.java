// Stand-in for NeoForge's EventBus: the IEventBus that the host and NeoForge.EVENT_BUS use.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Listener<?>> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            // A method whose static-ness does not match the target is skipped silently; NeoForge's
            // bus throws IllegalArgumentException for such a method instead.
            if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != statics) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take one Event");
            }
            method.setAccessible(true);
            Object instance = statics ? null : target;
            addListener(method.getAnnotation(SubscribeEvent.class).priority(), parameters[0].asSubclass(Event.class),
                    event -> invoke(method, instance, event));
        }
    }

    private static void invoke(Method method, Object instance, Event event) {
        try {
            method.invoke(instance, event);
        } catch (InvocationTargetException exception) {
            if (exception.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (exception.getCause() instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(exception.getCause());
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        addListener(EventPriority.NORMAL, eventType, listener);
    }

    /** Listeners run by priority, then in the order they were added. */
    public <T extends Event> void addListener(EventPriority priority, Class<T> eventType, Consumer<T> listener) {
        int index = 0;
        while (index < listeners.size() && listeners.get(index).priority().compareTo(priority) <= 0) {
            index++;
        }
        listeners.add(index, new Listener<>(priority, eventType, listener));
    }

    /** A cancelled event reaches no further listener. */
    @Override
    public <T extends Event> T post(T event) {
        for (Listener<?> listener : listeners) {
            // Once an event is cancelled, no later listener runs; NeoForge still calls the
            // listeners that ask to receive cancelled events.
            if (event instanceof ICancellableEvent cancellable && cancellable.isCanceled()) {
                break;
            }
            listener.accept(event);
        }
        return event;
    }

    private record Listener<T extends Event>(EventPriority priority, Class<T> eventType, Consumer<T> consumer) {
        void accept(Event event) {
            if (eventType.isInstance(event)) {
                consumer.accept(eventType.cast(event));
            }
        }
    }
}
