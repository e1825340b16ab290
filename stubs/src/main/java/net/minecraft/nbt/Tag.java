// Stand-in for Minecraft's NBT Tag: the type ids and the deep copy that every tag offers.
package net.minecraft.nbt;

public interface Tag {
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    /** Matches every numeric type in CompoundTag.contains. */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();

    default String getAsString() {
        return toString();
    }
}
