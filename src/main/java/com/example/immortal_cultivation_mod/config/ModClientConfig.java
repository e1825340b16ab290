/*
 * Declares the client config spec, with one boolean in a "controls" section that toggles
 * mouse-wheel control of Golden Core flight speed; it defaults to true. The spec is built once in
 * the static initializer, and the accessor returns the value currently loaded.
 */
package com.example.immortal_cultivation_mod.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-only preferences, such as mouse wheel control of Golden Core flight speed.
 */
public final class ModClientConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue ENABLE_JINDAN_FLIGHT_MOUSE_WHEEL;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // push and pop scope the key, so it is stored as
        // controls.enableGoldenCoreFlightMouseWheel.
        builder.push("controls");
        ENABLE_JINDAN_FLIGHT_MOUSE_WHEEL = builder
                .comment("Allow the mouse wheel to change Golden Core flight speed while actively flying.")
                .define("enableGoldenCoreFlightMouseWheel", true);
        builder.pop();
        SPEC = builder.build();
    }

    private ModClientConfig() {
    }

    public static boolean enableJindanFlightMouseWheel() {
        // Reads the live value, so this should only be called after the spec has been registered
        // and loaded.
        return ENABLE_JINDAN_FLIGHT_MOUSE_WHEEL.get();
    }
}
