package com.example.immortal_cultivation_mod.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.client.ClientData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.HostExample;

class ModEffectsTest {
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
    void xinliaoKeepsThePlayerBurningAndDrainsQiAndThoughtsEachSecond() {
        ModAttachments.setData(player, ModAttachments.getData(player).withQi(150));
        player.addEffect(new MobEffectInstance(ModEffects.XINLIAO, 100));
        host.tick(40);
        assertTrue(player.getRemainingFireTicks() >= 39);
        assertEquals(0, ModAttachments.getData(player).qi());
        assertEquals(80, ModAttachments.getData(player).thoughts());
        assertEquals(80, ClientData.cultivationData.thoughts());
        assertTrue(player.getHealth() < player.getMaxHealth());
    }

    @Test
    void qiFireBurnIsAppliedAndRunsOut() {
        player.addEffect(new MobEffectInstance(ModEffects.QI_FIRE_BURN, 20));
        assertTrue(player.hasEffect(ModEffects.QI_FIRE_BURN));
        host.tick(21);
        assertFalse(player.hasEffect(ModEffects.QI_FIRE_BURN));
    }
}
