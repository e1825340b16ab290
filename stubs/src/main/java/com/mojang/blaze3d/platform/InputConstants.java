// Stand-in for Minecraft's InputConstants: the GLFW codes of the keys that the mod binds by default.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_G = 71;
    public static final int KEY_R = 82;

    private InputConstants() {
    }
}
