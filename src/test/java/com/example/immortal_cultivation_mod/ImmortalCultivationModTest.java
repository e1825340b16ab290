/*
 * Starts a host with a server and one joined player. It checks that the mod's system item is
 * registered under the mod id, that the player is on the server's player list, and that both
 * configs load their defaults.
 */
package com.example.immortal_cultivation_mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.config.ModClientConfig;
import com.example.immortal_cultivation_mod.config.ModServerConfig;
import com.example.immortal_cultivation_mod.item.ModItems;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import standin.HostExample;

class ImmortalCultivationModTest {
    @Test
    void startRegistersTheModAndLoadsBothConfigsWithTheirDefaults() {
        HostExample host = HostExample.start();
        // stop sits in finally, so a failed assertion still shuts the host down before the next
        // test starts one.
        try {
            assertEquals(ModItems.SYSTEM.get(), BuiltInRegistries.ITEM.get(
                    ResourceLocation.fromNamespaceAndPath(ImmortalCultivationMod.MODID, "system")));
            assertTrue(host.server.getPlayerList().getPlayers().contains(host.player));
            assertFalse(ModServerConfig.zhenpanQiFirst());
            assertTrue(ModClientConfig.enableJindanFlightMouseWheel());
        } finally {
            host.stop();
        }
    }
}
