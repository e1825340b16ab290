// Stand-in for Minecraft's FormattedText: text that can be read out plain.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
