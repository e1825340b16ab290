package com.example.immortal_cultivation_mod.screen;

import com.example.immortal_cultivation_mod.attachment.CultivationMethods;
import com.example.immortal_cultivation_mod.spell.ModSpells;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * The icon of each spell and method, by id, and the one shown for an unknown technique.
 */
public final class TechniqueIcons {
    /**
     * Icon textures are read as 64×64 and scaled as a whole to the drawn size.
     */
    private static final int ICON_SIZE = 64;
    public static final ResourceLocation UNKNOWN_ICON = texture("unknown");

    private TechniqueIcons() {
    }

    private static ResourceLocation texture(String path) {
        return ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "textures/gui/technique/" + path + ".png");
    }

    public static ResourceLocation spell(ModSpells.SpellDef spell) {
        // The path comes from the id, e.g. fireball gives
        // textures/gui/technique/spell/fireball.png.
        return texture("spell/" + spell.id());
    }

    public static ResourceLocation method(CultivationMethods.MethodDef method) {
        return texture("method/" + method.id());
    }

    /**
     * Draws the icon at the size, centred in the square slot.
     */
    public static void blitCentered(GuiGraphics graphics, ResourceLocation icon, int x, int y, int slot, int size) {
        // For example, slot 32 and size 24 give an offset of 4. A size larger than the slot gives
        // a negative offset, so the icon spreads evenly past the slot.
        int offset = (slot - size) / 2;
        graphics.blit(icon, x + offset, y + offset, size, size, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
    }
}
