/*
 * Checks the mod's screens: the settings screen's toggles, the technique description screens, the
 * rules that pick description keys, the wanted poster and the custom button. Each test starts with
 * poem descriptions off and ends by clearing the screen before stopping the host. Buttons are
 * pressed by sending a left click one pixel inside a widget's corner to the open screen, and drawn
 * text is captured by rendering into a GuiGraphics that records each string.
 */
package com.example.immortal_cultivation_mod.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.client.ClientData;
import com.example.immortal_cultivation_mod.event.ServerEvents;
import com.example.immortal_cultivation_mod.magicritual.item.custom.ZhenpanItem;
import com.example.immortal_cultivation_mod.spell.JindanCreativeFlight;
import com.example.immortal_cultivation_mod.spell.ModSpells;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.HostExample;

class CultivationScreensTest {
    private final Minecraft minecraft = Minecraft.getInstance();
    private HostExample host;
    private ServerPlayer player;

    @BeforeEach
    void join() {
        host = HostExample.start();
        player = host.player;
        // Poem descriptions start off in every test, since two of the tests change that setting.
        ClientData.setChinesePoemDescriptions(false);
    }

    @AfterEach
    void stop() {
        // The screen is cleared before the host stops, so no screen from this test stays open.
        minecraft.setScreen(null);
        host.stop();
    }

    /**
     * Sends a left-button press (button 0) to whichever screen is open, one pixel inside the
     * widget's top-left corner, so the click lands on that widget.
     */
    private static void click(AbstractWidget widget) {
        minecraft().screen.mouseClicked(widget.getX() + 1, widget.getY() + 1, 0);
    }

    private static Minecraft minecraft() {
        return Minecraft.getInstance();
    }

    /**
     * Returns the first argument of a translatable label as a string; for the toggles this is the
     * component naming the current setting.
     */
    private static String onOff(Component label) {
        return ((Component) ((TranslatableContents) label.getContents()).getArgs()[0]).getString();
    }

