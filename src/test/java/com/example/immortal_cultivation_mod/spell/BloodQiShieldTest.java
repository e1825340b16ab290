/*
 * Grants Blood Qi shields to the host's player, hits the player with generic damage and reads
 * health after each blow, showing that two grants stack, that they soak up hits until spent, and
 * that clear drops a shield at once.
 */
package com.example.immortal_cultivation_mod.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.HostExample;

class BloodQiShieldTest {
    private HostExample host;
    private ServerPlayer player;

    @BeforeEach
    void join() {
        host = HostExample.start();
        player = host.player;
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void grantedShieldsStackAndAbsorbDamageUntilSpentOrCleared() {
        BloodQiShield.grant(player);
        BloodQiShield.grant(player);
        player.hurt(player.damageSources().generic(), 1.5F);
        assertEquals(20.0F, player.getHealth());
        player.hurt(player.damageSources().generic(), 3.0F);
        assertEquals(17.5F, player.getHealth());
        // Zeroing the hurt cooldown lets the next 1.0 land in full rather than be cut by the last
        // hit's invulnerability; the 16.5 after it shows no shield is left.
        player.invulnerableTime = 0;
        player.hurt(player.damageSources().generic(), 1.0F);
        assertEquals(16.5F, player.getHealth());

        BloodQiShield.grant(player);
        // Clearing straight after a grant removes that shield, so the following 1.0 goes through
        // to 15.5.
        BloodQiShield.clear(player);
        player.invulnerableTime = 0;
        player.hurt(player.damageSources().generic(), 1.0F);
        assertEquals(15.5F, player.getHealth());
    }
}
