/*
 * Checks that a player's cultivation data survives a rejoin and a respawn together with the
 * outer-system tag, and that a sync lands in the client's copy. It checks that thought adjustments
 * clamp between 0 and MAX_THOUGHTS, and it walks the level table's stage order and lookups. It
 * also checks that spending falls back from qi to health only under the blood demon method. Each
 * test gets a fresh host and player from join, stopped afterwards.
 */
package com.example.immortal_cultivation_mod.attachment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.client.ClientData;
import com.example.immortal_cultivation_mod.event.ServerEvents;
import com.example.immortal_cultivation_mod.system.OuterSystemData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.HostExample;

class ModAttachmentsTest {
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
    void dataOutlivesRejoinAndDeathAndEachSyncReachesTheClient() {
        ModAttachments.CultivationData data = ModAttachments.getData(player).withCultivationLevel("筑基中期")
                .withQi(420).withAddedSkillPoints(3).withActiveCultivationMethod("blood_demon_jindan");
        ModAttachments.setData(player, data);
        CompoundTag shop = new CompoundTag();
        shop.putInt("Spent", 7);
        OuterSystemData.save(player, shop);
        ServerEvents.syncPlayerData(player);
        assertEquals(data, ClientData.cultivationData);

        // rejoin and respawn each return a new ServerPlayer, so the later reads use back and
        // respawned, not the first player object.
        ServerPlayer back = host.rejoin(player);
        assertEquals(data, ModAttachments.getData(back));
        ServerPlayer respawned = host.server.getPlayerList().respawn(back, false);
        assertEquals(data, ModAttachments.getData(respawned));
        assertEquals(7, OuterSystemData.read(respawned).getInt("Spent"));

        // Thoughts start at 100 here, so 100 - 30 = 70. The client's copy shows it without an
        // explicit sync call.
        ServerEvents.adjustThoughts(respawned, -30);
        assertEquals(70, ClientData.cultivationData.thoughts());
        // 70 - 200 would go below zero, so it clamps to 0. Adding 500 then clamps at the top,
        // MAX_THOUGHTS.
        ServerEvents.adjustThoughts(respawned, -200);
        assertEquals(0, ModAttachments.getData(respawned).thoughts());
        ServerEvents.adjustThoughts(respawned, 500);
        assertEquals(ModAttachments.CultivationData.MAX_THOUGHTS, ModAttachments.getData(respawned).thoughts());
    }

    @Test
    void levelsStepThroughStagesAndRealmsUpToTheLastStage() {
        assertEquals("练气初期", CultivationLevels.getNextStage(CultivationLevels.FIRST_LEVEL));
        // After a realm's 后期 stage comes the next realm's 初期. 渡劫后期 has no next stage, so the
        // result is null.
        assertEquals("金丹初期", CultivationLevels.getNextStage("筑基后期"));
        assertNull(CultivationLevels.getNextStage("渡劫后期"));
        assertEquals(3, CultivationLevels.getRealmIndex("金丹后期"));
        // An unknown id gives index -1. A bare realm name such as 金丹 resolves to that realm's
        // first stage.
        assertEquals(-1, CultivationLevels.getRealmIndex("unknown"));
        assertEquals(4000, CultivationLevels.getLevelDef("金丹后期").maxQi());
        assertEquals("金丹初期", CultivationLevels.getLevelDef("金丹").id());
    }

    @Test
    void spendingTakesQiFirstThenBloodOnABloodDemonMethodButNeverKills() {
        ModAttachments.CultivationData data = ModAttachments.getData(player).withQi(30);
        // 30 qi covers a cost of 20, leaving 10. A cost of 50 is more than the 10 left, so without
        // the blood method it fails and takes nothing.
        assertTrue(ServerEvents.spendQiOrBlood(player, data, 20));
        assertEquals(10, ModAttachments.getData(player).qi());

        assertFalse(ServerEvents.spendQiOrBlood(player, ModAttachments.getData(player), 50));
        assertEquals(10, ModAttachments.getData(player).qi());

        ModAttachments.setData(player, ModAttachments.getData(player).withActiveCultivationMethod("blood_demon_jindan"));
        // Under blood_demon_jindan the 10 qi goes first. The missing 40 costs 4 health, a tenth of
        // a point per qi, taking the player from 20 to 16.
        assertTrue(ServerEvents.spendQiOrBlood(player, ModAttachments.getData(player), 50));
        assertEquals(0, ModAttachments.getData(player).qi());
        assertEquals(16.0F, player.getHealth());
        // A cost of 160 would need all 16 remaining health, so it is refused and health is
        // untouched.
        assertFalse(ServerEvents.spendQiOrBlood(player, ModAttachments.getData(player), 160));
        assertEquals(16.0F, player.getHealth());
    }
}
