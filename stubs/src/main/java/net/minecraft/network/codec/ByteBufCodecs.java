// Stand-in for Minecraft's ByteBufCodecs: codecs for plain values.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.ByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    /** Seven bits a byte, low bits first; the high bit marks that more follow. */
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buffer, value) -> {
        int rest = value;
        while ((rest & ~0x7F) != 0) {
            buffer.writeByte(rest & 0x7F | 0x80);
            rest >>>= 7;
        }
        buffer.writeByte(rest);
    }, buffer -> {
        int value = 0;
        int shift = 0;
        byte read;
        // Reads any number of bytes, unlike Minecraft, which throws past five.
        do {
            read = buffer.readByte();
            value |= (read & 0x7F) << shift;
            shift += 7;
        } while ((read & 0x80) != 0);
        return value;
    });

    /** A string of at most the given length, as UTF-8 after its byte count. */
    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buffer, value) -> {
            if (value.length() > maxLength) {
                throw new IllegalArgumentException("String too long (" + value.length() + " > " + maxLength + ")");
            }
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            VAR_INT.encode(buffer, bytes.length);
            buffer.writeBytes(bytes);
        }, buffer -> {
            // A longer string than the maximum is read, unlike Minecraft, which throws.
            byte[] bytes = new byte[VAR_INT.decode(buffer)];
            buffer.readBytes(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        });
    }

    /** Turns an element codec into a codec for lists of at most the given size. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return elementCodec -> StreamCodec.of((buffer, values) -> {
            if (values.size() > maxSize) {
                throw new IllegalArgumentException("List too long (" + values.size() + " > " + maxSize + ")");
            }
            VAR_INT.encode(buffer, values.size());
            values.forEach(value -> elementCodec.encode(buffer, value));
        }, buffer -> {
            int size = VAR_INT.decode(buffer);
            List<V> values = new ArrayList<>(size);
            for (int index = 0; index < size; index++) {
                values.add(elementCodec.decode(buffer));
            }
            return values;
        });
    }
}
