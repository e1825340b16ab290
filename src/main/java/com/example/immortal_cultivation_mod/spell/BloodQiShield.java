/*
 * Keeps a stacking damage shield per player, keyed by UUID in a concurrent map, and copies every
 * change into PlayerShieldManager under one fixed source key. grant adds a layer on top of any
 * existing one, absorb uses the shield up before damage passes through, and clear removes both the
 * map entry and the mirrored shield.
 */
package com.example.immortal_cultivation_mod.spell;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class BloodQiShield {
    private static final String SHIELD_SOURCE = "blood_qi_pill";
    private static final Map<UUID, ShieldState> SHIELDS = new ConcurrentHashMap<>();

    private BloodQiShield() {
    }

    public static void grant(ServerPlayer player) {
        // Each grant adds 5% of max health, with a floor of 1; for example, 40 max health gives 2,
        // and 10 gives 1 because 0.5 is raised to 1.
        float added = Math.max(1.0F, player.getMaxHealth() * 0.05F);
        ShieldState existing = SHIELDS.get(player.getUUID());
        float remaining = added + (existing == null ? 0.0F : existing.remaining());
        float max = added + (existing == null ? 0.0F : existing.max());
        SHIELDS.put(player.getUUID(), new ShieldState(remaining, max));
        PlayerShieldManager.set(player, SHIELD_SOURCE, remaining, max);
    }

    public static float absorb(ServerPlayer player, float damage) {
        ShieldState state = SHIELDS.get(player.getUUID());
        if (state == null || damage <= 0.0F) {
            return damage;
        }
        // Example: with 6 remaining and 10 damage, 6 is absorbed, the shield is cleared and 4 is
        // returned.
        float absorbed = Math.min(damage, state.remaining());
        float remaining = state.remaining() - absorbed;
        if (remaining <= 0.0F) {
            clear(player);
        } else {
            SHIELDS.put(player.getUUID(), new ShieldState(remaining, state.max()));
            PlayerShieldManager.set(player, SHIELD_SOURCE, remaining, state.max());
        }
        return damage - absorbed;
    }

    public static void clear(ServerPlayer player) {
        SHIELDS.remove(player.getUUID());
        PlayerShieldManager.clear(player, SHIELD_SOURCE);
    }

    private record ShieldState(float remaining, float max) {
    }
}
