package com.example.immortal_cultivation_mod.item;

import net.minecraft.server.level.ServerPlayer;

/**
 * A player's cultivator identity, kept in the player's persistent data.
 */
public final class IdentityItems {
    private static final String IDENTITY_TAG = "immortal_cultivation_mod.identity";
    /**
     * Until something gives another, a player is a plain cultivator.
     */
    private static final String DEFAULT_IDENTITY = "cultivator";

    private IdentityItems() {
    }

    public static String ensurePlayerIdentity(ServerPlayer player) {
        // A missing key reads as an empty string, so a new player and a player with a blank
        // identity both get the default.
        if (player.getPersistentData().getString(IDENTITY_TAG).isBlank()) {
            player.getPersistentData().putString(IDENTITY_TAG, DEFAULT_IDENTITY);
        }
        // Returns whatever is stored, which may be the default.
        return player.getPersistentData().getString(IDENTITY_TAG);
    }
}
