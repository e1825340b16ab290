// Stand-in for Minecraft's Component: chat text, either literal or a translation key (with arguments).
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key);
    }

    /** The plain text; no language file is loaded, so a translatable component shows its key and not its arguments. */
    String getString();
}
