package com.example.immortal_cultivation_mod.screen;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Text drawn to fit a box: too-wide or too-long text is shrunk, but never below half size.
 */
public final class CultivationGuiText {
    private static final float MIN_SCALE = 0.5F;
    private static final float SCALE_STEP = 0.05F;

    private CultivationGuiText() {
    }

    /**
     * One line, shrunk until it fits the width.
     */
    public static void drawFittedSingle(GuiGraphics graphics, Font font, Component text, int x, int y, int width,
                                        int color, boolean shadow) {
        int textWidth = font.width(text);
        // For example, 300 px of text in a 200 px box draws at 0.667. At 500 px the scale would be
        // 0.4 and is held at 0.5, so the text runs past the box.
        float scale = textWidth <= width ? 1.0F : Math.max(MIN_SCALE, width / (float) textWidth);
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.drawString(font, text, 0, 0, color, shadow);
        graphics.pose().popPose();
    }

    /**
     * Wrapped to the width; when the lines run past the height, the text shrinks (and so wraps wider) until they
     * fit.
     */
    public static void drawFittedWrapped(GuiGraphics graphics, Font font, Component text, int x, int y, int width,
                                         int height, int color, boolean shadow) {
        float scale = 1.0F;
        List<FormattedCharSequence> lines = font.split(text, width);
        // The scale drops in 0.05 steps and never below 0.5. At that floor the lines may still run
        // past the height.
        while (lines.size() * font.lineHeight * scale > height && scale - SCALE_STEP >= MIN_SCALE) {
            scale -= SCALE_STEP;
            // The text is rewrapped at width / scale so the scaled lines still fill the box. At
            // 0.8, a 200 px box wraps at 250.
            lines = font.split(text, Math.round(width / scale));
        }
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        for (int line = 0; line < lines.size(); line++) {
            graphics.drawString(font, lines.get(line), 0, line * font.lineHeight, color, shadow);
        }
        graphics.pose().popPose();
    }
}
