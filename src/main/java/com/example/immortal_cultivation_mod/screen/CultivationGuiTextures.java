/*
 * Static drawing helpers for the cultivation GUI that turn fixed-size PNG textures into panels of
 * any size. Whole images are stretched to the target rectangle. Buttons and progress frames are
 * drawn in three slices: end caps scaled to the height and a stretched middle. The inner box is
 * drawn in nine slices at 1:1 pixel scale, with corners copied and edges and centre tiled through
 * tileRegion and blitUnscaled. Button labels are centred and shrunk through the pose stack when
 * they are too wide.
 */
package com.example.immortal_cultivation_mod.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class CultivationGuiTextures {
    /**
     * Pixel sizes of the source PNGs. blit uses them as the texture size when it turns source
     * rectangles into UVs, so they must match the image files or sampling is offset and scaled
     * wrongly.
     */
    public static final int LANDSCAPE_WIDTH = 1328;
    public static final int LANDSCAPE_HEIGHT = 1062;
    public static final int NPC_WIDTH = 990;
    public static final int NPC_HEIGHT = 1443;

    /**
     * The button strip's left and right 132-pixel columns are the end caps, and the columns
     * between them are the stretchable middle.
     */
    private static final int BUTTON_WIDTH = 2030;
    private static final int BUTTON_HEIGHT = 307;
    private static final int BUTTON_CAP = 132;

    /**
     * The 32x32 inner box has 8-pixel borders around a 16-pixel repeatable centre, so border
     * strips start at 8 and the far border at 8 + 16 = 24.
     */
    private static final int INNER_BOX_WIDTH = 32;
    private static final int INNER_BOX_HEIGHT = 32;
    private static final int INNER_BOX_CAP = 8;
    private static final int INNER_BOX_TILE = 16;

    private static final int PROGRESS_WIDTH = 476;
    private static final int PROGRESS_HEIGHT = 56;
    private static final int PROGRESS_SOURCE_CAP = 36;

    private static final ResourceLocation LANDSCAPE = texture("cultivation_background");
    private static final ResourceLocation NPC = texture("npc_background");
    private static final ResourceLocation BUTTON = texture("cultivation_button");
    private static final ResourceLocation INNER_BOX = elementTexture("cultivation_inner_box");
    private static final ResourceLocation PROGRESS = elementTexture("cultivation_progress_bar");

    private CultivationGuiTextures() {
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath(
                "immortal_cultivation_mod",
                "textures/gui/common/" + name + ".png");
    }

    private static ResourceLocation elementTexture(String name) {
        return ResourceLocation.fromNamespaceAndPath(
                "immortal_cultivation_mod",
                "textures/gui/elements/" + name + ".png");
    }

    /**
     * Stretches the whole image to the rectangle without keeping its aspect ratio; drawNpc does
     * the same.
     */
    public static void drawLandscape(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.blit(LANDSCAPE, x, y, width, height,
                0.0F, 0.0F, LANDSCAPE_WIDTH, LANDSCAPE_HEIGHT, LANDSCAPE_WIDTH, LANDSCAPE_HEIGHT);
    }

    public static void drawNpc(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.blit(NPC, x, y, width, height,
                0.0F, 0.0F, NPC_WIDTH, NPC_HEIGHT, NPC_WIDTH, NPC_HEIGHT);
    }

    public static void drawButton(GuiGraphics graphics, int x, int y, int width, int height,
            boolean active, boolean hovered) {
        // The cap keeps the source cap's proportion to the height, at least 1 and at most half the
        // width. For height 20, 2640 / 307 = 8.6 rounds to 9.
        int cap = Math.min(width / 2, Math.max(1, Math.round(height * BUTTON_CAP / (float) BUTTON_HEIGHT)));
        // For width 200 the middle is 200 - 18 = 182 pixels, squeezed from the 1766-pixel source
        // middle. A narrow button can leave it at zero, and then only the two caps are drawn.
        int fill = Math.max(0, width - cap * 2);

        graphics.blit(BUTTON, x, y, cap, height,
                0.0F, 0.0F, BUTTON_CAP, BUTTON_HEIGHT, BUTTON_WIDTH, BUTTON_HEIGHT);
        if (fill > 0) {
            graphics.blit(BUTTON, x + cap, y, fill, height,
                    BUTTON_CAP, 0.0F, BUTTON_WIDTH - BUTTON_CAP * 2, BUTTON_HEIGHT,
                    BUTTON_WIDTH, BUTTON_HEIGHT);
        }
        graphics.blit(BUTTON, x + width - cap, y, cap, height,
                BUTTON_WIDTH - BUTTON_CAP, 0.0F, BUTTON_CAP, BUTTON_HEIGHT,
                BUTTON_WIDTH, BUTTON_HEIGHT);

        // Disabled buttons get a translucent dark wash over the whole frame. Only enabled buttons
        // show the light hover tint, inset 2 pixels so the frame's edge stays untouched.
        if (!active) {
            graphics.fill(x, y, x + width, y + height, 0x660D1311);
        } else if (hovered) {
            graphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, 0x24FFFFFF);
        }
    }

    public static void drawButtonText(GuiGraphics graphics, Component message, int x, int y,
            int width, int height, boolean active) {
        Font font = Minecraft.getInstance().font;
        int color = active ? 0xFFF8F3DF : 0xFFB8B5A8;
        // Leaves 4 pixels of margin on each side; max(1, ...) keeps the limit positive for buttons
        // 8 pixels wide or less.
        int maxTextWidth = Math.max(1, width - 8);
        int textWidth = font.width(message);
        if (textWidth <= maxTextWidth) {
            graphics.drawString(font, message,
                    x + (width - textWidth) / 2,
                    y + (height - 8) / 2,
                    color,
                    true);
            return;
        }

        // Overlong labels shrink but never below 62%. For example, 184-pixel text on a 100-wide
        // button would need 92 / 184 = 0.5; it is held at 0.62 and drawn about 114 pixels wide.
        float scale = Math.max(0.62F, maxTextWidth / (float) textWidth);
        graphics.pose().pushPose();
        graphics.pose().scale(scale, scale, 1.0F);
        // The pose scale multiplies every coordinate, so positions are divided by scale. The label
        // starts at the button centre in scaled space minus half the unscaled text width, which
        // the scaling turns into half the drawn width.
        int centerX = Math.round((x + width / 2.0F) / scale - (textWidth / 2.0F));
        int textY = Math.round((y + (height - 8.0F * scale) / 2.0F) / scale);
        graphics.drawString(font, message, centerX, textY, color, true);
        graphics.pose().popPose();
    }

    public static void drawInnerBox(GuiGraphics graphics, int x, int y, int width, int height) {
        // Corners are at most 8 pixels but shrink to half the box. For width 10 each corner is 5
        // wide, the fill is 0, and the right corners come from source columns 27 to 31.
        int capX = Math.min(INNER_BOX_CAP, width / 2);
        int capY = Math.min(INNER_BOX_CAP, height / 2);
        int fillWidth = Math.max(0, width - capX * 2);
        int fillHeight = Math.max(0, height - capY * 2);

        blitUnscaled(graphics, INNER_BOX, x, y, 0, 0, capX, capY, INNER_BOX_WIDTH, INNER_BOX_HEIGHT);
        blitUnscaled(graphics, INNER_BOX, x + width - capX, y,
                INNER_BOX_WIDTH - capX, 0, capX, capY, INNER_BOX_WIDTH, INNER_BOX_HEIGHT);
        blitUnscaled(graphics, INNER_BOX, x, y + height - capY,
                0, INNER_BOX_HEIGHT - capY, capX, capY, INNER_BOX_WIDTH, INNER_BOX_HEIGHT);
        blitUnscaled(graphics, INNER_BOX, x + width - capX, y + height - capY,
                INNER_BOX_WIDTH - capX, INNER_BOX_HEIGHT - capY, capX, capY,
                INNER_BOX_WIDTH, INNER_BOX_HEIGHT);

        // Edges repeat a 16-pixel border strip along the fill length and the centre repeats the
        // 16x16 middle, so the pattern stays at native scale instead of stretching.
        tileRegion(graphics, INNER_BOX, x + capX, y, fillWidth, capY,
                INNER_BOX_CAP, 0, INNER_BOX_TILE, INNER_BOX_CAP, INNER_BOX_WIDTH, INNER_BOX_HEIGHT);
        tileRegion(graphics, INNER_BOX, x + capX, y + height - capY, fillWidth, capY,
                INNER_BOX_CAP, INNER_BOX_CAP + INNER_BOX_TILE, INNER_BOX_TILE, INNER_BOX_CAP,
                INNER_BOX_WIDTH, INNER_BOX_HEIGHT);
        tileRegion(graphics, INNER_BOX, x, y + capY, capX, fillHeight,
                0, INNER_BOX_CAP, INNER_BOX_CAP, INNER_BOX_TILE, INNER_BOX_WIDTH, INNER_BOX_HEIGHT);
        tileRegion(graphics, INNER_BOX, x + width - capX, y + capY, capX, fillHeight,
                INNER_BOX_CAP + INNER_BOX_TILE, INNER_BOX_CAP, INNER_BOX_CAP, INNER_BOX_TILE,
                INNER_BOX_WIDTH, INNER_BOX_HEIGHT);
        tileRegion(graphics, INNER_BOX, x + capX, y + capY, fillWidth, fillHeight,
                INNER_BOX_CAP, INNER_BOX_CAP, INNER_BOX_TILE, INNER_BOX_TILE,
                INNER_BOX_WIDTH, INNER_BOX_HEIGHT);
    }

    public static void drawProgressFrame(GuiGraphics graphics, int x, int y, int width, int height) {
        // Uses the same proportional cap as drawButton but at least 4 pixels; for height 14, 504 /
        // 56 = 9.
        int cap = Math.min(width / 2,
                Math.max(4, Math.round(height * PROGRESS_SOURCE_CAP / (float) PROGRESS_HEIGHT)));
        int fill = Math.max(0, width - cap * 2);

        graphics.blit(PROGRESS, x, y, cap, height,
                0.0F, 0.0F, PROGRESS_SOURCE_CAP, PROGRESS_HEIGHT,
                PROGRESS_WIDTH, PROGRESS_HEIGHT);
        if (fill > 0) {
            graphics.blit(PROGRESS, x + cap, y, fill, height,
                    PROGRESS_SOURCE_CAP, 0.0F,
                    PROGRESS_WIDTH - PROGRESS_SOURCE_CAP * 2, PROGRESS_HEIGHT,
                    PROGRESS_WIDTH, PROGRESS_HEIGHT);
        }
        graphics.blit(PROGRESS, x + width - cap, y, cap, height,
                PROGRESS_WIDTH - PROGRESS_SOURCE_CAP, 0.0F,
                PROGRESS_SOURCE_CAP, PROGRESS_HEIGHT,
                PROGRESS_WIDTH, PROGRESS_HEIGHT);
    }

    /**
     * Covers the rectangle with copies of one source tile taken from its top-left. The last column
     * and row are clipped, so a 40-pixel span gets tiles of 16, 16 and 8; a zero width or height
     * draws nothing.
     */
    private static void tileRegion(GuiGraphics graphics, ResourceLocation texture, int x, int y,
            int width, int height, int sourceX, int sourceY, int tileWidth, int tileHeight,
            int textureWidth, int textureHeight) {
        for (int offsetY = 0; offsetY < height; offsetY += tileHeight) {
            int visibleHeight = Math.min(tileHeight, height - offsetY);
            for (int offsetX = 0; offsetX < width; offsetX += tileWidth) {
                int visibleWidth = Math.min(tileWidth, width - offsetX);
                blitUnscaled(graphics, texture, x + offsetX, y + offsetY,
                        sourceX, sourceY, visibleWidth, visibleHeight, textureWidth, textureHeight);
            }
        }
    }

    private static void blitUnscaled(GuiGraphics graphics, ResourceLocation texture, int x, int y,
            int sourceX, int sourceY, int width, int height, int textureWidth, int textureHeight) {
        // Clipped tiles and shrunken corners can ask for empty regions, and these are skipped.
        if (width <= 0 || height <= 0) {
            return;
        }
        // The source size equals the destination size, so pixels are copied 1:1 with no
        // stretching.
        graphics.blit(texture, x, y, width, height,
                sourceX, sourceY, width, height, textureWidth, textureHeight);
    }
}
