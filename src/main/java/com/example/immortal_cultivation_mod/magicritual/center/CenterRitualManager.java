/*
 * Loads ritual definitions from the JSON files under the center_rituals resource directory on
 * every resource reload and publishes them as one immutable, sorted list. reload parses on the
 * background executor, waits at the preparation barrier, then swaps the list on the game executor,
 * so callers of definitions() see either the whole old list or the whole new one. Each file passes
 * through parseDefinition, which uses definitionId and requiredId. A file that throws for any
 * reason is logged and left out without stopping the others.
 */
package com.example.immortal_cultivation_mod.magicritual.center;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

public final class CenterRitualManager implements PreparableReloadListener {
    /**
     * The only instance, because the constructor is private; it is what gets registered as the
     * reload listener, and callers read the current rituals through it.
     */
    public static final CenterRitualManager INSTANCE = new CenterRitualManager();
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String DIRECTORY = "center_rituals";
    /**
     * Volatile because the list is assigned on the game executor and read from other threads. It
     * starts empty, so no ritual can match before the first reload finishes.
     */
    private volatile List<CenterRitualDefinition> definitions = List.of();

    private CenterRitualManager() {
    }

    public List<CenterRitualDefinition> definitions() {
        return definitions;
    }

    @Override
    public CompletableFuture<Void> reload(
            PreparationBarrier barrier,
            ResourceManager manager,
            ProfilerFiller preparationProfiler,
            ProfilerFiller reloadProfiler,
            Executor backgroundExecutor,
            Executor gameExecutor
    ) {
        // The order matters: files are parsed off the main thread, barrier::wait holds back the
        // apply stage until every listener has finished preparing, and only then is the field
        // replaced on the game thread.
        return CompletableFuture.supplyAsync(() -> loadDefinitions(manager), backgroundExecutor)
                .thenCompose(barrier::wait)
                .thenAcceptAsync(loaded -> definitions = loaded, gameExecutor);
    }

    private static List<CenterRitualDefinition> loadDefinitions(ResourceManager manager) {
        List<CenterRitualDefinition> loaded = new ArrayList<>();
        // The filter keeps only .json paths. Keys are full paths inside the namespace, such as
        // "center_rituals/fire.json", which is the form definitionId expects.
        Map<ResourceLocation, Resource> resources = manager.listResources(
                DIRECTORY,
                id -> id.getPath().endsWith(".json")
        );
        for (Map.Entry<ResourceLocation, Resource> entry : resources.entrySet()) {
            try (InputStreamReader reader = new InputStreamReader(
                    entry.getValue().open(),
                    StandardCharsets.UTF_8
            )) {
                CenterRitualDefinition definition = parseDefinition(
                        entry.getKey(),
                        JsonParser.parseReader(reader).getAsJsonObject()
                );
                loaded.add(definition);
            } catch (Exception exception) {
                LOGGER.error("Disabling invalid Magic Center ritual {}: {}", entry.getKey(), exception.getMessage());
            }
        }
        // Sorted by descending priority, then by descending pattern size, then by id string so the
        // order stays stable. For example, priority 5 comes before 0, and at equal priority a
        // 9-block pattern comes before a 5-block one.
        loaded.sort(Comparator.<CenterRitualDefinition>comparingInt(definition -> definition.priority()).reversed()
                .thenComparing(Comparator.<CenterRitualDefinition>comparingInt(definition -> definition.pattern().size()).reversed())
                .thenComparing(definition -> definition.id().toString()));
        LOGGER.info("Loaded {} Magic Center ritual definitions", loaded.size());
        // List.copyOf returns an unmodifiable list, so readers cannot change the published
        // definitions.
        return List.copyOf(loaded);
    }

    private static CenterRitualDefinition parseDefinition(ResourceLocation resourceId, JsonObject root) {
        ResourceLocation ritualId = definitionId(resourceId);
        ResourceLocation output = requiredId(root, "output");
        // The output must be a registered center type and must not be BLANK.
        if (!MagicCenterTypeRegistry.contains(output) || MagicCenterTypeRegistry.BLANK.equals(output)) {
            throw new IllegalArgumentException("Unknown or invalid output center type " + output);
        }

        // Defaults for absent keys: priority 0, rotations allowed, mirroring not allowed.
        int priority = root.has("priority") ? root.get("priority").getAsInt() : 0;
        boolean rotations = !root.has("allow_rotations") || root.get("allow_rotations").getAsBoolean();
        boolean mirror = root.has("allow_mirror") && root.get("allow_mirror").getAsBoolean();
        // A missing "pattern" gives null here and is rejected together with an empty array.
        JsonArray patternJson = root.getAsJsonArray("pattern");
        if (patternJson == null || patternJson.isEmpty()) {
            throw new IllegalArgumentException("Pattern must contain at least one block");
        }

        List<CenterRitualDefinition.Requirement> pattern = new ArrayList<>();
        for (JsonElement element : patternJson) {
            JsonObject requirement = element.getAsJsonObject();
            // The x, y and z keys are required. If one is missing, get returns null and the call
            // on it throws, which the caller catches.
            BlockPos offset = new BlockPos(
                    requirement.get("x").getAsInt(),
                    requirement.get("y").getAsInt(),
                    requirement.get("z").getAsInt()
            );
            ResourceLocation block = requiredId(requirement, "block");
            // A LinkedHashMap keeps the JSON order. Values are read as strings because the matcher
            // compares them with property value names.
            Map<String, String> properties = new LinkedHashMap<>();
            if (requirement.has("properties")) {
                for (Map.Entry<String, JsonElement> property : requirement.getAsJsonObject("properties").entrySet()) {
                    properties.put(property.getKey(), property.getValue().getAsString());
                }
            }
            pattern.add(new CenterRitualDefinition.Requirement(offset, block, properties));
        }
        // Two entries at the same offset, for example two at (1,0,0), reject the whole definition.
        long uniqueOffsets = pattern.stream()
                .map(CenterRitualDefinition.Requirement::offset)
                .distinct()
                .count();
        if (uniqueOffsets != pattern.size()) {
            throw new IllegalArgumentException("Pattern contains duplicate offsets");
        }
        return new CenterRitualDefinition(ritualId, output, priority, rotations, mirror, pattern);
    }

    private static ResourceLocation definitionId(ResourceLocation resourceId) {
        String path = resourceId.getPath();
        // Removes the "center_rituals/" prefix (the directory length plus one for the slash) and
        // the ".json" suffix. For example, "center_rituals/fire/ring.json" becomes "fire/ring" in
        // the same namespace.
        path = path.substring(DIRECTORY.length() + 1, path.length() - ".json".length());
        return ResourceLocation.fromNamespaceAndPath(resourceId.getNamespace(), path);
    }

    private static ResourceLocation requiredId(JsonObject root, String key) {
        if (!root.has(key)) {
            throw new IllegalArgumentException("Missing " + key);
        }
        // tryParse returns null for a malformed id; a value that is not a JSON primitive makes
        // getAsString throw instead.
        ResourceLocation id = ResourceLocation.tryParse(root.get(key).getAsString());
        if (id == null) {
            throw new IllegalArgumentException("Invalid resource location for " + key);
        }
        return id;
    }
}
