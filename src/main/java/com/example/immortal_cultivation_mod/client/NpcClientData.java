package com.example.immortal_cultivation_mod.client;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * What the NPC menu shows of one NPC, as the server saw it for this player: who the NPC is, how it stands with the
 * player, its command mode, its spells and held items, and the status of the player's last action, if any.
 */
public record NpcClientData(int entityId, String name, String realm, String identity, String gender, String commandMode,
                            int friendship, int trust, int affection, int hatred, List<String> spells, List<String> items,
                            String status) {
    /**
     * The reader takes the fields in exactly the order they are written here. Changing one side
     * without the other breaks every NPC menu payload.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NpcClientData> STREAM_CODEC = StreamCodec.of((buf, data) -> {
        buf.writeVarInt(data.entityId());
        buf.writeUtf(data.name());
        buf.writeUtf(data.realm());
        buf.writeUtf(data.identity());
        buf.writeUtf(data.gender());
        buf.writeUtf(data.commandMode());
        buf.writeVarInt(data.friendship());
        buf.writeVarInt(data.trust());
        buf.writeVarInt(data.affection());
        buf.writeVarInt(data.hatred());
        // Each list goes as a VarInt size followed by that many strings.
        writeList(buf, data.spells());
        writeList(buf, data.items());
        buf.writeUtf(data.status());
    }, buf -> new NpcClientData(buf.readVarInt(), buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf(),
            buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), readList(buf), readList(buf), buf.readUtf()));

    /**
     * A copy that is the same in every field except an empty status.
     */
    public NpcClientData withoutStatus() {
        return new NpcClientData(entityId, name, realm, identity, gender, commandMode, friendship, trust, affection, hatred,
                spells, items, "");
    }

    private static void writeList(RegistryFriendlyByteBuf buf, List<String> values) {
        buf.writeVarInt(values.size());
        values.forEach(buf::writeUtf);
    }

    private static List<String> readList(RegistryFriendlyByteBuf buf) {
        String[] values = new String[buf.readVarInt()];
        for (int index = 0; index < values.length; index++) {
            values[index] = buf.readUtf();
        }
        // The list that comes back cannot be changed.
        return List.of(values);
    }
}
