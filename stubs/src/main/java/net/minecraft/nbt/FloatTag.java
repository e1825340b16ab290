// Stand-in for Minecraft's FloatTag: an immutable float value.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) {
        this.value = value;
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    /**
     * Int reads truncate -1.5 to -1; Minecraft floors to -2.
     */
    @Override
    public Number getAsNumber() {
        return value;
    }
}
