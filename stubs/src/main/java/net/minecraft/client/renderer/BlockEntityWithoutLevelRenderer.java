// Stand-in for Minecraft's BlockEntityWithoutLevelRenderer: draws special items; nothing is drawn here.
package net.minecraft.client.renderer;

public class BlockEntityWithoutLevelRenderer {
}
