/*
 * Shows a wanted poster centred on screen. A 60x72 crop of the poster texture is scaled three
 * times to 180x216, then a portrait is cut from the target's skin texture, followed by a
 * name/realm line and a reward line. There are no widgets. One of two key codes closes the screen,
 * and the game keeps running while it is open.
 */
package com.example.immortal_cultivation_mod.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class WantedOrderScreen extends Screen {
    /**
     * The source crop below is read from this texture, which is 110x108 in size.
     */
    private static final ResourceLocation POSTER_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "immortal_cultivation_mod", "textures/item/wanted_order.png");
    private static final int POSTER_SOURCE_X = 27;
    private static final int POSTER_SOURCE_Y = 18;
    private static final int POSTER_SOURCE_WIDTH = 60;
    private static final int POSTER_SOURCE_HEIGHT = 72;
    private static final int POSTER_WIDTH = 180;
    private static final int POSTER_HEIGHT = 216;
    private final ResourceLocation skin;
    private final String wantedName;
    private final String realm;
    private final Component reward;
    private final int rewardCount;

    public WantedOrderScreen(String skinId, String wantedName, String realm, String rewardKey, int rewardCount) {
        super(Component.translatable("screen.immortal_cultivation_mod.wanted_order"));
        // The skin path is built from skinId, and render samples it as a 64x64 texture.
        this.skin = ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "textures/entity/" + skinId + ".png");
        this.wantedName = wantedName;
        this.realm = realm;
        // The reward is stored as a translatable component and resolved to text when drawn.
        this.reward = Component.translatable(rewardKey);
        this.rewardCount = rewardCount;
    }

    /**
     * Left empty because the poster has no buttons; closing goes through keyPressed.
     */
    @Override
    protected void init() {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int left = (this.width - POSTER_WIDTH) / 2;
        int top = (this.height - POSTER_HEIGHT) / 2;
        // Dims the whole window; renderBackground is emptied so this is the only backdrop.
        graphics.fill(0, 0, this.width, this.height, 0x66000000);
        graphics.blit(POSTER_TEXTURE, left, top, POSTER_WIDTH, POSTER_HEIGHT,
                (float) POSTER_SOURCE_X, (float) POSTER_SOURCE_Y, POSTER_SOURCE_WIDTH, POSTER_SOURCE_HEIGHT, 110, 108);

        int portraitSize = 98;
        int portraitX = this.width / 2 - portraitSize / 2;
        int portraitY = top + 66;
        // The same 98 px square receives two 8x8 regions from the skin; the one at (40, 8) is
        // drawn second, over the one at (8, 8).
        graphics.blit(this.skin, portraitX, portraitY, portraitSize, portraitSize, 8.0F, 8.0F, 8, 8, 64, 64);
        graphics.blit(this.skin, portraitX, portraitY, portraitSize, portraitSize, 40.0F, 8.0F, 8, 8, 64, 64);
        // Name and realm share one line, joined by a slash.
        graphics.drawCenteredString(this.font, Component.literal(this.wantedName + "/" + this.realm),
                this.width / 2, top + 170, 0xFF2C1710);
        // The reward component and the count are passed as the two arguments of the reward
        // translation.
        graphics.drawCenteredString(this.font, Component.translatable(
                        "screen.immortal_cultivation_mod.wanted_reward", this.reward, this.rewardCount),
                this.width / 2, top + 200, 0xFF7A1717);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Either key code closes the screen and consumes the event; all other keys get the default
        // handling.
        if (keyCode == 256 || keyCode == 69) {
            this.onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Returning false keeps the game running behind the poster.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
