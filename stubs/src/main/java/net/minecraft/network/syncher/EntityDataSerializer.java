// Stand-in for Minecraft's EntityDataSerializer: the kind of a synced value.
package net.minecraft.network.syncher;

public record EntityDataSerializer<T>(String name) {
}
