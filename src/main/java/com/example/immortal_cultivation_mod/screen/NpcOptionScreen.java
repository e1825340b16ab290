/*
 * Shows one page of the NPC menu, chosen by Page. The page name, lowercased, picks the title key,
 * and renderContent turns the page into a list of lines drawn 13 pixels apart. Back and Esc both
 * go through onClose, which reopens NpcInteractionScreen with the current data. Because of that,
 * leaving a page sends no action to the server, unlike closeInteraction.
 */
package com.example.immortal_cultivation_mod.screen;

import com.example.immortal_cultivation_mod.client.NpcClientData;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * One page of the NPC menu, showing that page's part of the NPC's data; Back and Esc return to the main menu.
 */
public final class NpcOptionScreen extends AbstractNpcScreen {
    public enum Page {
        TALK,
        INTERACT,
        TRADE,
        QUEST,
        TEACH,
        INVENTORY,
        ABOUT
    }

    private final Page page;

    public NpcOptionScreen(NpcClientData data, Page page) {
        // For example, TEACH gives the title key "screen.immortal_cultivation_mod.npc.page.teach".
        super(data, Component.translatable("screen.immortal_cultivation_mod.npc.page." + page.name().toLowerCase()));
        this.page = page;
    }

    public Page page() {
        return page;
    }

    @Override
    protected void buildContent() {
        // The Back button sits 200 pixels below the content top and simply calls onClose.
        addNpcButton(contentX(), contentY() + 200, contentWidth(), 25, Component.translatable("gui.back"), this::onClose);
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // This switch expression has no default, so adding a Page constant will not compile until
        // it gets a case here.
        List<Component> lines = switch (page) {
            case TALK -> List.of(Component.translatable("screen.immortal_cultivation_mod.npc.greeting", data.name()));
            case INTERACT -> List.of(Component.translatable("screen.immortal_cultivation_mod.npc.relation_summary",
                    data.friendship(), data.trust(), data.affection(), data.hatred()));
            // The cast to Component makes toList produce a List<Component>. Each spell id becomes
            // a key such as "spell.immortal_cultivation_mod.fireball".
            case TEACH -> data.spells().stream().map(id -> (Component) Component.translatable("spell.immortal_cultivation_mod." + id)).toList();
            case INVENTORY -> data.items().stream().map(Component::literal).map(Component.class::cast).toList();
            // These two pages always show one fixed line, for example
            // "screen.immortal_cultivation_mod.npc.trade.none".
            case TRADE, QUEST -> List.of(Component.translatable("screen.immortal_cultivation_mod.npc." + page.name().toLowerCase() + ".none"));
            case ABOUT -> List.of(Component.literal(data.name()), Component.literal(data.realm()),
                    Component.translatable("screen.immortal_cultivation_mod.npc.identity." + data.identity()),
                    Component.translatable("screen.immortal_cultivation_mod.npc.gender." + data.gender()));
        };
        for (int index = 0; index < lines.size(); index++) {
            graphics.drawString(this.font, lines.get(index), contentX(), contentY() + index * 13, 0xFF69706A, false);
        }
    }

    @Override
    public void onClose() {
        // The menu is not closed here; the player goes back to the main NPC screen instead.
        this.minecraft.setScreen(new NpcInteractionScreen(this.data));
    }
}
