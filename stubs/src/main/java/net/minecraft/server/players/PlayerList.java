// Stand-in for Minecraft's PlayerList: the players on the server, with NeoForge's datapack sync on join and reload.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** The player joins: it enters its level and the server's data is sent to it. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, player));
    }

    /** After /reload: the new data is sent to every player. */
    public void reloadResources() {
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, null));
    }

    public List<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }
}
