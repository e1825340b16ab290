// Stand-in for Minecraft's PreparableReloadListener: something that reloads from the data packs, preparing off-thread and applying on the game thread.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller preparationsProfiler,
            ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor);

    /** Where every listener's preparation waits for the others before any applies. */
    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T prepared);
    }
}
