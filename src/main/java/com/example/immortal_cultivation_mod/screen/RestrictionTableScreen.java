/*
 * Client screen for a weapon restriction table, where the player picks how many layers of each
 * restriction type to carve into the weapon in slot 0. The counts live only in `selected` until
 * the carve button sends them to the server in one payload; an evolve button sends a bare request
 * instead. Progress, tier, the busy flag and the weapon slot come from the menu, so
 * `refreshButtons` re-reads them on every tick and after every click. Each hover test shares the
 * row geometry used by the render methods, so moving a panel means changing both.
 */
package com.example.immortal_cultivation_mod.screen;

import com.example.immortal_cultivation_mod.item.WeaponRestrictionSystem;
import com.example.immortal_cultivation_mod.network.RestrictionPayloads;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public class RestrictionTableScreen extends AbstractContainerScreen<RestrictionTableMenu> {
    private static final int INK = 0xFF38352E;
    private static final int MUTED_INK = 0xFF756F63;
    private static final int GOLD = 0xFF9B7C43;
    private static final int GOLD_BRIGHT = 0xFFB58A3E;
    private static final int GOLD_DARK = 0xFF7A5A28;
    private static final int JADE = 0xFF315E50;
    private static final int JADE_BRIGHT = 0xFF4A8A71;
    private static final int PARCHMENT = 0xDDEDE7DB;
    private static final int PARCHMENT_ROW = 0xC8F1ECE1;
    private static final int PARCHMENT_HOVER = 0xE8E6E0D4;
    private static final int PARCHMENT_SELECTED = 0xE8D6E2D7;
    private static final int PARCHMENT_BORDER = 0xFFAAA18F;

    private static final int LEFT_PANEL_X = 8;
    private static final int RIGHT_PANEL_X = 218;
    private static final int SIDE_PANEL_WIDTH = 134;
    /**
     * Top of each 28-pixel-high row. Types 0 to 3 use these rows on the left panel and types 4 and
     * up reuse them on the right; `ROW_Y[3]` on the right is the total-layers core row.
     */
    private static final int[] ROW_Y = {34, 64, 94, 124};
    private static final int LEFT_SIGIL_X = 11;
    private static final int RIGHT_SIGIL_X = 323;
    private static final int SIGIL_SIZE = 26;
    private static final int SIGIL_FRAME_SIZE = SIGIL_SIZE + 2;
    private static final int LEFT_COUNT_X = 48;
    private static final int RIGHT_COUNT_X = 311;

    /**
     * Indexed by restriction type ordinal in `renderRestrictionRow`, so this order must follow the
     * order of `RestrictionType.values()`.
     */
    private static final ResourceLocation[] SIGILS = {
            sigil("sharpness"),
            sigil("spirit_gathering"),
            sigil("spirit_devouring"),
            sigil("swift_flight"),
            sigil("sturdy"),
            sigil("qi_storage"),
            sigil("armor_breaking")
    };

    /**
     * Pending layer count per restriction type, by ordinal; never negative, and adjust keeps their
     * sum within what the weapon has room for.
     */
    private final int[] selected = new int[WeaponRestrictionSystem.RestrictionType.values().length];
    private CarvedButton carveButton;
    private CarvedButton evolveButton;

    public RestrictionTableScreen(RestrictionTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = RestrictionTableMenu.IMAGE_WIDTH;
        this.imageHeight = RestrictionTableMenu.IMAGE_HEIGHT;
        this.inventoryLabelX = RestrictionTableMenu.PLAYER_INV_X;
        this.inventoryLabelY = 193;
        this.titleLabelX = 0;
        this.titleLabelY = 0;
    }

    private static ResourceLocation sigil(String name) {
        return ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod",
                "textures/gui/restriction/" + name + ".png");
    }

    @Override
    protected void init() {
        super.init();
        // Both buttons sit at the same spot; `refreshButtons` makes at most one of them visible at
        // a time.
        carveButton = addRenderableWidget(new CarvedButton(leftPos + 143, topPos + 129, 74, 20,
                Component.translatable("screen.immortal_cultivation_mod.restriction_table.carve"),
                () -> PacketDistributor.sendToServer(new RestrictionPayloads.ServerboundStartCarving(
                        Arrays.stream(selected).boxed().toList()))));
        evolveButton = addRenderableWidget(new CarvedButton(leftPos + 143, topPos + 129, 74, 20,
                Component.translatable("screen.immortal_cultivation_mod.restriction_table.evolve"),
                () -> PacketDistributor.sendToServer(new RestrictionPayloads.ServerboundEvolve())));
        refreshButtons();
    }

    private void adjust(int index, int direction) {
        // Shift-clicking moves a count by ten instead of one.
        int step = Screen.hasShiftDown() ? 10 : 1;
        if (direction < 0) {
            selected[index] = Math.max(0, selected[index] - step);
        } else {
            // 72 layers is the most a weapon can hold
            int room = Math.max(0, WeaponRestrictionSystem.MAX_LAYERS - menu.progress() - selectedTotal());
            // The room is clamped to zero so an over-full table adds nothing rather than
            // subtracting. Example with a cap of 72, progress 60 and 8 already selected: room is
            // 4, so a shift-click adds 4, not 10.
            selected[index] += Math.min(step, room);
        }
        refreshButtons();
    }

    private int selectedTotal() {
        return Arrays.stream(selected).sum();
    }

    private void refreshButtons() {
        // Null checks skip a button that `init` has not created yet.
        if (carveButton != null) {
            // Carving is only offered below the layer cap; it is enabled only when the table is
            // idle, holds a weapon and the selection is non-empty and fits the remaining room.
            carveButton.visible = menu.progress() < WeaponRestrictionSystem.MAX_LAYERS;
            carveButton.active = !menu.active() && !menu.getSlot(0).getItem().isEmpty()
                    && selectedTotal() > 0
                    && selectedTotal() <= WeaponRestrictionSystem.MAX_LAYERS - menu.progress();
        }
        if (evolveButton != null) {
            // Evolving replaces carving once the layer cap is reached, and is hidden at the top
            // tier, so at full layers and `MAX_TIER` neither button shows.
            evolveButton.visible = menu.progress() >= WeaponRestrictionSystem.MAX_LAYERS
                    && menu.tier() < WeaponRestrictionSystem.MAX_TIER;
            evolveButton.active = evolveButton.visible && !menu.active() && !menu.getSlot(0).getItem().isEmpty();
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Once the weapon reaches the cap, any pending selection has no room left, so it is
        // dropped to keep the counts and totals consistent.
        if (menu.progress() >= WeaponRestrictionSystem.MAX_LAYERS && selectedTotal() > 0) {
            Arrays.fill(selected, 0);
        }
        // Runs every tick because progress, tier, the busy flag and the slot contents can change
        // without any input on this screen.
        refreshButtons();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Left click adds and right click removes; clicks on a sigil are consumed and ignored
        // entirely while the table is busy.
        if (!menu.active() && (button == 0 || button == 1)) {
            for (int i = 0; i < selected.length; i++) {
                if (isOverSigil(i, mouseX, mouseY)) {
                    adjust(i, button == 0 ? 1 : -1);
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;

        // Drawing order matters: the background first, then rows, then the centre panels and slot
        // frames on top.
        CultivationGuiTextures.drawLandscape(graphics, x, y, imageWidth, imageHeight);
        for (int i = 0; i < selected.length; i++) {
            renderRestrictionRow(graphics, i, mouseX, mouseY);
        }
        renderCoreRow(graphics, mouseX, mouseY);

        // Centre parchment panel between the two side columns, holding the tier, weapon slot and
        // progress text.
        graphics.fill(x + 146, y + 32, x + 214, y + 153, PARCHMENT);
        graphics.renderOutline(x + 146, y + 32, 68, 121, PARCHMENT_BORDER);

        graphics.fill(x + 150, y + 54, x + 210, y + 96, 0xB8DCE5DA);
        graphics.renderOutline(x + 150, y + 54, 60, 42, JADE);

        // The slot frame starts one pixel before the item position so the 16-pixel item sits
        // inside an 18-pixel fill.
        int slotX = x + RestrictionTableMenu.WEAPON_X - 1;
        int slotY = y + RestrictionTableMenu.WEAPON_Y - 1;
        graphics.fill(slotX, slotY, slotX + 18, slotY + 18, 0xFFDCD6C9);
        graphics.renderOutline(slotX - 1, slotY - 1, 20, 20, GOLD);

        int inventoryLeft = x + RestrictionTableMenu.PLAYER_INV_X - 5;
        int inventoryTop = y + RestrictionTableMenu.PLAYER_INV_Y - 17;
        // Width 9 * 18 + 10 covers nine slot columns plus five pixels of margin each side; the top
        // sits 17 pixels above the slots to leave room for the inventory label.
        graphics.fill(inventoryLeft, inventoryTop, inventoryLeft + 9 * 18 + 10, inventoryTop + 96,
                PARCHMENT);
        graphics.renderOutline(inventoryLeft, inventoryTop, 9 * 18 + 10, 96, GOLD_DARK);
        renderInventorySlots(graphics, x, y);
    }

    private void renderRestrictionRow(GuiGraphics graphics, int index, int mouseX, int mouseY) {
        int row = index < 4 ? index : index - 4;
        int panelX = index < 4 ? LEFT_PANEL_X : RIGHT_PANEL_X;
        int sigilX = index < 4 ? LEFT_SIGIL_X : RIGHT_SIGIL_X;
        int rowY = ROW_Y[row];
        boolean hovered = isOverSigil(index, mouseX, mouseY);
        boolean chosen = selected[index] > 0;

        // A chosen row keeps its selected fill even while hovered, but hovering wins for the
        // border so the click target stays visible.
        int background = chosen ? PARCHMENT_SELECTED : (hovered ? PARCHMENT_HOVER : PARCHMENT_ROW);
        int border = hovered ? GOLD_BRIGHT : (chosen ? JADE_BRIGHT : PARCHMENT_BORDER);
        graphics.fill(leftPos + panelX, topPos + rowY, leftPos + panelX + SIDE_PANEL_WIDTH,
                topPos + rowY + 28, background);
        graphics.renderOutline(leftPos + panelX, topPos + rowY, SIDE_PANEL_WIDTH, 28, border);

        graphics.fill(leftPos + sigilX - 1, topPos + rowY,
                leftPos + sigilX + SIGIL_FRAME_SIZE - 1, topPos + rowY + 28, background);
        graphics.renderOutline(leftPos + sigilX - 1, topPos + rowY, 28, 28, border);
        // Tints the sigil texture jade; the colour is reset right after so later draws are not
        // tinted.
        graphics.setColor(0.19F, 0.35F, 0.31F, 1.0F);
        // Draws the whole 128 by 128 texture scaled down into a 26-pixel square.
        graphics.blit(SIGILS[index], leftPos + sigilX, topPos + rowY + 1, SIGIL_SIZE, SIGIL_SIZE,
                0.0F, 0.0F, 128, 128, 128, 128);
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);

        // Greys the whole row while the table is busy, matching `mouseClicked`, which then ignores
        // clicks.
        if (menu.active()) {
            graphics.fill(leftPos + panelX, topPos + rowY, leftPos + panelX + SIDE_PANEL_WIDTH,
                    topPos + rowY + 28, 0x559A968C);
        }
    }

    private void renderCoreRow(GuiGraphics graphics, int mouseX, int mouseY) {
        // The core row reuses the fourth row slot of the right panel and only shows a hover
        // border; its text comes from `renderLabels`.
        int rowY = ROW_Y[3];
        boolean hovered = isOverCore(mouseX, mouseY);
        int border = hovered ? GOLD_BRIGHT : PARCHMENT_BORDER;
        graphics.fill(leftPos + RIGHT_PANEL_X, topPos + rowY,
                leftPos + RIGHT_PANEL_X + SIDE_PANEL_WIDTH, topPos + rowY + 28, PARCHMENT_ROW);
        graphics.renderOutline(leftPos + RIGHT_PANEL_X, topPos + rowY, SIDE_PANEL_WIDTH, 28, border);
    }

    private void renderInventorySlots(GuiGraphics graphics, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                renderSlotFrame(graphics, x + RestrictionTableMenu.PLAYER_INV_X + column * 18,
                        y + RestrictionTableMenu.PLAYER_INV_Y + row * 18);
            }
        }
        // The hotbar row is drawn 58 pixels down: three rows of 18 plus a 4-pixel gap.
        for (int column = 0; column < 9; column++) {
            renderSlotFrame(graphics, x + RestrictionTableMenu.PLAYER_INV_X + column * 18,
                    y + RestrictionTableMenu.PLAYER_INV_Y + 58);
        }
    }

    private void renderSlotFrame(GuiGraphics graphics, int x, int y) {
        graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF9F9788);
        graphics.fill(x, y, x + 16, y + 16, 0xFFE5DFD3);
        graphics.renderOutline(x - 1, y - 1, 18, 18, 0xFF7E786D);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label coordinates are relative to the screen's top-left corner, not the window.
        graphics.drawString(font, title, (imageWidth - font.width(title)) / 2, 14, 0xFF2C2A24, false);

        // The tier number is appended to the key, so each tier needs its own translation entry.
        Component tier = Component.translatable("weapon_tier.immortal_cultivation_mod."
                + menu.tier());
        drawCenteredText(graphics, tier, imageWidth / 2, 38, 0xFF7A5A28);
        drawCenteredText(graphics, Component.translatable("screen.immortal_cultivation_mod."
                + "restriction_table.progress", menu.progress()), imageWidth / 2, 105, 0xFF38352E);

        WeaponRestrictionSystem.RestrictionType[] types = WeaponRestrictionSystem.RestrictionType.values();
        for (int i = 0; i < types.length; i++) {
            boolean left = i < 4;
            int row = left ? i : i - 4;
            Component name = Component.translatable("screen.immortal_cultivation_mod."
                    + "restriction_table.short." + types[i].id());
            int nameX = left ? 61 : 221;
            drawFittedText(graphics, name, nameX, ROW_Y[row] + 10, 78,
                    selected[i] > 0 ? INK : MUTED_INK);
            int countX = left ? LEFT_COUNT_X : RIGHT_COUNT_X;
            drawCenteredText(graphics, Component.literal(Integer.toString(selected[i])), countX,
                    ROW_Y[row] + 10, selected[i] > 0 ? JADE : MUTED_INK);
        }

        Component layers = Component.translatable("screen.immortal_cultivation_mod."
                + "restriction_table.total_layers");
        drawFittedText(graphics, layers, 238, ROW_Y[3] + 10, 58, MUTED_INK);
        // Shows progress plus pending selection, i.e. the layer count the weapon would have after
        // carving.
        drawCenteredText(graphics, Component.literal(Integer.toString(menu.progress() + selectedTotal())),
                320, ROW_Y[3] + 10, JADE);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF4B3C29, false);
    }

    private void drawCenteredText(GuiGraphics graphics, Component text, int centerX, int y, int color) {
        graphics.drawString(font, text, centerX - font.width(text) / 2, y, color, false);
    }

    /**
     * Text narrower than `maxWidth` is drawn as is; wider text is shrunk uniformly, but never
     * below 55%, so a very long name may still overrun.
     */
    private void drawFittedText(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int color) {
        int width = font.width(text);
        if (width <= maxWidth) {
            graphics.drawString(font, text, x, y, color, false);
            return;
        }
        float scale = Math.max(0.55F, maxWidth / (float) width);
        graphics.pose().pushPose();
        graphics.pose().scale(scale, scale, 1.0F);
        // Coordinates are divided by the scale because the pose is scaled too. Example: width 100
        // and max 78 give scale 0.78, and x 61 becomes 78, which lands back at about 61 on screen.
        graphics.drawString(font, text, Math.round(x / scale), Math.round(y / scale), color, false);
        graphics.pose().popPose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawing the base screen first keeps the tooltips drawn below on top of every widget.
        super.render(graphics, mouseX, mouseY, partialTick);
        for (int i = 0; i < selected.length; i++) {
            // Tooltips use the whole row panel while clicks use only the sigil frame; the break
            // stops at the first hovered row so only one tooltip shows.
            if (isOverRow(i, mouseX, mouseY)) {
                WeaponRestrictionSystem.RestrictionType type = WeaponRestrictionSystem.RestrictionType.values()[i];
                graphics.renderTooltip(font, List.of(
                        Component.translatable("restriction.immortal_cultivation_mod." + type.id()).getVisualOrderText(),
                        Component.translatable("restriction.immortal_cultivation_mod."
                                + type.id() + ".description").getVisualOrderText(),
                        Component.translatable("screen.immortal_cultivation_mod."
                                + "restriction_table.click_hint").getVisualOrderText()
                ), mouseX, mouseY);
                break;
            }
        }
        if (isOverCore(mouseX, mouseY)) {
            graphics.renderTooltip(font, Component.translatable("screen.immortal_cultivation_mod."
                    + "restriction_table.layer_status", menu.progress() + selectedTotal()), mouseX, mouseY);
        }
        // Adds the usual item tooltip for hovered inventory slots.
        renderTooltip(graphics, mouseX, mouseY);
    }

    /**
     * The hit box starts one pixel left of the sigil, matching the drawn frame; bounds are
     * half-open, so the right and bottom edges belong to the neighbour.
     */
    private boolean isOverSigil(int index, double mouseX, double mouseY) {
        int row = index < 4 ? index : index - 4;
        int x = leftPos + (index < 4 ? LEFT_SIGIL_X - 1 : RIGHT_SIGIL_X - 1);
        int y = topPos + ROW_Y[row];
        return mouseX >= x && mouseX < x + SIGIL_FRAME_SIZE && mouseY >= y && mouseY < y + 28;
    }

    private boolean isOverRow(int index, double mouseX, double mouseY) {
        int row = index < 4 ? index : index - 4;
        int x = leftPos + (index < 4 ? LEFT_PANEL_X : RIGHT_PANEL_X);
        int y = topPos + ROW_Y[row];
        return mouseX >= x && mouseX < x + SIDE_PANEL_WIDTH && mouseY >= y && mouseY < y + 28;
    }

    private boolean isOverCore(double mouseX, double mouseY) {
        int x = leftPos + RIGHT_PANEL_X;
        int y = topPos + ROW_Y[3];
        return mouseX >= x && mouseX < x + SIDE_PANEL_WIDTH && mouseY >= y && mouseY < y + 28;
    }

    /**
     * Button whose look comes from `CultivationGuiTextures` and whose press runs the supplied
     * action, here a packet send.
     */
    private static final class CarvedButton extends AbstractButton {
        private final Runnable action;

        private CarvedButton(int x, int y, int width, int height, Component message, Runnable action) {
            super(x, y, width, height, message);
            this.action = action;
        }

        @Override
        public void onPress() {
            action.run();
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Passes `active` so a disabled button draws in its inactive style.
            CultivationGuiTextures.drawButton(graphics, getX(), getY(), width, height,
                    active, isHoveredOrFocused());
            CultivationGuiTextures.drawButtonText(graphics, getMessage(), getX(), getY(),
                    width, height, active);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
            defaultButtonNarrationText(narrationElementOutput);
        }
    }
}
