// Stand-in for Minecraft's GuiGraphics: the drawing calls of screens; nothing is drawn, only the text is kept for reading back.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<DrawnText> drawnText = new ArrayList<>();

    public PoseStack pose() {
        return pose;
    }

    /** Returns the x after the text. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawnText.add(new DrawnText(text, pose.screenX(x), pose.screenY(y), pose.scale()));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.text(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    /**
     * Ignored here; in Minecraft it tints everything drawn after it until reset.
     */
    public void setColor(float red, float green, float blue, float alpha) {
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
    }

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
            int textureWidth, int textureHeight) {
    }

    /** Stand-in only: the text drawn so far, where it landed on the screen and at what scale. */
    public List<DrawnText> drawnText() {
        return List.copyOf(drawnText);
    }

    public record DrawnText(String text, float x, float y, float scale) {
    }
}
