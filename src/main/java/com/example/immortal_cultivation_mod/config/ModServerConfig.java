/*
 * Declares the server config spec, holding one boolean under "magicRitual" that chooses whether
 * temporary Formation Plate centers draw on player qi or on inventory spirit stones first; it
 * defaults to false, meaning stones first. The spec is built once in the static initializer, and
 * the accessor reads the loaded value.
 */
package com.example.immortal_cultivation_mod.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server-side switches. By default temporary Formation Plate centers consume spirit stones before
 * the player's qi.
 */
public final class ModServerConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue ZHENPAN_QI_FIRST;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // The key ends up as magicRitual.formationPlateQiFirst.
        builder.push("magicRitual");
        ZHENPAN_QI_FIRST = builder
                .comment("When true, temporary Formation Plate centers spend player qi before inventory spirit stones. The default spends spirit stones first.")
                .define("formationPlateQiFirst", false);
        builder.pop();
        SPEC = builder.build();
    }

    private ModServerConfig() {
    }

    public static boolean zhenpanQiFirst() {
        // A true result means qi is spent before spirit stones.
        return ZHENPAN_QI_FIRST.get();
    }
}
