/*
 * Defines two client-to-server requests for the restriction table and registers a handler for each
 * during mod setup. The carving request carries a list of integers, while the evolve request
 * carries no data. Each handler waits for the server's main thread, then acts only if the sender
 * is a server player whose open menu is a restriction table menu. It either passes the layer
 * counts to startPuzzle as an int array or calls evolve.
 */
package com.example.immortal_cultivation_mod.network;

import com.example.immortal_cultivation_mod.screen.RestrictionTableMenu;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The restriction table screen's requests, handled by the player's open restriction table menu.
 */
public final class RestrictionPayloads {
    private RestrictionPayloads() {}

    /**
     * The layers to carve, one count per restriction type in its order.
     */
    public record ServerboundStartCarving(List<Integer> layers) implements CustomPacketPayload {
        public static final Type<ServerboundStartCarving> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "restriction_start_carving"));

        /**
         * Encodes the list as a count followed by VarInts, with at most 16 entries, so a longer
         * list fails to encode or decode.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundStartCarving> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(16)), ServerboundStartCarving::layers,
                        ServerboundStartCarving::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record ServerboundEvolve() implements CustomPacketPayload {
        public static final Type<ServerboundEvolve> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "restriction_evolve"));

        /**
         * A unit codec writes no bytes, and decoding always returns this one shared instance.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundEvolve> STREAM_CODEC = StreamCodec.unit(new ServerboundEvolve());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    @EventBusSubscriber(modid = "immortal_cultivation_mod", bus = EventBusSubscriber.Bus.MOD)
    public static final class Handler {
        private Handler() {}

        @SubscribeEvent
        public static void register(RegisterPayloadHandlersEvent event) {
            // Both payloads are registered under the network version "1".
            PayloadRegistrar registrar = event.registrar("1");
            // The playToServer registration accepts this payload only from client to server during
            // the play phase.
            registrar.playToServer(ServerboundStartCarving.TYPE, ServerboundStartCarving.STREAM_CODEC, Handler::handleStartCarving);
            registrar.playToServer(ServerboundEvolve.TYPE, ServerboundEvolve.STREAM_CODEC, Handler::handleEvolve);
        }

        private static void handleStartCarving(final ServerboundStartCarving payload, final IPayloadContext context) {
            // The handler runs the work on the main server thread, so the player and the menu are
            // not touched from the network thread.
            context.enqueueWork(() -> {
                // If the player has closed the table or opened another menu, the request is
                // dropped with no reply.
                if (context.player() instanceof ServerPlayer player && player.containerMenu instanceof RestrictionTableMenu menu) {
                    // The list is unboxed in order, so a payload of [2, 0, 1] becomes new int[]{2,
                    // 0, 1}.
                    menu.startPuzzle(player, payload.layers().stream().mapToInt(Integer::intValue).toArray());
                }
            });
        }

        private static void handleEvolve(final ServerboundEvolve payload, final IPayloadContext context) {
            context.enqueueWork(() -> {
                // This uses the same sender and menu check as the carving handler, so evolve only
                // reaches a restriction table the player has open.
                if (context.player() instanceof ServerPlayer player && player.containerMenu instanceof RestrictionTableMenu menu) {
                    menu.evolve(player);
                }
            });
        }
    }
}
