/*
 * Draws a centred panel describing one spell or cultivation method. The id is looked up in
 * ModSpells or CultivationMethods according to Kind. The panel keeps the 720x576 design aspect,
 * and every offset goes through sx/sy so the layout scales with it. Each frame, render picks
 * either the standard layout (icon, metadata grid and wrapped description) or a vertical poem
 * layout, depending on ClientData's poem-description flag. Subclasses may override the three hooks
 * to add a primary action button and a status line. Closing always reinstates the parent screen
 * passed at construction.
 */
package com.example.immortal_cultivation_mod.screen;

import com.example.immortal_cultivation_mod.attachment.CultivationMethods;
import com.example.immortal_cultivation_mod.client.ClientData;
import com.example.immortal_cultivation_mod.spell.ModSpells;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Shared description screen for spells and cultivation methods.
 */
public class TechniqueDescriptionScreen extends Screen {
    /**
     * Selects which registry the id is resolved against and which set of metadata entries
     * metadata() builds.
     */
    protected enum Kind {
        SPELL,
        METHOD
    }

    /**
     * Design canvas size; sx and sy scale offsets written against this size to the real panel.
     */
    private static final int DESIGN_WIDTH = 720;
    private static final int DESIGN_HEIGHT = 576;
    private static final int CONTENT_Y_OFFSET = 18;
    /**
     * Applied to every glyph drawn by drawVerticalColumn in the poem layout.
     */
    private static final ResourceLocation POEM_FONT = ResourceLocation.fromNamespaceAndPath(
            "immortal_cultivation_mod",
            "aidian_full_numbers");
    /**
     * Only the none fallback in literalOrNone uses this prefix; label keys use the shorter prefix
     * in metadata(String, Component, int).
     */
    private static final String SCREEN_PREFIX = "screen.immortal_cultivation_mod.description.";

    protected final Kind kind;
    protected final String techniqueId;

    /**
     * Handed to setScreen on close; null therefore leaves no screen open.
     */
    @Nullable
    private final Screen parent;

    /**
     * Protected so subclasses can supply the action hooks. The title is resolved through the
     * static resolveName because instance fields are not yet set when super runs.
     */
    protected TechniqueDescriptionScreen(Kind kind, String techniqueId, @Nullable Screen parent) {
        super(resolveName(kind, techniqueId));
        this.kind = kind;
        this.techniqueId = techniqueId;
        this.parent = parent;
    }

    public static TechniqueDescriptionScreen spell(Screen parent, String spellId) {
        return new TechniqueDescriptionScreen(Kind.SPELL, spellId, parent);
    }

    public static TechniqueDescriptionScreen method(Screen parent, String methodId) {
        return new TechniqueDescriptionScreen(Kind.METHOD, methodId, parent);
    }

    @Override
    protected void init() {
        Component primary = primaryActionLabel();
        // Buttons sit 48 design units above the panel bottom. Their height never drops below 18
        // px, so they stay usable on a shrunken panel.
        int buttonY = panelY() + panelHeight() - sy(48);
        int buttonWidth = sx(150);
        int buttonHeight = Math.max(18, sy(28));

        // With no primary label, a single Done button is centred on the panel.
        if (primary == null) {
            addRenderableWidget(new CultivationGuiButton(
                    panelX() + (panelWidth() - buttonWidth) / 2,
                    buttonY,
                    buttonWidth,
                    buttonHeight,
                    Component.translatable("gui.done"),
                    this::onClose));
            return;
        }

        // The two buttons are centred as a pair. At full design size the pair is 150 * 2 + 18 =
        // 318 wide, so the first one starts (720 - 318) / 2 = 201 units from the panel left.
        int gap = sx(18);
        int totalWidth = buttonWidth * 2 + gap;
        int firstX = panelX() + (panelWidth() - totalWidth) / 2;
        addRenderableWidget(new CultivationGuiButton(firstX, buttonY, buttonWidth, buttonHeight, primary, this::performPrimaryAction));
        addRenderableWidget(new CultivationGuiButton(firstX + buttonWidth + gap, buttonY, buttonWidth, buttonHeight,
                Component.translatable("gui.back"), this::onClose));
    }

    /**
     * Hook for subclasses; returning non-null switches init to the two-button row.
     */
    @Nullable
    protected Component primaryActionLabel() {
        return null;
    }

    /**
     * Runs when the primary button is clicked; does nothing by default.
     */
    protected void performPrimaryAction() {
    }

