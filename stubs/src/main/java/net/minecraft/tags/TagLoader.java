// Stand-in for Minecraft's TagLoader: reads a registry's tags from data/<namespace>/tags/<kind>/**.json ("values": ids, or
// "#tag" for another tag's values).
package net.minecraft.tags;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public final class TagLoader {
    private TagLoader() {
    }

    public static <T> void loadInto(ResourceManager manager, String directory, MappedRegistry<T> registry) {
        Map<ResourceLocation, List<String>> entries = new HashMap<>();
        // Only the top pack's file for each tag is read, and "replace" is ignored; Minecraft
        // merges a tag's files from all packs unless one replaces.
        manager.listResources(directory, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath();
            ResourceLocation tag = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(directory.length() + 1, path.length() - ".json".length()));
            try (Reader reader = resource.openAsReader()) {
                List<String> values = entries.computeIfAbsent(tag, ignored -> new java.util.ArrayList<>());
                for (JsonElement value : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values")) {
                    values.add(value.getAsString());
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        });
        Map<ResourceLocation, Set<T>> tags = new HashMap<>();
        entries.keySet().forEach(tag -> tags.put(tag, resolve(tag, entries, registry, new HashSet<>())));
        registry.bindTags(tags);
    }

    private static <T> Set<T> resolve(ResourceLocation tag, Map<ResourceLocation, List<String>> entries, MappedRegistry<T> registry,
            Set<ResourceLocation> visiting) {
        Set<T> values = new HashSet<>();
        if (!visiting.add(tag)) {
            return values;
        }
        for (String entry : entries.getOrDefault(tag, List.of())) {
            if (entry.startsWith("#")) {
                values.addAll(resolve(ResourceLocation.parse(entry.substring(1)), entries, registry, visiting));
            } else if (registry.get(ResourceLocation.parse(entry)) != null) {
                values.add(registry.get(ResourceLocation.parse(entry)));
            }
        }
        return values;
    }
}
