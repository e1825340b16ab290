// Stand-in for NeoForge's OnDatapackSyncEvent: the server's data goes to one joining player, or to all after /reload.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.bus.api.Event;

public class OnDatapackSyncEvent extends Event {
    private final ServerPlayer player;

    /**
     * Player list dropped; NeoForge exposes it.
     */
    public OnDatapackSyncEvent(PlayerList playerList, ServerPlayer player) {
        this.player = player;
    }

    /** The joining player, or null when every player is synced after a reload. */
    public ServerPlayer getPlayer() {
        return player;
    }
}