    /**
     * Hook for a coloured line drawn above the buttons; null draws nothing.
     */
    @Nullable
    protected Component statusText() {
        return null;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Panel geometry is recomputed from the current width and height on every call, because no
        // layout values are cached.
        int left = panelX();
        int top = panelY();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();

        // Translucent overlay behind the panel.
        graphics.fill(0, 0, width, height, 0xA0101716);

        // The landscape texture forms the panel itself; the fill above only dims the world around
        // it.
        CultivationGuiTextures.drawLandscape(graphics, left, top, panelWidth, panelHeight);

        Component name = resolveName(kind, techniqueId);
        // The title is centred 24 units from the top and shrunk by drawCenteredFitted if it is
        // wider than the panel minus 190 units.
        drawCenteredFitted(graphics, name, left + panelWidth / 2, top + sy(24), panelWidth - sx(190), 0xFF38352E);

        // TechniqueDescriptions reads the same flag when choosing poem text, so the layout and the
        // text style always match.
        if (ClientData.chinesePoemDescriptions()) {
            renderPoemLayout(graphics, left, top, panelWidth, panelHeight);
        } else {
            renderStandardLayout(graphics, left, top, panelWidth, panelHeight);
        }

        Component status = statusText();
        if (status != null) {
            // Drawn 69 units above the bottom, which is just above the button row at 48.
            drawCenteredFitted(graphics, status, left + panelWidth / 2, top + panelHeight - sy(69),
                    panelWidth - sx(120), 0xFF4B7958);
        }

        // The super call draws the widgets added in init last, so the buttons sit on top of the
        // panel.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Places a 92-unit icon slot at the left, a metadata grid starting 170 units in, and a
     * description box. The box runs from 242 units below the top to 79 units above the bottom,
     * with a minimum height of 24 px.
     */
    private void renderStandardLayout(GuiGraphics graphics, int left, int top, int panelWidth, int panelHeight) {
        ResourceLocation icon = resolveIcon();

        int iconSlot = sx(92);
        int iconX = left + sx(54);
        int iconY = top + sy(101);
        // A translucent fill plus an outline frames the icon slot; blitCentered draws the 82-unit
        // icon inside it.
        graphics.fill(iconX, iconY, iconX + iconSlot, iconY + iconSlot, 0x249A865B);
        graphics.renderOutline(iconX, iconY, iconSlot, iconSlot, 0x887F6B3D);
        TechniqueIcons.blitCentered(graphics, icon, iconX, iconY, iconSlot, sx(82));

        renderMetadata(graphics, left + sx(170), top + sy(96), panelWidth - sx(220));

        Component descriptionLabel = Component.translatable("screen.immortal_cultivation_mod.description_label");
        graphics.drawString(font, descriptionLabel, left + sx(54), top + sy(221), 0xFF665A46, false);

        int descriptionTop = top + sy(242);
        int descriptionBottom = top + panelHeight - sy(79);
        CultivationGuiText.drawFittedWrapped(graphics, font, resolveDescription(),
                left + sx(54), descriptionTop,
                panelWidth - sx(108), Math.max(24, descriptionBottom - descriptionTop),
                0xFF3F3A32, false);
    }

    /**
     * Writes text as vertical columns that advance right to left, starting just left of a 72-unit
     * icon in the top-right corner. Poem lines come first, then one column per metadata entry
     * after an extra gap.
     */
    private void renderPoemLayout(GuiGraphics graphics, int left, int top, int panelWidth, int panelHeight) {
        int iconSlot = sx(72);
        int iconX = left + panelWidth - sx(54) - iconSlot;
        int iconY = top + sy(100);
        graphics.fill(iconX, iconY, iconX + iconSlot, iconY + iconSlot, 0x249A865B);
        graphics.renderOutline(iconX, iconY, iconSlot, iconSlot, 0x887F6B3D);
        TechniqueIcons.blitCentered(graphics, resolveIcon(), iconX, iconY, iconSlot, sx(64));

        int columnStep = sx(40);
        int columnX = iconX - sx(30);
        int textTop = top + sy(133);
        int textBottom = top + panelHeight - sy(92);
        List<String> poemLines = poemLines(resolveDescription().getString());
        List<Metadata> metadata = metadata();
        List<String> metadataLines = new ArrayList<>();
        for (Metadata entry : metadata) {
            // Label and value are joined with a full-width colon, but sanitizePoemText turns that
            // colon into a space. For example, a label "Element" and value "fire" become "Element
            // fire".
            metadataLines.add(sanitizePoemText(entry.label().getString() + "：" + poemMetadataValue(entry)));
        }
        // Lengths are counted in code points, matching the per-code-point glyphs drawn later. The
        // starting value of 1 prevents a division by zero when there are no lines.
        int longestColumn = 1;
        for (String line : poemLines) {
            longestColumn = Math.max(longestColumn, line.codePointCount(0, line.length()));
        }
        for (String line : metadataLines) {
            longestColumn = Math.max(longestColumn, line.codePointCount(0, line.length()));
        }
        int availableHeight = Math.max(1, textBottom - textTop);
        // Per-character spacing is capped at 40 units and shrunk so the longest column fits. At
        // design size the available height is 576 - 133 - 92 = 351; with a longest column of 12
        // the step is min(40, 351 / 12) = 29.
        int characterStep = Math.max(1, Math.min(sy(40), availableHeight / longestColumn));

        for (int i = 0; i < poemLines.size(); i++) {
            drawVerticalColumn(graphics, poemLines.get(i), columnX, textTop, characterStep, longestColumn, 0xFF3F3A32);
            columnX -= columnStep;
            // Methods get an extra 12-unit gap after every second line, pairing lines as couplets,
            // but never after the last poem line.
            if (kind == Kind.METHOD && (i + 1) % 2 == 0 && i + 1 < poemLines.size()) {
                columnX -= sx(12);
            }
        }

        // Separates the metadata columns from the poem columns.
        columnX -= sx(12);
        for (int i = 0; i < metadata.size(); i++) {
            drawVerticalColumn(graphics, metadataLines.get(i), columnX, textTop, characterStep, longestColumn, metadata.get(i).color());
            columnX -= columnStep;
        }
    }

    /**
     * Splits on any line break (\R), sanitises and strips each line, and drops lines that end up
     * empty.
     */
    private static List<String> poemLines(String text) {
        List<String> lines = new ArrayList<>();
        for (String rawLine : text.split("\\R")) {
            String line = sanitizePoemText(rawLine).strip();
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * Replaces ASCII and full-width commas and colons with spaces, so no punctuation glyph
     * occupies a column cell.
     */
    private static String sanitizePoemText(String text) {
        return text.replace(',', ' ')
                .replace(':', ' ')
                .replace('，', ' ')
                .replace('：', ' ');
    }

    /**
     * Rewrites values by their raw key for vertical display. A qi cost of "1% qi / sec" becomes
     * "1%气/秒". A cooldown of "12.5s" loses its trailing s. Parentheses of both widths are stripped
     * from proficiency text.
     */
    private String poemMetadataValue(Metadata metadata) {
        String value = metadata.value().getString();
        if ("qi_cost_label".equals(metadata.key())) {
            value = value.replaceAll("(?i)max\\s+qi\\b", "最大气")
                    .replaceAll("(?i)\\s*\\bqi\\b", "气")
                    .replaceAll("(?i)\\s*/\\s*sec\\b", "/秒");
        }
        if ("cooldown_label".equals(metadata.key())) {
            value = value.replaceFirst("(?i)(\\d+(?:\\.\\d+)?)s$", "$1");
        }
        if ("method_proficiency_label".equals(metadata.key())) {
            value = value.replace("（", "").replace("）", "")
                    .replace("(", "").replace(")", "");
        }
        return value;
    }

    /**
     * Draws one glyph per code point, cutting the text at maxCharacters. Each glyph is scaled so
     * its width fills the step minus a small gap, then centred horizontally on centerX.
     */
    private void drawVerticalColumn(GuiGraphics graphics, String text, int centerX, int startY,
                                    int characterStep, int maxCharacters, int color) {
        int[] codePoints = text.codePoints().limit(maxCharacters).toArray();
        for (int i = 0; i < codePoints.length; i++) {
            Component glyph = withPoemFont(Component.literal(new String(Character.toChars(codePoints[i]))));
            int glyphWidth = Math.max(1, font.width(glyph));
            // At step 29 and design size the target is 29 - 3 = 26 px; a glyph 8 px wide is then
            // scaled by 3.25.
            int targetSize = Math.max(1, characterStep - Math.max(1, sy(3)));
            float glyphScale = (float) targetSize / glyphWidth;
            // Push and pop keep each glyph's translate and scale from affecting later draws.
            graphics.pose().pushPose();
            graphics.pose().translate(centerX, startY + i * characterStep, 0.0F);
            graphics.pose().scale(glyphScale, glyphScale, 1.0F);
            // The x offset is in unscaled units because the scale is applied after the translate,
            // so the glyph ends up centred on centerX.
            graphics.drawString(font, glyph, -glyphWidth / 2, 0, color, false);
            graphics.pose().popPose();
        }
    }
    /**
     * Lays entries out in a three-column grid with 58-unit rows: the label on top and the value
     * fitted to the cell width below it. Six spell entries fill two rows; four method entries
     * leave one cell in the second row. At design size the available width is 500, giving cells of
     * (500 - 20) / 3 = 160.
     */
    private void renderMetadata(GuiGraphics graphics, int x, int y, int availableWidth) {
        List<Metadata> metadata = metadata();
        int gap = sx(10);
        int cellWidth = Math.max(62, (availableWidth - gap * 2) / 3);
        int rowHeight = sy(58);

        for (int i = 0; i < metadata.size(); i++) {
            int column = i % 3;
            int row = i / 3;
            int cellX = x + column * (cellWidth + gap);
            int cellY = y + row * rowHeight;
            Metadata entry = metadata.get(i);

            graphics.drawString(font, entry.label(), cellX, cellY, 0xFF786D5B, false);
            CultivationGuiText.drawFittedSingle(graphics, font, entry.value(), cellX, cellY + sy(18),
                    cellWidth, entry.color(), false);
        }
    }

    /**
     * Builds entries in display order. The key of each entry is what poemMetadataValue matches on.
     * An unknown id yields an empty list, so neither layout shows any metadata.
     */
    private List<Metadata> metadata() {
        List<Metadata> result = new ArrayList<>();
        if (kind == Kind.SPELL) {
            ModSpells.SpellDef spell = ModSpells.get(techniqueId);
            if (spell == null) {
                return result;
            }
            result.add(metadata("requirement_label", literalOrNone(spell.requiredLevel()), 0xFF725D23));
            result.add(metadata("element_label", TechniqueDescriptions.element(spell.element()), 0xFF326A55));
            result.add(metadata("method_tier_label", Component.translatable("method_tier.immortal_cultivation_mod." + spell.tier()), 0xFF7A5A18));
            result.add(metadata("qi_cost_label", Component.literal(spellCost(spell)), 0xFF275A6A));
            // Proficiency comes from the client-side cultivation data, so it reflects whatever
            // ClientData last held.
            result.add(metadata("method_proficiency_label", ModSpells.spellProficiencyLevel(ClientData.cultivationData, spell.id()), 0xFF70428B));
            result.add(metadata("cooldown_label", Component.literal(ModSpells.cooldownText(spell.id())), 0xFF6B5037));
            return result;
        }

        CultivationMethods.MethodDef method = CultivationMethods.get(techniqueId);
        if (method == null) {
            return result;
        }
        result.add(metadata("method_limit_label", literalOrNone(method.limitLevel()), 0xFF725D23));
        result.add(metadata("element_label", TechniqueDescriptions.element(method.element()), 0xFF326A55));
        result.add(metadata("method_tier_label", Component.translatable("method_tier.immortal_cultivation_mod." + method.tier()), 0xFF7A5A18));
        result.add(metadata("method_proficiency_label", CultivationMethods.methodProficiencyDescription(
                ClientData.cultivationData, method.id()), 0xFF70428B));
        return result;
    }

    /**
     * Label keys use the screen namespace without the description segment, unlike SCREEN_PREFIX.
     */
    private Metadata metadata(String labelKey, Component value, int color) {
        return new Metadata(labelKey, Component.translatable("screen.immortal_cultivation_mod." + labelKey), value, color);
    }

    /**
     * Null or blank values show the translated none text instead of an empty cell.
     */
    private Component literalOrNone(String value) {
        return value == null || value.isBlank()
                ? Component.translatable(SCREEN_PREFIX + "none")
                : Component.literal(value);
    }

    /**
     * Unknown methods need no check here, because TechniqueDescriptions.method returns its own
     * unknown text.
     */
    private Component resolveDescription() {
        if (kind == Kind.SPELL) {
            ModSpells.SpellDef spell = ModSpells.get(techniqueId);
            return spell == null ? Component.translatable("screen.immortal_cultivation_mod.unknown_spell") : TechniqueDescriptions.spell(spell);
        }
        return TechniqueDescriptions.method(techniqueId);
    }

    /**
     * Either kind falls back to TechniqueIcons.UNKNOWN_ICON when the id is not registered.
     */
    private ResourceLocation resolveIcon() {
        if (kind == Kind.SPELL) {
            ModSpells.SpellDef spell = ModSpells.get(techniqueId);
            return spell == null ? TechniqueIcons.UNKNOWN_ICON : TechniqueIcons.spell(spell);
        }
        CultivationMethods.MethodDef method = CultivationMethods.get(techniqueId);
        return method == null ? TechniqueIcons.UNKNOWN_ICON : TechniqueIcons.method(method);
    }

    private static Component resolveName(Kind kind, String techniqueId) {
        if (kind == Kind.SPELL) {
            ModSpells.SpellDef spell = ModSpells.get(techniqueId);
            return spell == null ? Component.translatable("screen.immortal_cultivation_mod.unknown_spell") : spell.name();
        }
        CultivationMethods.MethodDef method = CultivationMethods.get(techniqueId);
        return method == null ? Component.translatable("screen.immortal_cultivation_mod.unknown_method") : Component.translatable(method.nameKey());
    }

    /**
     * copy() yields a mutable component that can take the new style.
     */
    private static Component withPoemFont(Component component) {
        return component.copy().withStyle(style -> style.withFont(POEM_FONT));
    }

    /**
     * Four spell ids have fixed cost texts; all others show qiCost followed by " qi". These
     * strings are the ones poemMetadataValue rewrites.
     */
    private static String spellCost(ModSpells.SpellDef spell) {
        if ("weiya".equals(spell.id())) {
            return "1% qi / sec";
        }
        if ("zibao".equals(spell.id())) {
            return "all age";
        }
        if ("lianshen_shu".equals(spell.id())) {
            return "75% max qi";
        }
        if ("suokong_shu".equals(spell.id())) {
            return "100 / 700 / 2000 qi";
        }
        return spell.qiCost() + " qi";
    }

    /**
     * Draws unscaled when the text fits. Otherwise it scales uniformly around centerX, down to no
     * less than 0.45, so text needing more shrinking stays wider than maxWidth. For example, width
     * 600 against a maximum of 530 gives scale 0.883.
     */
    private void drawCenteredFitted(GuiGraphics graphics, Component text, int centerX, int y, int maxWidth, int color) {
        int textWidth = font.width(text);
        if (textWidth <= maxWidth) {
            graphics.drawString(font, text, centerX - textWidth / 2, y, color, false);
            return;
        }
        float scale = Math.max(0.45F, maxWidth / (float) Math.max(1, textWidth));
        graphics.pose().pushPose();
        graphics.pose().translate(centerX, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.drawString(font, text, -textWidth / 2, 0, color, false);
        graphics.pose().popPose();
    }

    /**
     * Fits the design aspect into the window minus an 8 px margin on each side, using at least
     * 320x256. For a 640x360 window: width min(720, 624) = 624 gives height 499, which exceeds
     * 344, so the height becomes 344 and the width round(344 * 1.25) = 430.
     */
    private int panelWidth() {
        int maxWidth = Math.max(320, width - 16);
        int maxHeight = Math.max(256, height - 16);
        int panelWidth = Math.min(DESIGN_WIDTH, maxWidth);
        int panelHeight = Math.round(panelWidth * DESIGN_HEIGHT / (float) DESIGN_WIDTH);
        if (panelHeight > maxHeight) {
            panelHeight = maxHeight;
            panelWidth = Math.round(panelHeight * DESIGN_WIDTH / (float) DESIGN_HEIGHT);
        }
        return panelWidth;
    }

    /**
     * Derived from the width on every call so that both always keep the 720:576 ratio; 430 gives
     * 344.
     */
    private int panelHeight() {
        return Math.round(panelWidth() * DESIGN_HEIGHT / (float) DESIGN_WIDTH);
    }

    private int panelX() {
        return (width - panelWidth()) / 2;
    }

    private int panelY() {
        return (height - panelHeight()) / 2;
    }

    /**
     * Scales a design offset to the panel and never returns less than 1. At panel width 430,
     * sx(150) = round(150 * 430 / 720) = 90.
     */
    private int sx(int value) {
        return Math.max(1, Math.round(value * (panelWidth() / (float) DESIGN_WIDTH)));
    }

    private int sy(int value) {
        return Math.max(1, Math.round(value * (panelHeight() / (float) DESIGN_HEIGHT)));
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The frame in render() supplies the whole backdrop.
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * key holds the raw label key, used to match the entry in poemMetadataValue; label is its
     * translated form.
     */
    private record Metadata(String key, Component label, Component value, int color) {
    }
}
