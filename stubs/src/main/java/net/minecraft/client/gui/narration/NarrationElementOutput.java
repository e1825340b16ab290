// Stand-in for Minecraft's NarrationElementOutput: where a widget tells the narrator what it says; nothing is narrated.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
