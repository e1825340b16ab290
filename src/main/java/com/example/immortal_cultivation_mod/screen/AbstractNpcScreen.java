package com.example.immortal_cultivation_mod.screen;

import com.example.immortal_cultivation_mod.client.NpcClientData;
import com.example.immortal_cultivation_mod.network.ModPayloads;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The NPC menu's frame: the NPC panel with the title, a 200-pixel-wide content area that each screen fills, and
 * below it the status of the player's last action when the screen shows that kind of status. Actions go to the
 * server, which answers with fresh data.
 */
public abstract class AbstractNpcScreen extends Screen {
    /**
     * The content area is inset 20 px on each side, so it is 200 wide. For example, on a 480-wide
     * screen the panel starts at x=120 and the content at x=140.
     */
    private static final int PANEL_WIDTH = 240;
    private static final int PANEL_HEIGHT = 280;
    protected NpcClientData data;
    /**
     * A translation key suffix under screen.immortal_cultivation_mod. Empty means no status line.
     */
    private String status = "";

    protected AbstractNpcScreen(NpcClientData data, Component title) {
        super(title);
        this.data = data;
    }

    public int entityId() {
        return data.entityId();
    }

    /**
     * The server's answer to an action: the screen is rebuilt with the new data and shows its status.
     */
    public void update(NpcClientData updated) {
        // The status is taken out before the data is stored, so it is shown for this answer only
        // and the kept data never holds one.
        this.status = updated.status();
        this.data = updated.withoutStatus();
        // Rebuilding through init clears the old widgets and calls buildContent again, so buttons
        // reflect the new data.
        init(this.minecraft, this.width, this.height);
    }

    @Override
    protected void init() {
        buildContent();
    }

    protected abstract void buildContent();

    protected abstract void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /**
     * Subclasses return false for status keys they do not want drawn. By default every status
     * shows.
     */
    protected boolean shouldRenderStatus(String statusKey) {
        return true;
    }

    protected int contentX() {
        return (this.width - PANEL_WIDTH) / 2 + 20;
    }

    protected int contentY() {
        return (this.height - PANEL_HEIGHT) / 2 + 30;
    }

    protected int contentWidth() {
        return PANEL_WIDTH - 40;
    }

    protected void addNpcButton(int x, int y, int width, int height, Component label, Runnable action) {
        addRenderableWidget(new CultivationGuiButton(x, y, width, height, label, action));
    }

    protected void sendAction(String action) {
        PacketDistributor.sendToServer(new ModPayloads.ServerboundNpcActionPayload(data.entityId(), action));
    }

    protected void drawSectionTitle(GuiGraphics graphics, Component title, int y) {
        graphics.drawString(this.font, title, contentX(), y, 0xFF315B50, false);
    }

    /**
     * Tells the server the talk is over and closes the menu.
     */
    protected void closeInteraction() {
        // CLOSE is sent before the screen goes, while data still holds the NPC's entity id.
        sendAction("CLOSE");
        this.minecraft.setScreen(null);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;
        CultivationGuiTextures.drawNpc(graphics, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, panelY + 12, 0xFFF8F3DF);
        renderContent(graphics, mouseX, mouseY, partialTick);
        if (!status.isEmpty() && shouldRenderStatus(status)) {
            graphics.drawString(this.font, Component.translatable("screen.immortal_cultivation_mod." + status), contentX(),
                    panelY + PANEL_HEIGHT - 20, 0xFF315B50, false);
        }
        // Called last so that widgets are drawn over the panel and the content.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        // The world keeps running in singleplayer while the menu is open.
        return false;
    }
}
