// Stand-in for Minecraft's GuiGraphics: the drawing calls of screens; nothing is drawn.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    /** Returns the x after the text. */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return x + font.width(text);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }
}
