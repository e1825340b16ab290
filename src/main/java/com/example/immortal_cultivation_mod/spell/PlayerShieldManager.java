/*
 * Keeps, per player UUID, a map from a source name to that source's remaining and maximum shield,
 * so setting or clearing one source leaves the others alone. Both map levels are concurrent, and
 * set creates a player's inner map on first use.
 */
package com.example.immortal_cultivation_mod.spell;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Every shield a player holds, as named pools, so each source replaces or clears only its own.
 */
public final class PlayerShieldManager {
    private static final Map<UUID, Map<String, Pool>> POOLS = new ConcurrentHashMap<>();

    private PlayerShieldManager() {
    }

    public static void set(ServerPlayer player, String source, float remaining, float max) {
        POOLS.computeIfAbsent(player.getUUID(), uuid -> new ConcurrentHashMap<>()).put(source, new Pool(remaining, max));
    }

    /**
     * A player who never had a pool has nothing to clear. Removing the last source leaves an empty
     * inner map in place.
     */
    public static void clear(ServerPlayer player, String source) {
        Map<String, Pool> pools = POOLS.get(player.getUUID());
        if (pools != null) {
            pools.remove(source);
        }
    }

    private record Pool(float remaining, float max) {
    }
}
