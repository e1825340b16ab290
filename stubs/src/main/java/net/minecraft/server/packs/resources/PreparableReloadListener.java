// Stand-in for Minecraft's PreparableReloadListener: something that reloads from the data packs; here in one step on the caller's thread.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void onResourceManagerReload(ResourceManager manager);
}
