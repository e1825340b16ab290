// Stand-in for Minecraft's TranslatableContents: a translation key and the arguments filled into it.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String getKey, Object[] getArgs) implements ComponentContents {
}
