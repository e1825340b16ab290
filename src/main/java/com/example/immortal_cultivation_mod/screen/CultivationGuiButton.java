/*
 * A clickable widget that runs a supplied callback when activated and draws itself with the mod's
 * stretched button texture and a centred, shadowed label instead of the vanilla button sprite.
 */
package com.example.immortal_cultivation_mod.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public final class CultivationGuiButton extends AbstractButton {
    private final Runnable action;

    public CultivationGuiButton(int x, int y, int width, int height, Component message, Runnable action) {
        super(x, y, width, height, message);
        this.action = action;
    }

    @Override
    public void onPress() {
        // AbstractButton calls this when the button is activated; the owner's callback can, for
        // example, flip a setting and relabel this button.
        action.run();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The frame is drawn first and the text second so the label sits on top; the active and
        // hover or focus states pick the tint and the text colour.
        CultivationGuiTextures.drawButton(graphics, this.getX(), this.getY(), this.width, this.height,
                this.active, this.isHoveredOrFocused());
        CultivationGuiTextures.drawButtonText(graphics, this.getMessage(), this.getX(), this.getY(),
                this.width, this.height, this.active);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        this.defaultButtonNarrationText(output);
    }
}
