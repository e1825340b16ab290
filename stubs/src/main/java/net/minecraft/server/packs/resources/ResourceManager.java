// Stand-in for Minecraft's ResourceManager: finds the data files of the loaded packs.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** Files under data/<namespace>/<path>/, by their id "namespace:path/...", a later pack's file replacing an earlier one's. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
