// Stand-in for Minecraft's ChatFormatting: the text colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY,
    GRAY,
    AQUA,
    DARK_AQUA,
    RED,
    LIGHT_PURPLE,
    YELLOW
}
