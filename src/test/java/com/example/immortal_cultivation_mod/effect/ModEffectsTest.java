/*
 * Tests what the mod's effects do to players and NPCs, each test in a fresh host that is started
 * before it and stopped after it. Each test adds an effect, advances the host a set number of
 * ticks, then reads the results. Player qi and thoughts are read from the attachment and from the
 * client mirror. NPC qi and thoughts are read from the NPC's profile tag.
 */
package com.example.immortal_cultivation_mod.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.client.ClientData;
import com.example.immortal_cultivation_mod.entity.JindanCultivatorEntity;
import com.example.immortal_cultivation_mod.entity.NpcProfile;

import net.minecraft.resources.ResourceLocation;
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
        // Qi starts at 150 here and must be fully drained after 40 ticks, which is two seconds of
        // XINLIAO.
        ModAttachments.setData(player, ModAttachments.getData(player).withQi(150));
        player.addEffect(new MobEffectInstance(ModEffects.XINLIAO, 100));
        host.tick(40);
        // Remaining fire of at least 39 after 40 ticks shows the effect keeps relighting the
        // player while it lasts, not just once when it is applied.
        assertTrue(player.getRemainingFireTicks() >= 39);
        assertEquals(0, ModAttachments.getData(player).qi());
        assertEquals(80, ModAttachments.getData(player).thoughts());
        // The client copy must show the same thoughts as the server, so the drain is also sent to
        // the client.
        assertEquals(80, ClientData.cultivationData.thoughts());
        assertTrue(player.getHealth() < player.getMaxHealth());
    }

    @Test
    void xinliaoDrainsACultivatorNpcsQiAndThoughts() {
        JindanCultivatorEntity npc = (JindanCultivatorEntity) host.summon(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "jindan_cultivator"), 0.0D, 0.0D, 5.0D);
        npc.addEffect(new MobEffectInstance(ModEffects.XINLIAO, 100));
        host.tick(20);
        // A jindan cultivator starts with 2000 qi, as the spellcasting tests assert, so 1900 means
        // 100 qi is lost in the first second.
        assertEquals(1900, NpcProfile.qi(npc, "jindan"));
        assertEquals(90, npc.getPersistentData().getCompound("immortal_cultivation_mod.npc_profile").getCompound("jindan").getInt("Thoughts"));
    }

    @Test
    void qiFireBurnIsAppliedAndRunsOut() {
        player.addEffect(new MobEffectInstance(ModEffects.QI_FIRE_BURN, 20));
        assertTrue(player.hasEffect(ModEffects.QI_FIRE_BURN));
        // 21 ticks is one past the 20-tick duration, so the instance has counted down to zero and
        // been removed.
        host.tick(21);
        assertFalse(player.hasEffect(ModEffects.QI_FIRE_BURN));
    }
}
