/*
 * Shows a client screen with one button for each radius in RADII, laid out as a grid centred in a
 * framed window with the title above it. Clicking a button sends that radius to the server in a
 * ServerboundPlaceCenterPayload and closes the screen. The window is drawn before super.render, so
 * the buttons paint on top of it. The empty renderBackground override means the explicit
 * background call in render draws nothing.
 */
package com.example.immortal_cultivation_mod.magicritual.ui;

import com.example.immortal_cultivation_mod.magicritual.network.payload.ServerboundPlaceCenterPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 半径选择界面
 * 显示 3/5/7/9/11 五个选项
 */
public class RadiusSelectionScreen extends Screen {

    private static final int COLUMNS = 5;
    private static final int BUTTON_W = 56;
    private static final int BUTTON_H = 18;
    private static final int GAP = 2;

    private static final int[] RADII = { 3, 5, 7, 9, 11 };
    /**
     * Ceiling division, so a partial last row still counts: with 5 radii and 5 columns, (5 + 4) /
     * 5 = 1 row.
     */
    private static final int ROWS = (RADII.length + COLUMNS - 1) / COLUMNS;
    /**
     * With 5 columns of 56 + 2 pixels plus 26 of padding, the window is 316 pixels wide.
     */
    private static final int WINDOW_W = COLUMNS * (BUTTON_W + GAP) + 26;
    /**
     * With one row this gives 64 + 20 = 84 pixels, leaving room above the buttons for the title.
     */
    private static final int WINDOW_H = 64 + ROWS * (BUTTON_H + GAP);

    protected RadiusSelectionScreen() {
        super(Component.translatable("gui.immortal_cultivation_mod.select_radius"));
    }

    @Override
    protected void init() {
        super.init();

        int cx = this.width / 2;
        // Buttons start 52 pixels below the window top, below the title that render draws at
        // window top + 20.
        int startY = (this.height - WINDOW_H) / 2 + 52;
        // The row is 5 * 58 - 2 = 288 pixels wide, since there is no gap after the last button, so
        // it starts 144 pixels left of centre.
        int startX = cx - (COLUMNS * (BUTTON_W + GAP) - GAP) / 2;

        for (int i = 0; i < RADII.length; i++) {
            // Copied into a final local so each button's lambda captures its own radius.
            final int radius = RADII[i];
            // Indices fill down each column first: with ROWS = 1, col equals i and row is always
            // 0, so all five buttons sit on one line.
            int col = i / ROWS;
            int row = i % ROWS;
            int bx = startX + col * (BUTTON_W + GAP);
            int by = startY + row * (BUTTON_H + GAP);

            this.addRenderableWidget(new MagicRitualGuiStyle.RitualButton(bx, by, BUTTON_W, BUTTON_H,
                    Component.translatable("gui.immortal_cultivation_mod.center_radius", radius),
                    btn -> selectRadius(radius)));
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(g, mouseX, mouseY, partialTick);

        int x = (this.width - WINDOW_W) / 2;
        int y = (this.height - WINDOW_H) / 2;
        MagicRitualGuiStyle.drawWindow(g, x, y, WINDOW_W, WINDOW_H);

        g.drawString(this.font, this.title, this.width / 2 - this.font.width(this.title) / 2, y + 20,
                0xFF30362F, false);

        super.render(g, mouseX, mouseY, partialTick);
    }

    private void selectRadius(int radius) {
        PacketDistributor.sendToServer(new ServerboundPlaceCenterPayload(radius));
        this.onClose();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }
}
