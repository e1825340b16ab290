// Stand-in for NeoForge's ConfigTracker: every registered config by type; loads and unloads them when the host says.
package net.neoforged.fml.config;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private final EnumMap<ModConfig.Type, Set<ModConfig>> configSets = new EnumMap<>(ModConfig.Type.class);

    private ConfigTracker() {
        for (ModConfig.Type type : ModConfig.Type.values()) {
            configSets.put(type, new LinkedHashSet<>());
        }
    }

    public void trackConfig(ModConfig config) {
        // Two configs with the same file name are both kept here; NeoForge's tracker throws on
        // such a file conflict.
        configSets.get(config.getType()).add(config);
    }

    public EnumMap<ModConfig.Type, Set<ModConfig>> configSets() {
        return configSets;
    }

    public void loadConfigs(ModConfig.Type type) {
        configSets.get(type).forEach(ModConfig::load);
    }

    public void unloadConfigs(ModConfig.Type type) {
        configSets.get(type).forEach(ModConfig::unload);
    }
}
