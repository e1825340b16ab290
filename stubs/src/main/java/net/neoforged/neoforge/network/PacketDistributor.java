// Stand-in for NeoForge's PacketDistributor: sends payloads between the server and the client.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToClient(player, payload);
        for (CustomPacketPayload more : payloads) {
            NetworkRegistry.sendToClient(player, more);
        }
    }

    /** To every player in the entity's level, the entity itself among them when it is one. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // NeoForge sends only to players tracking the entity, plus the entity if a player; this
        // stub makes no tracking check.
        for (Entity tracking : level.getAllEntities()) {
            if (tracking instanceof ServerPlayer player) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToServer(payload);
        for (CustomPacketPayload more : payloads) {
            NetworkRegistry.sendToServer(more);
        }
    }
}
