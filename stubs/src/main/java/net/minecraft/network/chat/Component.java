// Stand-in for Minecraft's Component: chat text, either literal or a translation key (with arguments).
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(new PlainTextContents(text), text);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args), key);
    }

    /** The plain text; no language file is loaded, so a translatable component shows its key and not its arguments. */
    @Override
    String getString();

    ComponentContents getContents();

    Style getStyle();

    MutableComponent copy();

    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.forward(getString());
    }
}
