// Stand-in for Minecraft's PlayerList: the players on the server: join (with NeoForge's datapack sync and login event), respawn and reload.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> operators = new HashSet<>();

    /** The player joins: its client connects, it enters its level, the server's data is sent to it and it is logged in. */
    public void placeNewPlayer(ServerPlayer player) {
        NetworkRegistry.connect(player);
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** A new player object takes the old one's place: after death only what outlives death is copied, else all of it. */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData) {
        MinecraftServer server = player.server;
        // The new player always stays in the old one's level; Minecraft places it at its respawn
        // point, which may be in another level.
        ServerPlayer respawned = new ServerPlayer(server, player.serverLevel(), player.getGameProfile());
        player.copyAttachmentsTo(respawned, player.registryAccess(), !keepAllPlayerData);
        player.discard();
        players.remove(player);
        players.add(respawned);
        NetworkRegistry.connect(respawned);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, player, !keepAllPlayerData));
        respawned.serverLevel().addFreshEntity(respawned);
        return respawned;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return players.stream().filter(player -> player.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    /** Makes the player an operator, with every permission level. */
    public void op(GameProfile profile) {
        operators.add(profile.getId());
    }

    public boolean isOp(GameProfile profile) {
        return operators.contains(profile.getId());
    }

    /** The player leaves the server. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.discard();
        players.remove(player);
    }

    /** After /reload: the new data is sent to every player. */
    public void reloadResources() {
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, null));
    }

    public List<ServerPlayer> getPlayers() {
        // Returns a copy, where Minecraft returns its live list.
        return List.copyOf(players);
    }
}
