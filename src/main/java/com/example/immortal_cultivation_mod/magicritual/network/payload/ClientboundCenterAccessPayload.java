/*
 * Carries a block position plus two lists of player-name strings in one record that a composite
 * stream codec writes and reads field by field, with a length cap on each name and each list.
 */
package com.example.immortal_cultivation_mod.magicritual.network.payload;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientboundCenterAccessPayload(
        BlockPos pos,
        List<String> blacklistedPlayers,
        List<String> controllerPlayers) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ClientboundCenterAccessPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "center_access_sync"));

    /**
     * Each name may be at most 64 characters and the list at most 64 entries; a larger list makes
     * encoding or decoding fail rather than truncate.
     */
    private static final StreamCodec<ByteBuf, List<String>> BLACKLIST_CODEC = ByteBufCodecs.stringUtf8(64)
            .apply(ByteBufCodecs.list(64));
    /**
     * Same per-name limit as the blacklist, but this list holds at most 16 entries.
     */
    private static final StreamCodec<ByteBuf, List<String>> CONTROLLER_CODEC = ByteBufCodecs.stringUtf8(64)
            .apply(ByteBufCodecs.list(16));

    /**
     * Fields are written as position, blacklist, controllers and read back in that same order into
     * the canonical constructor, so reordering these pairs changes the wire format.
     */
    public static final StreamCodec<ByteBuf, ClientboundCenterAccessPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ClientboundCenterAccessPayload::pos,
            BLACKLIST_CODEC, ClientboundCenterAccessPayload::blacklistedPlayers,
            CONTROLLER_CODEC, ClientboundCenterAccessPayload::controllerPlayers,
            ClientboundCenterAccessPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