    /**
     * Renders with the mouse at (0, 0) and returns the drawn strings in drawing order.
     */
    private List<String> render(Screen screen) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0.0F);
        return graphics.drawnText().stream().map(GuiGraphics.DrawnText::text).toList();
    }

    @Test
    void theSettingsTogglesFlipRelabelAndReachTheServerAndDoneCloses() {
        minecraft.setScreen(new CultivationSettingsScreen());
        // With the default cultivation data the settings screen has 7 widgets.
        assertEquals(7, minecraft.screen.children().size());

        // Setting the player's level to this realm string and syncing it to the client adds an
        // eighth widget.
        ModAttachments.setData(player, ModAttachments.getData(player).withCultivationLevel("金丹初期"));
        ServerEvents.syncPlayerData(player);
        minecraft.setScreen(new CultivationSettingsScreen());
        List<AbstractWidget> buttons = minecraft.screen.children();
        assertEquals(8, buttons.size());
        boolean poem = ClientData.chinesePoemDescriptions();
        // Widget 4 toggles poem descriptions, and once they are on, its label argument reads as
        // the on key.
        click(buttons.get(4));
        assertEquals(!poem, ClientData.chinesePoemDescriptions());
        assertEquals("screen.immortal_cultivation_mod.settings.on", onOff(buttons.get(4).getMessage()));

        // Widget 5 switches plate payment to qi first and widget 6 turns on creative flight, and
        // both reach the server-side checks below.
        click(buttons.get(5));
        click(buttons.get(6));
        assertTrue(ZhenpanItem.qiFirst(player));
        assertTrue(JindanCreativeFlight.isEnabled(player));
        assertEquals("screen.immortal_cultivation_mod.settings.payment_qi_spirit_stone", onOff(buttons.get(5).getMessage()));

        // Widget 7 closes the screen.
        click(buttons.get(7));
        assertNull(minecraft.screen);

        // After a rejoin, a sync leaves the client's flight flag false. Once flight is enabled on
        // the server and the player rejoins again, the client sees it on, along with the qi-first
        // payment setting.
        ServerPlayer back = host.rejoin(player);
        ClientData.setJindanCreativeFlight(false);
        ServerEvents.syncPlayerData(back);
        assertFalse(ClientData.jindanCreativeFlight());
        JindanCreativeFlight.setEnabled(back, true);
        host.rejoin(back);
        assertTrue(ClientData.jindanCreativeFlight());
        assertTrue(ClientData.formationPlateQiFirst());
    }

    @Test
    void techniqueScreensShowTitleMetadataAndDescriptionAndReturnToTheirParent() {
        Screen parent = new CultivationSettingsScreen();
        minecraft.setScreen(TechniqueDescriptionScreen.spell(parent, "fireball"));
        List<String> shown = render(minecraft.screen);
        // The fireball screen's drawn lines include the spell's title key, realm, element, cost
        // and cast time.
        assertTrue(shown.containsAll(List.of("spell.immortal_cultivation_mod.fireball", "练气", "火", "20 qi", "2.0s")));
        // The description is wrapped to the panel's width.
        assertTrue(String.join("", shown).contains("spell.immortal_cultivation_mod.fireball.description"));
        // The first widget returns to the parent, and the open screen afterwards is that very
        // parent object.
        click(minecraft.screen.children().getFirst());
        assertSame(parent, minecraft.screen);

        ClientData.setChinesePoemDescriptions(true);
        // In poem mode the method screen for hanti_bingqin still shows its title key and these
        // strings, and has one widget.
        minecraft.setScreen(TechniqueDescriptionScreen.method(parent, "hanti_bingqin"));
        shown = render(minecraft.screen);
        assertTrue(shown.contains("method.immortal_cultivation_mod.hanti_bingqin"));
        assertTrue(shown.containsAll(List.of("冰", "化")), shown.toString());
        assertEquals(1, minecraft.screen.children().size());
    }

    @Test
    void descriptionsPickTheirKeysAndFallBacks() {
        // Spell and method ids select their description keys, blood_demon_jindan shares
        // blood_demon's special key, unknown methods and elements fall back to fixed keys, and a
        // real element string is shown as given.
        assertEquals("spell.immortal_cultivation_mod.wind_blade.description",
                TechniqueDescriptions.spell(ModSpells.get("wind_blade")).getString());
        assertEquals("method_special.immortal_cultivation_mod.blood_demon", TechniqueDescriptions.methodEffectKey("blood_demon_jindan"));
        assertEquals("method_special.immortal_cultivation_mod.hanti_bingqin", TechniqueDescriptions.methodEffectKey("hanti_bingqin"));
        assertEquals("method_special.immortal_cultivation_mod.none", TechniqueDescriptions.methodEffectKey("clear_heart"));
        assertEquals("screen.immortal_cultivation_mod.unknown_method", TechniqueDescriptions.method("no_such").getString());
        assertEquals("screen.immortal_cultivation_mod.description.none", TechniqueDescriptions.element("any").getString());
        assertEquals("火", TechniqueDescriptions.element("火").getString());

        // With poem descriptions on, wind_blade and clear_heart resolve to the poem fallback keys.
        ClientData.setChinesePoemDescriptions(true);
        assertEquals("screen.immortal_cultivation_mod.description.spell_poem_fallback",
                TechniqueDescriptions.spell(ModSpells.get("wind_blade")).getString());
        assertEquals("screen.immortal_cultivation_mod.description.method_poem_fallback",
                TechniqueDescriptions.method("clear_heart").getString());
    }

    @Test
    void theWantedPosterShowsWhoWhatAndTheRewardAndClosesOnEscOrE() {
        // GLFW key 256 is Escape and 69 is E. Each pass opens a fresh poster, checks its two text
        // lines, checks that A (65) is ignored, then checks that the key closes the poster.
        for (int key : new int[] {256, 69}) {
            minecraft.setScreen(new WantedOrderScreen("liusan", "Liusan", "金丹后期", "item.immortal_cultivation_mod.spirit_stone", 30));
            assertEquals(List.of("Liusan/金丹后期", "screen.immortal_cultivation_mod.wanted_reward"), render(minecraft.screen));
            assertFalse(minecraft.screen.keyPressed(65, 0, 0));
            assertTrue(minecraft.screen.keyPressed(key, 0, 0));
            assertNull(minecraft.screen);
        }
    }

    @Test
    void theModButtonRunsItsActionAndShrinksALongLabel() {
        // A one-element array lets the lambda count presses.
        int[] pressed = {0};
        CultivationGuiButton button = new CultivationGuiButton(0, 0, 60, 20, Component.literal("Go"), () -> pressed[0]++);
        // A click at (5, 5) is inside the 60 by 20 button and runs the action, while (70, 5) is
        // outside and does not, so the count ends at 1.
        assertTrue(button.mouseClicked(5, 5, 0));
        assertFalse(button.mouseClicked(70, 5, 0));
        assertEquals(1, pressed[0]);

        GuiGraphics graphics = new GuiGraphics();
        // The short label is drawn at scale 1.0, and the long one, on the same 60-pixel button, is
        // drawn at 0.62.
        CultivationGuiTextures.drawButtonText(graphics, Component.literal("Go"), 0, 0, 60, 20, true);
        CultivationGuiTextures.drawButtonText(graphics, Component.literal("A rather long label"), 0, 0, 60, 20, true);
        assertEquals(1.0F, graphics.drawnText().get(0).scale());
        assertEquals(0.62F, graphics.drawnText().get(1).scale(), 0.001F);
    }
}
