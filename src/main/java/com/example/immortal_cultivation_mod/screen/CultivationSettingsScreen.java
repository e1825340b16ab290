/*
 * Client screen that lists the mod's per-player toggles as buttons over a landscape panel. init
 * builds six toggles, a seventh for creative flight when the realm index is at least 3, and a Done
 * button. Each toggle's callback flips its ClientData flag and rebuilds its own label from the new
 * value. Panel, row and button positions all come from the screen size and row count through the
 * shared layout helpers, so render draws the row bands exactly behind the buttons. render re-runs
 * init if the realm changes while the screen is open.
 */
package com.example.immortal_cultivation_mod.screen;

import com.example.immortal_cultivation_mod.attachment.CultivationLevels;
import com.example.immortal_cultivation_mod.client.ClientData;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CultivationSettingsScreen extends Screen {
    /**
     * Every label key starts with this prefix; each toggle key takes the on/off or payment-order
     * text as its argument.
     */
    private static final String TRANSLATION_PREFIX = "screen.immortal_cultivation_mod.settings.";
    private static final int PANEL_WIDTH = 430;
    private static final int PANEL_HEIGHT = 385;
    private static final int BUTTON_HEIGHT = 20;
    private static final int ROW_HEIGHT = 42;

    private CultivationGuiButton autoChannelButton;
    private CultivationGuiButton outwardQiButton;
    private CultivationGuiButton outwardQiBlockBreakingButton;
    private CultivationGuiButton creativeFlightButton;
    private CultivationGuiButton combatStateButton;
    private CultivationGuiButton chinesePoemButton;
    private CultivationGuiButton formationPlatePaymentButton;

    public CultivationSettingsScreen() {
        super(Component.translatable("screen.immortal_cultivation_mod.settings"));
    }

    @Override
    protected void init() {
        // Read once so that the row count used for the positions matches whether the flight button
        // is added below.
        boolean showCreativeFlight = showCreativeFlightOption();
        int panelX = panelX();
        int panelY = panelY();
        // Buttons are indented by an eighth of the panel width, at least 34, on both sides. A
        // 430-wide panel gives an inset of 53 and buttons 324 wide; a 280-wide panel gives 35 and
        // 210.
        int buttonX = panelX + Math.max(34, panelWidth() / 8);
        int buttonWidth = panelWidth() - (buttonX - panelX) * 2;

        autoChannelButton = addRenderableWidget(new CultivationGuiButton(
                buttonX,
                buttonY(0, showCreativeFlight),
                buttonWidth,
                BUTTON_HEIGHT,
                autoChannelLabel(),
                () -> {
                    // The field is read at press time, after the assignment has finished, so the
                    // callback can relabel its own button.
                    ClientData.setAutoChannelWeaponQi(!ClientData.autoChannelWeaponQi());
                    autoChannelButton.setMessage(autoChannelLabel());
                }));

        outwardQiButton = addRenderableWidget(new CultivationGuiButton(
                buttonX,
                buttonY(1, showCreativeFlight),
                buttonWidth,
                BUTTON_HEIGHT,
                outwardQiLabel(),
                () -> {
                    ClientData.setOutwardQiRelease(!ClientData.outwardQiRelease());
                    outwardQiButton.setMessage(outwardQiLabel());
                }));

        outwardQiBlockBreakingButton = addRenderableWidget(new CultivationGuiButton(
                buttonX,
                buttonY(2, showCreativeFlight),
                buttonWidth,
                BUTTON_HEIGHT,
                outwardQiBlockBreakingLabel(),
                () -> {
                    ClientData.setOutwardQiBlockBreaking(!ClientData.outwardQiBlockBreaking());
                    outwardQiBlockBreakingButton.setMessage(outwardQiBlockBreakingLabel());
                }));

        combatStateButton = addRenderableWidget(new CultivationGuiButton(
                buttonX,
                buttonY(3, showCreativeFlight),
                buttonWidth,
                BUTTON_HEIGHT,
                combatStateLabel(),
                () -> {
                    ClientData.setCombatStateEnabled(!ClientData.combatStateEnabled());
                    combatStateButton.setMessage(combatStateLabel());
                }));

        chinesePoemButton = addRenderableWidget(new CultivationGuiButton(
                buttonX,
                buttonY(4, showCreativeFlight),
                buttonWidth,
                BUTTON_HEIGHT,
                chinesePoemLabel(),
                () -> {
                    ClientData.setChinesePoemDescriptions(!ClientData.chinesePoemDescriptions());
                    chinesePoemButton.setMessage(chinesePoemLabel());
                }));

        formationPlatePaymentButton = addRenderableWidget(new CultivationGuiButton(
                buttonX,
                buttonY(5, showCreativeFlight),
                buttonWidth,
                BUTTON_HEIGHT,
                formationPlatePaymentLabel(),
                () -> {
                    ClientData.setFormationPlateQiFirst(!ClientData.formationPlateQiFirst());
                    formationPlatePaymentButton.setMessage(formationPlatePaymentLabel());
                }));

        // Cleared because render compares this field's nullness with the realm test. A button left
        // over from an earlier layout would make render re-run init on every frame.
        creativeFlightButton = null;
        if (showCreativeFlight) {
            creativeFlightButton = addRenderableWidget(new CultivationGuiButton(
                    buttonX,
                    buttonY(6, true),
                    buttonWidth,
                    BUTTON_HEIGHT,
                    creativeFlightLabel(),
                    () -> {
                        ClientData.setJindanCreativeFlight(!ClientData.jindanCreativeFlight());
                        creativeFlightButton.setMessage(creativeFlightLabel());
                    }));
        }

        // Centred 31 pixels above the panel bottom, below the content area, which ends 39 pixels
        // above it.
        addRenderableWidget(new CultivationGuiButton(
                panelX + panelWidth() / 2 - 50,
                panelY + panelHeight() - 31,
                100,
                BUTTON_HEIGHT,
                Component.translatable(TRANSLATION_PREFIX + "done"),
                this::onClose));
    }

    /**
     * Labels are rebuilt from the current flag, so after a toggle they show the value just set.
     */
    private Component autoChannelLabel() {
        return Component.translatable(
                TRANSLATION_PREFIX + "auto_channel",
                Component.translatable(TRANSLATION_PREFIX + (ClientData.autoChannelWeaponQi() ? "on" : "off")));
    }

    private Component creativeFlightLabel() {
        return Component.translatable(
                TRANSLATION_PREFIX + "jindan_flight",
                Component.translatable(TRANSLATION_PREFIX + (ClientData.jindanCreativeFlight() ? "on" : "off")));
    }

    private Component outwardQiLabel() {
        return Component.translatable(
                TRANSLATION_PREFIX + "outward_qi",
                Component.translatable(TRANSLATION_PREFIX + (ClientData.outwardQiRelease() ? "on" : "off")));
    }

    private Component outwardQiBlockBreakingLabel() {
        return Component.translatable(
                TRANSLATION_PREFIX + "outward_qi_block_breaking",
                Component.translatable(TRANSLATION_PREFIX + (ClientData.outwardQiBlockBreaking() ? "on" : "off")));
    }

    private Component combatStateLabel() {
        return Component.translatable(
                TRANSLATION_PREFIX + "combat_state",
                Component.translatable(TRANSLATION_PREFIX + (ClientData.combatStateEnabled() ? "on" : "off")));
    }

    private Component chinesePoemLabel() {
        return Component.translatable(
                TRANSLATION_PREFIX + "chinese_poems",
                Component.translatable(TRANSLATION_PREFIX + (ClientData.chinesePoemDescriptions() ? "on" : "off")));
    }

    private Component formationPlatePaymentLabel() {
        // This option chooses between two payment orders rather than on and off.
        return Component.translatable(
                TRANSLATION_PREFIX + "formation_plate_payment",
                Component.translatable(TRANSLATION_PREFIX
                        + (ClientData.formationPlateQiFirst()
                                ? "payment_qi_spirit_stone"
                                : "payment_spirit_stone_qi")));
    }

    private boolean showCreativeFlightOption() {
        // An index of 3 or above from CultivationLevels.getRealmIndex unlocks the flight row.
        return CultivationLevels.getRealmIndex(ClientData.cultivationData.cultivationLevel()) >= 3;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // This value also drives the rows drawn below, so the drawn rows match the buttons once
        // the two agree.
        boolean showCreativeFlight = showCreativeFlightOption();
        // A realm change while the screen is open lays the buttons out again for the new rows.
        if (showCreativeFlight != (creativeFlightButton != null)) {
            init(minecraft, width, height);
        }
        int panelX = panelX();
        int panelY = panelY();
        graphics.fill(0, 0, width, height, 0xA0101716);
        CultivationGuiTextures.drawLandscape(graphics, panelX, panelY, panelWidth(), panelHeight());
        // The title is centred with 75 pixels kept clear on each side and is shrunk if it is
        // wider.
        drawCenteredFitted(
                graphics,
                title,
                panelX + panelWidth() / 2,
                panelY + 20,
                panelWidth() - 150,
                0xFF38352E);

        drawSettingRow(graphics, 0, showCreativeFlight);
        drawSettingRow(graphics, 1, showCreativeFlight);
        drawSettingRow(graphics, 2, showCreativeFlight);
        drawSettingRow(graphics, 3, showCreativeFlight);
        drawSettingRow(graphics, 4, showCreativeFlight);
        drawSettingRow(graphics, 5, showCreativeFlight);
        if (showCreativeFlight) {
            drawSettingRow(graphics, 6, true);
        }
        // Widgets are drawn last, over the row bands.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private void drawSettingRow(GuiGraphics graphics, int index, boolean showCreativeFlight) {
        int panelX = panelX();
        int y = rowTop(index, showCreativeFlight);
        // Bands use a smaller inset than the buttons (panel width / 11, at least 25; 39 for a 430
        // panel), so each band shows a margin around its button.
        int inset = Math.max(25, panelWidth() / 11);
        int rowHeight = rowVisualHeight(showCreativeFlight);
        graphics.fill(panelX + inset, y, panelX + panelWidth() - inset, y + rowHeight, 0x22A89B7D);
        graphics.renderOutline(panelX + inset, y, panelWidth() - inset * 2, rowHeight, 0x2C897451);
    }

    private void drawCenteredFitted(GuiGraphics graphics, Component text, int centerX, int y,
            int availableWidth, int color) {
        int textWidth = font.width(text);
        if (textWidth <= availableWidth) {
            graphics.drawString(font, text, centerX - textWidth / 2, y, color, false);
            return;
        }

        // Same fitting as the button text but with a 70% floor and no shadow; only the top edge,
        // not a centre, is converted to scaled space.
        float scale = Math.max(0.7F, availableWidth / (float) textWidth);
        graphics.pose().pushPose();
        graphics.pose().scale(scale, scale, 1.0F);
        int scaledCenterX = Math.round(centerX / scale - (textWidth / 2.0F));
        int scaledY = Math.round(y / scale);
        graphics.drawString(font, text, scaledCenterX, scaledY, color, false);
        graphics.pose().popPose();
    }

    private int buttonY(int index, boolean showCreativeFlight) {
        // Centres the 20-pixel button in its band; in a 27-pixel band it sits 3 pixels below the
        // row top.
        return rowTop(index, showCreativeFlight) + (rowVisualHeight(showCreativeFlight) - BUTTON_HEIGHT) / 2;
    }

    private int rowTop(int index, boolean showCreativeFlight) {
        int contentTop = panelY() + 44;
        int contentHeight = contentHeight();
        int total = rowCount(showCreativeFlight);
        int pitch = rowPitch(showCreativeFlight);
        // Rows are centred in the content area. For a 480x270 screen the panel is 430x250 at (25,
        // 10), and the content starts at y 54 with height 167. Six rows give pitch 27 and start at
        // 54 + (167 - 162) / 2 = 56; seven rows give pitch 23 and start at 57.
        int startY = contentTop + Math.max(0, (contentHeight - pitch * total) / 2);
        return startY + index * pitch;
    }

    private int rowVisualHeight(boolean showCreativeFlight) {
        // The band is capped at 42, so on tall panels the rest of the pitch, up to 15 pixels,
        // becomes the gap between bands.
        return Math.min(ROW_HEIGHT, rowPitch(showCreativeFlight));
    }

    private int rowPitch(boolean showCreativeFlight) {
        // The pitch is at most 57; otherwise the content height is split evenly by integer
        // division.
        return Math.min(ROW_HEIGHT + 15, contentHeight() / rowCount(showCreativeFlight));
    }

    private int rowCount(boolean showCreativeFlight) {
        // Must stay in step with the buttons built in init and the rows drawn in render: six fixed
        // options plus flight.
        return showCreativeFlight ? 7 : 6;
    }

    private int contentHeight() {
        int contentTop = panelY() + 44;
        // Content runs from 44 pixels below the panel top, leaving room for the title, to 39 above
        // the bottom, leaving room for Done; max(1, ...) keeps the division in rowPitch away from
        // zero.
        int contentBottom = panelY() + panelHeight() - 39;
        return Math.max(1, contentBottom - contentTop);
    }

    private int panelWidth() {
        // The panel is 20 pixels narrower than the screen, clamped between 280 and 430. On screens
        // under 280 wide it overflows and panelX goes negative.
        return Math.min(PANEL_WIDTH, Math.max(280, width - 20));
    }

    private int panelHeight() {
        // The height is clamped the same way, between 248 and 385.
        return Math.min(PANEL_HEIGHT, Math.max(248, height - 20));
    }

    private int panelX() {
        return (width - panelWidth()) / 2;
    }

    private int panelY() {
        return (height - panelHeight()) / 2;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The dimmed backdrop is drawn in render instead.
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer world running while the settings screen is open.
        return false;
    }
}
