/*
 * Defines the mod's network payloads and wires them to their handlers. Each record pairs a type id
 * with a stream codec. The nested handler class subscribes on the mod bus and registers all of
 * these payloads, plus the two center payloads, under one protocol version. Clientbound handlers
 * forward to ClientPayloadHandlers only on a physical client. Serverbound handlers queue their
 * work onto the server thread and act only when the sender is a ServerPlayer. The handler class
 * also keeps the set of players casting a queued spell combo.
 */
package com.example.immortal_cultivation_mod.network;

import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.client.ClientPayloadHandlers;
import com.example.immortal_cultivation_mod.client.NpcClientData;
import com.example.immortal_cultivation_mod.entity.NpcProfile;
import com.example.immortal_cultivation_mod.item.ClothSheathItem;
import com.example.immortal_cultivation_mod.magicritual.item.custom.ZhenpanItem;
import com.example.immortal_cultivation_mod.magicritual.network.payload.ClientboundCenterAccessPayload;
import com.example.immortal_cultivation_mod.magicritual.network.payload.ServerboundPlaceCenterPayload;
import com.example.immortal_cultivation_mod.spell.JindanCreativeFlight;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.PathfinderMob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModPayloads {
    private ModPayloads() {}

    /**
     * Tells one player's client whether Jindan flight control is active; nothing is sent to other
     * players.
     */
    public static void syncJindanFlightControlState(ServerPlayer player, boolean active) {
        PacketDistributor.sendToPlayer(player, new ClientboundJindanFlightControlPayload(active));
    }

    /**
     * Wraps the player's CultivationData so it can be sent whole. Its codec is written by hand
     * because the record holds ten fields of mixed types.
     */
    public record ClientboundCultivationDataPayload(ModAttachments.CultivationData data) implements CustomPacketPayload {
        public static final Type<ClientboundCultivationDataPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "cultivation_data"));

        /**
         * Write and read keep the record's field order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundCultivationDataPayload> STREAM_CODEC =
                StreamCodec.of((buf, value) -> {
                    // Fields are written in the order of the CultivationData constructor. The
                    // reader relies on Java evaluating constructor arguments left to right to read
                    // them back in that same order. A field added to CultivationData must go into
                    // both lambdas at the same position.
                    ModAttachments.CultivationData data = value.data();
                    buf.writeUtf(data.cultivationLevel());
                    buf.writeVarInt(data.qi());
                    buf.writeLong(data.cultivationProgress());
                    buf.writeBoolean(data.meditating());
                    buf.writeVarInt(data.skillPoints());
                    buf.writeVarInt(data.maxQiBonus());
                    buf.writeFloat(data.physicalAttack());
                    buf.writeUtf(data.activeCultivationMethod());
                    buf.writeVarInt(data.thoughts());
                    // The proficiency map goes as a count followed by technique and level pairs.
                    // Its iteration order does not matter because the reader rebuilds a map.
                    buf.writeVarInt(data.proficiency().size());
                    // writeUtf returns the buffer, which lets each level be chained straight after
                    // its technique name.
                    data.proficiency().forEach((technique, level) -> buf.writeUtf(technique).writeVarInt(level));
                }, buf -> new ClientboundCultivationDataPayload(new ModAttachments.CultivationData(buf.readUtf(),
                        buf.readVarInt(), buf.readLong(), buf.readBoolean(), buf.readVarInt(), buf.readVarInt(),
                        buf.readFloat(), buf.readUtf(), buf.readVarInt(), readProficiency(buf))));

        /**
         * Reads the count, then that many pairs. A count of zero gives an empty map, and a
         * repeated technique keeps its last level because put overwrites.
         */
        private static Map<String, Integer> readProficiency(RegistryFriendlyByteBuf buf) {
            Map<String, Integer> proficiency = new HashMap<>();
            int size = buf.readVarInt();
            for (int entry = 0; entry < size; entry++) {
                proficiency.put(buf.readUtf(), buf.readVarInt());
            }
            // Returns an unmodifiable copy, so the decoded data cannot be altered in place.
            return Map.copyOf(proficiency);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Switches the client's Jindan flight control on or off; sent by syncJindanFlightControlState.
     */
    public record ClientboundJindanFlightControlPayload(boolean active) implements CustomPacketPayload {
        public static final Type<ClientboundJindanFlightControlPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "jindan_flight_control"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundJindanFlightControlPayload> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.BOOL, ClientboundJindanFlightControlPayload::active,
                        ClientboundJindanFlightControlPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The server's values of the settings the client's settings screen shows.
     */
    public record ClientboundPlayerSettingsPayload(boolean jindanCreativeFlight, boolean formationPlateQiFirst,
                                                   boolean combatStateEnabled, boolean outwardQiRelease,
                                                   boolean outwardQiBlockBreaking) implements CustomPacketPayload {
        public static final Type<ClientboundPlayerSettingsPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "player_settings"));

        /**
         * Five booleans in record order, which the reader takes back in the same sequence;
         * swapping two lines on one side swaps those settings. Adding a setting means extending
         * the record, both lambdas and the reader's argument list together.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundPlayerSettingsPayload> STREAM_CODEC =
                StreamCodec.of((buf, value) -> {
                    buf.writeBoolean(value.jindanCreativeFlight());
                    buf.writeBoolean(value.formationPlateQiFirst());
                    buf.writeBoolean(value.combatStateEnabled());
                    buf.writeBoolean(value.outwardQiRelease());
                    buf.writeBoolean(value.outwardQiBlockBreaking());
                }, buf -> new ClientboundPlayerSettingsPayload(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                        buf.readBoolean(), buf.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Tells the client that its spell preparation was broken off.
     */
    public record ClientboundInterruptSpellPreparationPayload() implements CustomPacketPayload {
        public static final Type<ClientboundInterruptSpellPreparationPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "interrupt_spell_preparation"));

        /**
         * A unit codec writes no bytes and decodes every packet to this one shared instance, which
         * works because the record has no fields.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundInterruptSpellPreparationPayload> STREAM_CODEC =
                StreamCodec.unit(new ClientboundInterruptSpellPreparationPayload());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Sets, for the sending player, whether the Formation Plate spends qi first; the handler
     * applies it through ZhenpanItem.setQiFirst.
     */
    public record ServerboundSetFormationPlateQiFirstPayload(boolean qiFirst) implements CustomPacketPayload {
        public static final Type<ServerboundSetFormationPlateQiFirstPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "set_formation_plate_qi_first"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundSetFormationPlateQiFirstPayload> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.BOOL, ServerboundSetFormationPlateQiFirstPayload::qiFirst,
                        ServerboundSetFormationPlateQiFirstPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Turns the sender's Jindan creative flight on or off.
     */
    public record ServerboundSetJindanFlightPayload(boolean enabled) implements CustomPacketPayload {
        public static final Type<ServerboundSetJindanFlightPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "set_jindan_flight"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundSetJindanFlightPayload> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.BOOL, ServerboundSetJindanFlightPayload::enabled,
                        ServerboundSetJindanFlightPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Asks to change the sender's flight speed by a number of steps. The VarInt carries negative
     * steps too, in five bytes each.
     */
    public record ServerboundJindanFlightSpeedPayload(int steps) implements CustomPacketPayload {
        public static final Type<ServerboundJindanFlightSpeedPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "jindan_flight_speed"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundJindanFlightSpeedPayload> STREAM_CODEC =
                StreamCodec.of((buf, value) -> buf.writeVarInt(value.steps()),
                        buf -> new ServerboundJindanFlightSpeedPayload(buf.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Opens or refreshes a player's NPC menu with the NPC's data.
     */
    public record ClientboundNpcMenuPayload(NpcClientData data) implements CustomPacketPayload {
        /**
         * Also sent in reply to each handled NPC action, carrying the status key for that action.
         */
        public static final Type<ClientboundNpcMenuPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "npc_menu"));

        /**
         * Delegates both directions to NpcClientData's own codec, so the wire format is whatever
         * that codec defines.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundNpcMenuPayload> STREAM_CODEC =
                StreamCodec.of((buf, value) -> NpcClientData.STREAM_CODEC.encode(buf, value.data()),
                        buf -> new ClientboundNpcMenuPayload(NpcClientData.STREAM_CODEC.decode(buf)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * A button of the NPC menu: TOGGLE_FOLLOW, STAY, or CLOSE when the menu shuts.
     */
    public record ServerboundNpcActionPayload(int entityId, String action) implements CustomPacketPayload {
        public static final Type<ServerboundNpcActionPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "npc_action"));

        /**
         * Entity id first, then the action name as a string. The server treats any name it does
         * not match as closing the menu.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundNpcActionPayload> STREAM_CODEC =
                StreamCodec.of((buf, value) -> {
                    buf.writeVarInt(value.entityId());
                    buf.writeUtf(value.action());
                }, buf -> new ServerboundNpcActionPayload(buf.readVarInt(), buf.readUtf()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Swaps the held weapon with the one in the worn cloth sheath.
     */
    public record ServerboundSwapSheathWeaponPayload() implements CustomPacketPayload {
        public static final Type<ServerboundSwapSheathWeaponPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "swap_sheath_weapon"));

        /**
         * Has no content; receiving it is the whole request.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundSwapSheathWeaponPayload> STREAM_CODEC =
                StreamCodec.unit(new ServerboundSwapSheathWeaponPayload());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Subscribes on the mod event bus, where RegisterPayloadHandlersEvent is posted during
     * loading.
     */
    @EventBusSubscriber(modid = "immortal_cultivation_mod", bus = EventBusSubscriber.Bus.MOD)
    public static final class ModPayloadsHandler {
        /**
         * The players whose queued combo of spells is being cast.
         */
        private static final Set<UUID> QUEUED_COMBO_CASTERS = ConcurrentHashMap.newKeySet();

        private ModPayloadsHandler() {}

        /**
         * Keyed by UUID rather than by the player object.
         */
        public static boolean isQueuedComboCasting(ServerPlayer player) {
            return QUEUED_COMBO_CASTERS.contains(player.getUUID());
        }

        /**
         * Removing a player who is not casting does nothing.
         */
        public static void cancelQueuedCombo(ServerPlayer player) {
            QUEUED_COMBO_CASTERS.remove(player.getUUID());
        }

        @SubscribeEvent
        public static void register(RegisterPayloadHandlersEvent event) {
            // Every payload below is registered under version "1". playToClient entries travel
            // from server to client and playToServer entries from client to server, each pairing a
            // type with its codec and handler.
            PayloadRegistrar registrar = event.registrar("1");
            registrar.playToClient(ClientboundCultivationDataPayload.TYPE,
                    ClientboundCultivationDataPayload.STREAM_CODEC, ModPayloadsHandler::handleCultivationDataClient);
            registrar.playToClient(ClientboundJindanFlightControlPayload.TYPE,
                    ClientboundJindanFlightControlPayload.STREAM_CODEC, ModPayloadsHandler::handleJindanFlightControlClient);
            registrar.playToClient(ClientboundCenterAccessPayload.TYPE,
                    ClientboundCenterAccessPayload.STREAM_CODEC, ModPayloadsHandler::handleCenterAccessClient);
            // The center placement payload supplies its own handler, which queues its work itself.
            registrar.playToServer(ServerboundPlaceCenterPayload.TYPE,
                    ServerboundPlaceCenterPayload.STREAM_CODEC, ServerboundPlaceCenterPayload::handle);
            registrar.playToClient(ClientboundInterruptSpellPreparationPayload.TYPE,
                    ClientboundInterruptSpellPreparationPayload.STREAM_CODEC, ModPayloadsHandler::handleInterruptSpellPreparationClient);
            registrar.playToClient(ClientboundPlayerSettingsPayload.TYPE,
                    ClientboundPlayerSettingsPayload.STREAM_CODEC, ModPayloadsHandler::handlePlayerSettingsClient);
            registrar.playToServer(ServerboundSetFormationPlateQiFirstPayload.TYPE,
                    ServerboundSetFormationPlateQiFirstPayload.STREAM_CODEC, ModPayloadsHandler::handleSetFormationPlateQiFirstServer);
            registrar.playToServer(ServerboundSetJindanFlightPayload.TYPE,
                    ServerboundSetJindanFlightPayload.STREAM_CODEC, ModPayloadsHandler::handleSetJindanFlightServer);
            registrar.playToServer(ServerboundJindanFlightSpeedPayload.TYPE,
                    ServerboundJindanFlightSpeedPayload.STREAM_CODEC, ModPayloadsHandler::handleJindanFlightSpeedServer);
            registrar.playToServer(ServerboundSwapSheathWeaponPayload.TYPE,
                    ServerboundSwapSheathWeaponPayload.STREAM_CODEC, ModPayloadsHandler::handleSwapSheathWeaponServer);
            // NPC menu data flows from server to client, and button presses flow back through the
            // matching action payload.
            registrar.playToClient(ClientboundNpcMenuPayload.TYPE,
                    ClientboundNpcMenuPayload.STREAM_CODEC, ModPayloadsHandler::handleNpcMenuClient);
            registrar.playToServer(ServerboundNpcActionPayload.TYPE,
                    ServerboundNpcActionPayload.STREAM_CODEC, ModPayloadsHandler::handleNpcActionServer);
        }

        /**
         * The distribution check keeps ClientPayloadHandlers from being reached on a dedicated
         * server; the other client handlers follow the same pattern.
         */
        private static void handleCultivationDataClient(final ClientboundCultivationDataPayload payload, final IPayloadContext context) {
            if (FMLEnvironment.dist.isClient()) {
                ClientPayloadHandlers.handleCultivationData(payload, context);
            }
        }

        private static void handleJindanFlightControlClient(final ClientboundJindanFlightControlPayload payload, final IPayloadContext context) {
            if (FMLEnvironment.dist.isClient()) {
                ClientPayloadHandlers.handleJindanFlightControl(payload, context);
            }
        }

        private static void handleCenterAccessClient(final ClientboundCenterAccessPayload payload, final IPayloadContext context) {
            if (FMLEnvironment.dist.isClient()) {
                ClientPayloadHandlers.handleCenterAccess(payload, context);
            }
        }

        private static void handleInterruptSpellPreparationClient(final ClientboundInterruptSpellPreparationPayload payload,
                                                                  final IPayloadContext context) {
            if (FMLEnvironment.dist.isClient()) {
                ClientPayloadHandlers.handleInterruptSpellPreparation(payload, context);
            }
        }

        private static void handlePlayerSettingsClient(final ClientboundPlayerSettingsPayload payload, final IPayloadContext context) {
            if (FMLEnvironment.dist.isClient()) {
                ClientPayloadHandlers.handlePlayerSettings(payload, context);
            }
        }

        private static void handleSetFormationPlateQiFirstServer(final ServerboundSetFormationPlateQiFirstPayload payload,
                                                                 final IPayloadContext context) {
            // Queued onto the server thread. A sender that is not a ServerPlayer is ignored, as in
            // the other server handlers.
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) {
                    ZhenpanItem.setQiFirst(player, payload.qiFirst());
                }
            });
        }

        /**
         * The requested flag is passed on unchecked; the handler only queues the call.
         */
        private static void handleSetJindanFlightServer(final ServerboundSetJindanFlightPayload payload, final IPayloadContext context) {
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) {
                    JindanCreativeFlight.setEnabled(player, payload.enabled());
                }
            });
        }

        /**
         * Only queues the swap for the server thread.
         */
        private static void handleSwapSheathWeaponServer(final ServerboundSwapSheathWeaponPayload payload, final IPayloadContext context) {
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) {
                    ClothSheathItem.swapWeapon(player);
                }
            });
        }

        /**
         * Opens or refreshes the NPC menu on a physical client; the payload is dropped on any
         * other distribution.
         */
        private static void handleNpcMenuClient(final ClientboundNpcMenuPayload payload, final IPayloadContext context) {
            if (FMLEnvironment.dist.isClient()) {
                ClientPayloadHandlers.handleNpcMenu(payload, context);
            }
        }

        /**
         * Only the player who has the NPC's menu open may command it. Follow toggles between following that player
         * and going free; the player is told the new state.
         */
        private static void handleNpcActionServer(final ServerboundNpcActionPayload payload, final IPayloadContext context) {
            // The action is dropped unless three things hold: the sender is a server player, the
            // id names a PathfinderMob in the sender's own level, and that mob is currently
            // interacting with this sender.
            context.enqueueWork(() -> {
                if (!(context.player() instanceof ServerPlayer player)
                        || !(player.level().getEntity(payload.entityId()) instanceof PathfinderMob mob)
                        || !NpcProfile.isInteractingWith(mob, player)) {
                    return;
                }
                String status = switch (payload.action()) {
                    // Toggle works from the current mode. "following" becomes "free", and any
                    // other mode, such as "staying" or none at all, becomes "following".
                    case "TOGGLE_FOLLOW" -> {
                        boolean following = !"following".equals(NpcProfile.commandMode(mob));
                        NpcProfile.setCommand(mob, following ? "following" : "free", player);
                        // The yielded strings are the status keys passed to NpcProfile.menuData.
                        yield following ? "npc.status.following" : "npc.status.not_following";
                    }
                    case "STAY" -> {
                        // Stay sets the staying mode whatever the previous mode was.
                        NpcProfile.setCommand(mob, "staying", player);
                        yield "npc.status.staying";
                    }
                    // Every other action name, CLOSE among them, yields null and ends the
                    // interaction below.
                    default -> null;
                };
                // A null status ends the interaction with no reply. Otherwise the player receives
                // fresh menu data carrying the new status key.
                if (status == null) {
                    NpcProfile.endInteraction(mob);
                } else {
                    PacketDistributor.sendToPlayer(player, new ClientboundNpcMenuPayload(NpcProfile.menuData(mob, player, status)));
                }
            });
        }

        private static void handleJindanFlightSpeedServer(final ServerboundJindanFlightSpeedPayload payload, final IPayloadContext context) {
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) {
                    // The step count is passed on unchanged, with no bounds applied here.
                    JindanCreativeFlight.adjustSpeed(player, payload.steps());
                }
            });
        }
    }
}
