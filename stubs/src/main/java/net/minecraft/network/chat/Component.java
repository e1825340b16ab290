// Stand-in for Minecraft's Component: chat text, either literal or a translation key with its arguments.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }

    /** The plain text; no language file is loaded, so a translatable component shows its key. */
    String getString();
}
