// Stand-in for Minecraft's DoubleTag: an immutable double value.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) {
        this.value = value;
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    /**
     * Int reads truncate -1.5 to -1; Minecraft floors to -2.
     */
    @Override
    public Number getAsNumber() {
        return value;
    }
}
