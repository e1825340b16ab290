// Stand-in for NeoForge's IAttachmentHolder: something that carries data attachments, such as an entity.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

public interface IAttachmentHolder {
    /** The attachment's value, created from its default on first read. */
    <T> T getData(Supplier<AttachmentType<T>> type);

    <T> T setData(Supplier<AttachmentType<T>> type, T data);

    boolean hasData(Supplier<? extends AttachmentType<?>> type);
}
