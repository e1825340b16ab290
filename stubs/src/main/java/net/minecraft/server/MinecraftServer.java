// Stand-in for Minecraft's MinecraftServer: one level, its players and the data packs' recipes, ticked by the host.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.tags.TagLoader;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import top.theillusivec4.curios.api.CuriosApi;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

public class MinecraftServer {
    private final RegistryAccess registryAccess = RegistryAccess.EMPTY;
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(this);
    private RecipeManager recipeManager;
    private int tickCount;

    public MinecraftServer(ResourceManager resources) {
        loadResources(resources);
    }

    /** /reload: the data is read anew into new managers and sent to the players. */
    public void reloadResources(ResourceManager resources) {
        loadResources(resources);
        playerList.reloadResources();
    }

    /** The recipes and every listener that mods add through AddReloadListenerEvent reload, one after another. */
    private void loadResources(ResourceManager resources) {
        RecipeManager recipes = new RecipeManager();
        List<PreparableReloadListener> listeners = new ArrayList<>(List.of(recipes));
        listeners.addAll(NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners());
        for (PreparableReloadListener listener : listeners) {
            listener.reload(CompletableFuture::completedFuture, resources, ProfilerFiller.INACTIVE, ProfilerFiller.INACTIVE,
                    Runnable::run, Runnable::run).join();
        }
        recipeManager = recipes;
        TagLoader.loadInto(resources, "tags/item", (MappedRegistry<Item>) BuiltInRegistries.ITEM);
        TagLoader.loadInto(resources, "tags/block", (MappedRegistry<Block>) BuiltInRegistries.BLOCK);
        // Curios, loaded with the mods, reads its slots from the same data.
        CuriosApi.load(resources);
    }

    public void tickServer() {
        tickCount++;
        overworld.tick();
    }

    public int getTickCount() {
        return tickCount;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** The one level is the overworld; null for any other dimension. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return Level.OVERWORLD.equals(dimension) ? overworld : null;
    }

    public ServerLevel overworld() {
        return overworld;
    }
}
