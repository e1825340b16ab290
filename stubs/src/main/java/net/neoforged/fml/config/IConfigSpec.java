// Stand-in for NeoForge's IConfigSpec: a config's layout, handed the file's values when they load.
package net.neoforged.fml.config;

import java.util.Map;

public interface IConfigSpec {
    /** Takes the loaded file (dotted paths to values), correcting it to the spec first; null unloads it. */
    void acceptConfig(Map<String, Object> config);
}
