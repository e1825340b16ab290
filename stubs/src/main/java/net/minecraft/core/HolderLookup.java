// Stand-in for Minecraft's HolderLookup: Provider is the registry access that item and recipe calls are handed.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
