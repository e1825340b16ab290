// Stand-in for Minecraft's ServerPlayer: a player on the server; what it is shown is kept for its client to read.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final List<Component> shownMessages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        shownMessages.add(message);
    }

    /** Stand-in only: the chat and action-bar messages sent to this player's client, oldest first. */
    public List<Component> shownMessages() {
        return List.copyOf(shownMessages);
    }
}
