// Stand-in for Minecraft's MinecraftServer: one level, its players and the data packs' recipes, ticked by the host.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;

public class MinecraftServer {
    private final RegistryAccess registryAccess = RegistryAccess.EMPTY;
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel();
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

    private void loadResources(ResourceManager resources) {
        RecipeManager recipes = new RecipeManager();
        recipes.onResourceManagerReload(resources);
        recipeManager = recipes;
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

    public ServerLevel overworld() {
        return overworld;
    }
}
