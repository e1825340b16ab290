// Stand-in for Minecraft's I18n: the client's language; no language file is loaded, so no key exists.
package net.minecraft.client.resources.language;

public final class I18n {
    private I18n() {
    }

    public static boolean exists(String key) {
        return false;
    }
}
