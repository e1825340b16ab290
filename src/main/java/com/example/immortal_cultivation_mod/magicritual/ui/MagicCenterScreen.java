/*
 * Draws a center's menu: the window, the title, the energy from the synced data slots, and the
 * names of controllers and excluded players. The names arrive through a separate payload kept in
 * one static field. They are shown only while that payload's position matches the center of the
 * open menu, so data for any other center yields empty lists.
 */
package com.example.immortal_cultivation_mod.magicritual.ui;

import com.example.immortal_cultivation_mod.magicritual.network.payload.ClientboundCenterAccessPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The plain screen of a center's menu: its name, the fuel slot, its energy, and who is excluded and who controls it.
 */
public class MagicCenterScreen extends AbstractContainerScreen<MagicCenterMenu> {
    /**
     * The names the server last sent for the center whose menu is open.
     */
    private static ClientboundCenterAccessPayload access;

    public MagicCenterScreen(MagicCenterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    /**
     * Each new payload replaces the previous one, whether or not a screen is open.
     */
    public static void handleAccess(ClientboundCenterAccessPayload payload) {
        access = payload;
    }

    public List<String> excludedPlayers() {
        return matchesMenu() ? access.blacklistedPlayers() : List.of();
    }

    public List<String> controllerPlayers() {
        return matchesMenu() ? access.controllerPlayers() : List.of();
    }

    private boolean matchesMenu() {
        // A null field, before any payload has arrived, counts as no match.
        return access != null && access.pos().equals(menu.center().getBlockPos());
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        MagicRitualGuiStyle.drawWindow(graphics, leftPos, topPos, imageWidth, imageHeight);
        graphics.drawString(font, title, leftPos + 8, topPos + 6, 0xFF30362F, false);
        graphics.drawString(font, Component.translatable("gui.immortal_cultivation_mod.center_energy", menu.energy()),
                leftPos + 8, topPos + 60, 0xFF30362F, false);
        // An empty list joins to an empty string, leaving that row blank. Controllers are drawn at
        // y 18 and excluded players at y 28.
        graphics.drawString(font, String.join(", ", controllerPlayers()), leftPos + 8, topPos + 18, 0xFF30362F, false);
        graphics.drawString(font, String.join(", ", excludedPlayers()), leftPos + 8, topPos + 28, 0xFF30362F, false);
    }
}
