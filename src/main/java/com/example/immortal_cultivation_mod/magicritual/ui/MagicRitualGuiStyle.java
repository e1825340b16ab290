/*
 * Draws the ritual screens' shared look: a frame-coloured rectangle with a parchment rectangle
 * inset over it. The same window also forms the whole face of the ritual button.
 */
package com.example.immortal_cultivation_mod.magicritual.ui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * The look shared by the magic ritual screens: a parchment window with a dark frame, and its buttons.
 */
public final class MagicRitualGuiStyle {
    /**
     * Colours are ARGB with full alpha.
     */
    private static final int FRAME = 0xFF30362F;
    private static final int PARCHMENT = 0xFFE8DDB5;

    private MagicRitualGuiStyle() {
    }

    public static void drawWindow(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, FRAME);
        // The 2-pixel inset leaves the frame showing as a border; a 20 by 10 window at 0,0 gets
        // parchment from 2,2 to 18,8.
        graphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, PARCHMENT);
    }

    public static class RitualButton extends Button {
        public RitualButton(int x, int y, int width, int height, Component message, OnPress onPress) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            drawWindow(graphics, getX(), getY(), getWidth(), getHeight());
        }
    }
}
