// Stand-in for Minecraft's ComponentContents: what a component says, before its style.
package net.minecraft.network.chat;

public interface ComponentContents {
}
