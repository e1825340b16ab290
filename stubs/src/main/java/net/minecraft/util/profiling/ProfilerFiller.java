// Stand-in for Minecraft's ProfilerFiller: the profiler that reload listeners are handed; nothing is measured here.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller INACTIVE = new ProfilerFiller() {
    };
}
