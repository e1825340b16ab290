/*
 * Defines the combat network payloads, each with its type id and byte codec, and registers their
 * handlers. Two payloads flow from server to client: combat posture state and sword-combo
 * animation. Six flow from client to server: attack actions, blocking, combat enable and toggle,
 * outward qi flags and weapon qi slash. Each server handler defers its work to the main thread,
 * ignores senders that are not ServerPlayers, and forwards to CombatStateManager or
 * QiInfusedWeapon. Client handlers forward to ClientPayloadHandlers only on a physical client.
 */
package com.example.immortal_cultivation_mod.network;

import com.example.immortal_cultivation_mod.client.ClientPayloadHandlers;
import com.example.immortal_cultivation_mod.combat.CombatStateManager;
import com.example.immortal_cultivation_mod.item.QiInfusedWeapon;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class CombatPayloads {
    /**
     * Codes 0 to 3 are the values of ServerboundCombatAttackPayload.action matched by
     * handleCombatAttackServer.
     */
    public static final int ATTACK_BEGIN = 0;
    public static final int ATTACK_NORMAL = 1;
    public static final int ATTACK_HEAVY = 2;
    public static final int ATTACK_CANCEL = 3;
    /**
     * The negative animation codes are not matched by the server attack switch, which falls
     * through and ignores them.
     */
    public static final int SPEAR_HEAVY_THRUST_ANIMATION = -1;
    public static final int BLOCK_ANIMATION_START = -2;
    public static final int BLOCK_ANIMATION_STOP = -3;
    public static final int FUCHEN_HEAVY_SPIN_ANIMATION = -4;
    public static final int FUCHEN_BIND_ANIMATION_START = -5;
    public static final int FUCHEN_BIND_ANIMATION_STOP = -6;
    public static final int XIUJIAN_FIRE_RIGHT_ANIMATION = -7;
    public static final int XIUJIAN_FIRE_LEFT_ANIMATION = -8;
    public static final int WHIP_HEAVY_ANIMATION = -9;

    private CombatPayloads() {}

    /**
     * Posture state sent to the client: active and broken flags, current and maximum posture, and
     * remaining ticks.
     */
    public record ClientboundCombatStatePayload(boolean active, float posture, float maxPosture,
                                                int remainingTicks, boolean broken) implements CustomPacketPayload {
        public static final Type<ClientboundCombatStatePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "combat_state"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundCombatStatePayload> STREAM_CODEC =
                StreamCodec.of((buf, value) -> {
                    // The reader must consume fields in exactly this order (boolean, float, float,
                    // varint, boolean). Changing either side alone misreads every later field.
                    buf.writeBoolean(value.active());
                    buf.writeFloat(value.posture());
                    buf.writeFloat(value.maxPosture());
                    // A VarInt takes 1 byte for counts under 128, but a negative value would take
                    // 5 bytes.
                    buf.writeVarInt(value.remainingTicks());
                    buf.writeBoolean(value.broken());
                }, buf -> new ClientboundCombatStatePayload(
                        buf.readBoolean(), buf.readFloat(), buf.readFloat(), buf.readVarInt(), buf.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record ClientboundSwordComboAnimationPayload(UUID playerId, int slashIndex) implements CustomPacketPayload {
        public static final Type<ClientboundSwordComboAnimationPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "sword_combo_animation"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundSwordComboAnimationPayload> STREAM_CODEC =
                StreamCodec.of((buf, value) -> {
                    // The UUID is sent as two longs, most significant first. Java evaluates
                    // constructor arguments left to right, so the reader gets them back in the
                    // same order.
                    buf.writeLong(value.playerId().getMostSignificantBits());
                    buf.writeLong(value.playerId().getLeastSignificantBits());
                    buf.writeVarInt(value.slashIndex());
                }, buf -> new ClientboundSwordComboAnimationPayload(
                        new UUID(buf.readLong(), buf.readLong()), buf.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * For ATTACK_HEAVY, both entityId and packedBlockPos are used. ATTACK_NORMAL uses only
     * entityId, and begin and cancel ignore both.
     */
    public record ServerboundCombatAttackPayload(int action, int entityId, long packedBlockPos)
            implements CustomPacketPayload {
        public static final Type<ServerboundCombatAttackPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "combat_attack"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundCombatAttackPayload> STREAM_CODEC =
                StreamCodec.of((buf, value) -> {
                    buf.writeVarInt(value.action());
                    buf.writeVarInt(value.entityId());
                    buf.writeLong(value.packedBlockPos());
                }, buf -> new ServerboundCombatAttackPayload(buf.readVarInt(), buf.readVarInt(), buf.readLong()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record ServerboundSetBlockingPayload(boolean blocking) implements CustomPacketPayload {
        public static final Type<ServerboundSetBlockingPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "set_combat_blocking"));

        /**
         * composite pairs the BOOL codec with the record accessor and constructor, giving a
         * single-byte payload.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundSetBlockingPayload> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.BOOL, ServerboundSetBlockingPayload::blocking,
                        ServerboundSetBlockingPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record ServerboundSetCombatEnabledPayload(boolean enabled) implements CustomPacketPayload {
        public static final Type<ServerboundSetCombatEnabledPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "set_combat_enabled"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundSetCombatEnabledPayload> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.BOOL, ServerboundSetCombatEnabledPayload::enabled,
                        ServerboundSetCombatEnabledPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record ServerboundToggleManualCombatPayload() implements CustomPacketPayload {
        public static final Type<ServerboundToggleManualCombatPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "toggle_manual_combat"));

        /**
         * unit writes no bytes and decodes to this same shared instance, so the payload carries
         * only its type.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundToggleManualCombatPayload> STREAM_CODEC =
                StreamCodec.unit(new ServerboundToggleManualCombatPayload());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record ServerboundSetOutwardQiPayload(boolean enabled, boolean blockBreaking) implements CustomPacketPayload {
        public static final Type<ServerboundSetOutwardQiPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "set_outward_qi"));

        /**
         * Both flags always travel together, so the server receives the full outward-qi setting in
         * one packet.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundSetOutwardQiPayload> STREAM_CODEC =
                StreamCodec.of((buf, value) -> {
                    buf.writeBoolean(value.enabled());
                    buf.writeBoolean(value.blockBreaking());
                }, buf -> new ServerboundSetOutwardQiPayload(buf.readBoolean(), buf.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record ServerboundWeaponQiSlashPayload() implements CustomPacketPayload {
        public static final Type<ServerboundWeaponQiSlashPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "weapon_qi_slash"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundWeaponQiSlashPayload> STREAM_CODEC =
                StreamCodec.unit(new ServerboundWeaponQiSlashPayload());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Registered on the mod event bus, so register runs during payload registration at startup.
     */
    @EventBusSubscriber(modid = "immortal_cultivation_mod", bus = EventBusSubscriber.Bus.MOD)
    public static final class Handler {
        private Handler() {}

        @SubscribeEvent
        public static void register(RegisterPayloadHandlersEvent event) {
            // Every payload here is registered under network version "1", which the connecting
            // client and server must share.
            PayloadRegistrar registrar = event.registrar("1");
            registrar.playToClient(ClientboundCombatStatePayload.TYPE,
                    ClientboundCombatStatePayload.STREAM_CODEC, Handler::handleCombatStateClient);
            registrar.playToClient(ClientboundSwordComboAnimationPayload.TYPE,
                    ClientboundSwordComboAnimationPayload.STREAM_CODEC, Handler::handleSwordComboClient);
            registrar.playToServer(ServerboundCombatAttackPayload.TYPE,
                    ServerboundCombatAttackPayload.STREAM_CODEC, Handler::handleCombatAttackServer);
            registrar.playToServer(ServerboundSetBlockingPayload.TYPE,
                    ServerboundSetBlockingPayload.STREAM_CODEC, Handler::handleSetBlockingServer);
            registrar.playToServer(ServerboundSetCombatEnabledPayload.TYPE,
                    ServerboundSetCombatEnabledPayload.STREAM_CODEC, Handler::handleCombatEnabledServer);
            registrar.playToServer(ServerboundToggleManualCombatPayload.TYPE,
                    ServerboundToggleManualCombatPayload.STREAM_CODEC, Handler::handleToggleManualCombatServer);
            registrar.playToServer(ServerboundSetOutwardQiPayload.TYPE,
                    ServerboundSetOutwardQiPayload.STREAM_CODEC, Handler::handleOutwardQiEnabledServer);
            registrar.playToServer(ServerboundWeaponQiSlashPayload.TYPE,
                    ServerboundWeaponQiSlashPayload.STREAM_CODEC, Handler::handleWeaponQiSlashServer);
        }

        private static void handleCombatStateClient(final ClientboundCombatStatePayload payload, final IPayloadContext context) {
            // Guards the call so ClientPayloadHandlers is only reached on a physical client.
            if (FMLEnvironment.dist.isClient()) {
                ClientPayloadHandlers.handleCombatState(payload, context);
            }
        }

        private static void handleSwordComboClient(final ClientboundSwordComboAnimationPayload payload, final IPayloadContext context) {
            if (FMLEnvironment.dist.isClient()) {
                ClientPayloadHandlers.handleSwordComboAnimation(payload, context);
            }
        }

        private static void handleCombatAttackServer(final ServerboundCombatAttackPayload payload, final IPayloadContext context) {
            // enqueueWork moves the handling onto the main thread, where CombatStateManager can
            // change game state.
            context.enqueueWork(() -> {
                // Contexts whose player is not a ServerPlayer drop the packet.
                if (context.player() instanceof ServerPlayer player) {
                    switch (payload.action()) {
                        case ATTACK_BEGIN -> CombatStateManager.beginHeavyCharge(player);
                        case ATTACK_NORMAL -> CombatStateManager.performNormalAttack(player, payload.entityId());
                        case ATTACK_HEAVY -> CombatStateManager.performHeavyAttack(player, payload.entityId(), payload.packedBlockPos());
                        case ATTACK_CANCEL -> CombatStateManager.cancelHeavyCharge(player);
                        // Any other action, including negative animation codes, is ignored without
                        // error.
                        default -> {
                        }
                    }
                }
            });
        }

        private static void handleSetBlockingServer(final ServerboundSetBlockingPayload payload, final IPayloadContext context) {
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) {
                    CombatStateManager.setBlocking(player, payload.blocking());
                }
            });
        }

        private static void handleCombatEnabledServer(final ServerboundSetCombatEnabledPayload payload, final IPayloadContext context) {
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) {
                    CombatStateManager.setEnabled(player, payload.enabled());
                }
            });
        }

        private static void handleToggleManualCombatServer(final ServerboundToggleManualCombatPayload payload, final IPayloadContext context) {
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) {
                    CombatStateManager.toggleManualCombat(player);
                }
            });
        }

        private static void handleOutwardQiEnabledServer(final ServerboundSetOutwardQiPayload payload, final IPayloadContext context) {
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) {
                    // Release is set before block breaking, and both are overwritten from every
                    // packet, so the client always sends the complete pair.
                    QiInfusedWeapon.setOutwardQiRelease(player, payload.enabled());
                    QiInfusedWeapon.setOutwardQiBlockBreaking(player, payload.blockBreaking());
                }
            });
        }

        private static void handleWeaponQiSlashServer(final ServerboundWeaponQiSlashPayload payload, final IPayloadContext context) {
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) {
                    // The payload has no fields, so whatever the broadcast needs must come from
                    // the server-side player.
                    CombatStateManager.broadcastSwordCombo(player);
                }
            });
        }
    }
}
