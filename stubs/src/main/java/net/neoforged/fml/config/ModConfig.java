// Stand-in for NeoForge's ModConfig: one config file of a mod; its values are held here in place of the file on disk.
package net.neoforged.fml.config;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.neoforged.fml.ModContainer;

public class ModConfig {
    private final Type type;
    private final IConfigSpec spec;
    private final String fileName;
    /** The file's content, by dotted path; a new file starts empty and the spec fills in its defaults. */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    void load() {
        spec.acceptConfig(values);
    }

    void unload() {
        spec.acceptConfig(null);
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
