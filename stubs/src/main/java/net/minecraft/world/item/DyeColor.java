// Stand-in for Minecraft's DyeColor: the sixteen dye colours, by id and name.
package net.minecraft.world.item;

import java.util.Arrays;

public enum DyeColor {
    WHITE,
    ORANGE,
    MAGENTA,
    LIGHT_BLUE,
    YELLOW,
    LIME,
    PINK,
    GRAY,
    LIGHT_GRAY,
    CYAN,
    PURPLE,
    BLUE,
    BROWN,
    GREEN,
    RED,
    BLACK;

    public int getId() {
        return ordinal();
    }

    public String getName() {
        return name().toLowerCase();
    }

    /** The colour of that name, or the fallback. */
    public static DyeColor byName(String name, DyeColor fallback) {
        return Arrays.stream(values()).filter(color -> color.getName().equals(name)).findFirst().orElse(fallback);
    }
}
