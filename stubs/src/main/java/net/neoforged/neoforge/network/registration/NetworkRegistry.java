// Stand-in for NeoForge's NetworkRegistry: the registered payloads, and the in-process connection between the host's one client and its player on the server.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();
    /** The client's player on the server; null while the client is not connected. */
    private static ServerPlayer connection;

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
        Map<ResourceLocation, Registration<?>> registrations = toClient ? TO_CLIENT : TO_SERVER;
        if (registrations.putIfAbsent(type.id(), new Registration<>(codec, handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
        }
    }

    /** The host's client connects as this player (on join and after respawn), and plays as it in its level. */
    public static void connect(ServerPlayer player) {
        connection = player;
        Minecraft.getInstance().player = player;
        Minecraft.getInstance().level = player.level();
    }

    /** A payload reaches the client only when the player is the client's own. */
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        if (connection != null && connection.getUUID().equals(player.getUUID())) {
            deliver(TO_CLIENT, payload, connection);
        }
    }

    public static void sendToServer(CustomPacketPayload payload) {
        if (connection == null) {
            throw new IllegalStateException("The client is not connected to a server");
        }
        deliver(TO_SERVER, payload, connection);
    }

    /** The payload is written with its codec and read back, as the network would, then handed to the receiving side's handler. */
    private static void deliver(Map<ResourceLocation, Registration<?>> registrations, CustomPacketPayload payload,
            ServerPlayer player) {
        Registration<?> registration = registrations.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        }
        registration.deliver(payload, player);
    }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, ServerPlayer player) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(player.registryAccess());
            codec.encode(buffer, (T) payload);
            T received = codec.decode(buffer);
            // The client's player is the server's own object here.
            handler.handle(received, () -> player);
        }
    }
}
