// Stand-in for NeoForge's ModConfigSpec: config values by dotted path, read from the loaded file with their defaults filled in.
package net.neoforged.neoforge.common;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private Map<String, Object> config;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** A value that is missing from the file or of the wrong type is corrected to its default. */
    @Override
    public void acceptConfig(Map<String, Object> config) {
        if (config != null) {
            for (ConfigValue<?> value : values) {
                Object stored = config.get(value.path);
                if (stored == null || stored.getClass() != value.defaultValue.getClass()) {
                    config.put(value.path, value.defaultValue);
                }
            }
        }
        this.config = config;
    }

    public static class Builder {
        private final Deque<String> path = new ArrayDeque<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String name) {
            path.addLast(name);
            return this;
        }

        public Builder pop() {
            path.removeLast();
            return this;
        }

        /** The comment is written above the value in a config file; there is no file here. */
        public Builder comment(String comment) {
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            BooleanValue value = new BooleanValue(String.join(".", fullPath(name)), defaultValue);
            values.add(value);
            return value;
        }

        private List<String> fullPath(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return full;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(values);
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private ModConfigSpec spec;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T get() {
            if (spec == null || spec.config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            return (T) spec.config.get(path);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }
}
