// Stand-in for Minecraft's ClientPacketListener: the client's connection, which knows the players of its level.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public class ClientPacketListener {
    /** The tab-list entry of an online player, or null. */
    public PlayerInfo getPlayerInfo(UUID id) {
        Player player = Minecraft.getInstance().level == null ? null : Minecraft.getInstance().level.getPlayerByUUID(id);
        return player == null ? null : new PlayerInfo(player.getGameProfile());
    }
}
