// Stand-in for Minecraft's NumericTag: a number tag read back as any numeric type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public long getAsLong() {
        return getAsNumber().longValue();
    }

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public float getAsFloat() {
        return getAsNumber().floatValue();
    }

    public byte getAsByte() {
        return getAsNumber().byteValue();
    }

    @Override
    public Tag copy() {
        return this;
    }

    /**
     * Number.equals: float and double NaN match, 0.0 and -0.0 don't; Minecraft compares with ==.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof NumericTag tag && tag.getId() == getId() && tag.getAsNumber().equals(getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }

    @Override
    public String toString() {
        return getAsNumber().toString();
    }
}
