/*
 * Builds the main NPC interaction menu as a two-column button grid plus a status area. Most
 * buttons open an NpcOptionScreen on the matching page with the same NPC data. The travel and stay
 * buttons send actions straight away. The screen draws the four relation values and the current
 * command mode below the grid. Closing it ends the interaction rather than only dismissing the
 * screen.
 */
package com.example.immortal_cultivation_mod.screen;

import com.example.immortal_cultivation_mod.client.NpcClientData;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class NpcInteractionScreen extends AbstractNpcScreen {
    public NpcInteractionScreen(NpcClientData data) {
        // The status is dropped from the data given to the base screen. Only the follow-related
        // statuses allowed by shouldRenderStatus are shown here.
        super(data.withoutStatus(), Component.translatable("screen.immortal_cultivation_mod.npc.title"));
    }

    @Override
    protected void buildContent() {
        int x = contentX();
        int y = contentY() + 22;
        int gap = 8;
        // The two columns share the width minus one 8px gap. For example, a content width of 200
        // gives 96px buttons, with the right column starting 104px in.
        int w = (contentWidth() - gap) / 2;
        int h = 25;
        // Rows are 32px apart, which leaves 7px between the 25px-tall buttons.
        addPageButton(x, y, w, h, "talk", NpcOptionScreen.Page.TALK);
        addPageButton(x + w + gap, y, w, h, "interact", NpcOptionScreen.Page.INTERACT);
        addPageButton(x, y + 32, w, h, "trade", NpcOptionScreen.Page.TRADE);
        addPageButton(x + w + gap, y + 32, w, h, "quest", NpcOptionScreen.Page.QUEST);
        // The label flips to "stop" only when the mode is exactly "following". The same
        // TOGGLE_FOLLOW action is sent either way.
        Component travelLabel = !"following".equals(data.commandMode()) ? Component.translatable("screen.immortal_cultivation_mod.npc.action.travel") : Component.translatable("screen.immortal_cultivation_mod.npc.travel.stop");
        addNpcButton(x, y + 64, w, h, travelLabel, () -> sendAction("TOGGLE_FOLLOW"));
        addNpcButton(x + w + gap, y + 64, w, h, Component.translatable("screen.immortal_cultivation_mod.npc.action.stay"), () -> sendAction("STAY"));
        addPageButton(x, y + 96, w, h, "teach", NpcOptionScreen.Page.TEACH);
        addPageButton(x + w + gap, y + 96, w, h, "inventory", NpcOptionScreen.Page.INVENTORY);
        // The last button spans the full content width, so it ends at contentY + 175.
        addPageButton(x, y + 128, this.contentWidth(), h, "about", NpcOptionScreen.Page.ABOUT);
    }

    private void addPageButton(int x, int y, int width, int height, String key, NpcOptionScreen.Page page) {
        addNpcButton(x, y, width, height, Component.translatable("screen.immortal_cultivation_mod.npc.action." + key), () -> this.minecraft.setScreen(new NpcOptionScreen(this.data, page)));
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.drawSectionTitle(graphics, Component.translatable("screen.immortal_cultivation_mod.npc.choose_action"), this.contentY());
        // This sits at 180, just below the bottom edge (175) of the last button row, so the text
        // never overlaps the grid.
        int relationY = this.contentY() + 180;
        graphics.drawString(this.font, Component.translatable("screen.immortal_cultivation_mod.npc.relation_summary", this.data.friendship(), this.data.trust(), this.data.affection(), this.data.hatred()), contentX(), relationY, 0xFF69706A, false);
        // The command mode string becomes part of the translation key, so each mode needs its own
        // entry.
        graphics.drawString(this.font, Component.translatable("screen.immortal_cultivation_mod.npc.command." + this.data.commandMode()), contentX(), relationY + 13, 0xFF315B50, false);
    }

    @Override
    protected boolean shouldRenderStatus(String statusKey) {
        return statusKey.equals("npc.status.following")
                || statusKey.equals("npc.status.not_following")
                || statusKey.equals("npc.status.staying");
    }

    @Override
    public void onClose() {
        // This routes through closeInteraction, so closing the screen also ends the NPC
        // interaction.
        closeInteraction();
    }
}
