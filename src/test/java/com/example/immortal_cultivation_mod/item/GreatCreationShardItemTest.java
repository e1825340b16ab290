/*
 * Uses a great creation shard from a player's main hand and checks its effect on the cultivation
 * data in ModAttachments, on the client's copy in ClientData, on health and on the stack. The join
 * and stop pair gives each test a fresh host and player. The one test first raises a player at
 * 金丹后期 by one stage, then sets the level to 渡劫后期 and checks that a second use is refused.
 */
package com.example.immortal_cultivation_mod.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.client.ClientData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.HostExample;

class GreatCreationShardItemTest {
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
    void usingTheShardRaisesOneStageAndSyncsButFailsAtTheTopStage() {
        // Qi, meditation and low health are set first so the checks below can show the
        // breakthrough clearing the first two and healing the third.
        ModAttachments.setData(player, ModAttachments.getData(player).withCultivationLevel("金丹后期").withQi(900)
                .withMeditating(true));
        player.setHealth(5.0F);
        // A stack of two, so the drop to a count of one shows that exactly one shard was used.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GREAT_CREATION_SHARD.get(), 2));

        assertEquals(InteractionResult.SUCCESS, use().getResult());
        ModAttachments.CultivationData data = ModAttachments.getData(player);
        assertEquals("元婴初期", data.cultivationLevel());
        assertEquals(0, data.qi());
        assertFalse(data.meditating());
        assertEquals(10, data.skillPoints());
        // Equal to the server data, so the new stage has already reached the client copy by the
        // time use returns.
        assertEquals(data, ClientData.cultivationData);
        assertEquals(player.getMaxHealth(), player.getHealth());
        assertEquals(1, player.getItemInHand(InteractionHand.MAIN_HAND).getCount());

        // At 渡劫后期 the use fails, the level stays the same and the shard is kept.
        ModAttachments.setData(player, data.withCultivationLevel("渡劫后期"));
        assertEquals(InteractionResult.FAIL, use().getResult());
        assertEquals("渡劫后期", ModAttachments.getData(player).cultivationLevel());
        assertEquals(1, player.getItemInHand(InteractionHand.MAIN_HAND).getCount());
    }

    /**
     * Reads the main-hand stack on each call, so the second use acts on whatever the first left
     * behind.
     */
    private InteractionResultHolder<ItemStack> use() {
        return player.getItemInHand(InteractionHand.MAIN_HAND).use(player.level(), player, InteractionHand.MAIN_HAND);
    }
}
