// Stand-in for NeoForge's AttachmentHolder: the attachments of one holder, saved under "neoforge:attachments" and copied on death.
package net.neoforged.neoforge.attachment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class AttachmentHolder implements IAttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return (T) attachments.computeIfAbsent(type.get(), AttachmentType::createDefault);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(Supplier<AttachmentType<T>> type, T data) {
        // Null data is stored here; NeoForge rejects it.
        return (T) attachments.put(type.get(), data);
    }

    @Override
    public boolean hasData(Supplier<? extends AttachmentType<?>> type) {
        return attachments.containsKey(type.get());
    }

    /** The saved attachments as one tag, or null when none is saved. */
    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        attachments.forEach((type, value) -> {
            Tag written = type.write(value, provider);
            if (written != null) {
                tag.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(), written);
            }
        });
        return tag.isEmpty() ? null : tag;
    }

    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type != null) {
                attachments.put(type, type.read(this, tag.get(key), provider));
            }
        }
    }

    /** A player's respawn: the attachments that outlive death (or all, when nothing died) go to the new holder through their serializer. */
    public void copyAttachmentsTo(AttachmentHolder other, HolderLookup.Provider provider, boolean wasDeath) {
        attachments.forEach((type, value) -> {
            if (!wasDeath || type.copyOnDeath()) {
                Tag written = type.write(value, provider);
                other.attachments.put(type, written == null ? value : type.read(other, written, provider));
            }
        });
    }
}
