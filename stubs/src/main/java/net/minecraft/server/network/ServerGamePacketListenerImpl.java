// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; the client reads the server's objects, so what is sent is only kept.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    private final List<Packet> sent = new ArrayList<>();

    public void send(Packet packet) {
        sent.add(packet);
    }

    /** Stand-in only: what was sent, oldest first. */
    public List<Packet> sent() {
        return List.copyOf(sent);
    }
}
