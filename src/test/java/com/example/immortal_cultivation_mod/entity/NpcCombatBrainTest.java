/*
 * Tests how jindan cultivator NPCs choose and drop targets, gather qi, fly, heal, keep a one-time
 * profile, and obey follow and stay orders given through their right-click menu. Each test starts
 * a fresh host and summons NPCs on the z axis with a helper. Results are read through NpcProfile,
 * NpcSpellcasting and the open client screen.
 */
package com.example.immortal_cultivation_mod.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.client.NpcClientData;
import com.example.immortal_cultivation_mod.effect.ModEffects;
import com.example.immortal_cultivation_mod.screen.NpcInteractionScreen;
import com.example.immortal_cultivation_mod.screen.NpcOptionScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.HostExample;

class NpcCombatBrainTest {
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

    /**
     * Summons at x 0 and y 0, so z alone sets the distance from the player, who starts at the
     * origin.
     */
    private Entity summon(String id, double z) {
        return host.summon(ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", id), 0.0D, 0.0D, z);
    }

    @Test
    void aProvokedNpcFightsBackWhileItsAllyAndTheUnprovokedLeaveThePlayerAlone() {
        JindanCultivatorEntity npc = (JindanCultivatorEntity) summon("jindan_cultivator", 6.0D);
        JindanCultivatorEntity ally = (JindanCultivatorEntity) summon("jindan_cultivator", 8.0D);
        // For 40 ticks the NPC stands 6 blocks away unprovoked. It must take no target and leave
        // the player at full 20 health.
        host.tick(40);
        assertNull(npc.getTarget());
        assertEquals(20.0F, player.getHealth());

        // A player-attack damage source names the player as attacker, which provokes this NPC.
        npc.hurt(npc.damageSources().playerAttack(player), 2.0F);
        host.tick(20);
        assertEquals(player, npc.getTarget());
        assertTrue(player.getHealth() < 20.0F);
        // Qi below max shows the NPC fought back with spells, not only with blows. The ally 2
        // blocks further off stays out of the fight.
        assertTrue(NpcProfile.qi(npc, "jindan") < NpcProfile.maxQi(npc, "jindan"));
        assertNull(ally.getTarget());

        // Once no target is left, the NPC lets go of the player and answers a right click again.
        player.setGameMode(GameType.CREATIVE);
        host.tick(10);
        assertNull(npc.getTarget());
        assertFalse(NpcProfile.shouldAttackPlayer(npc, player));
        player.interactOn(npc, InteractionHand.MAIN_HAND);
        assertTrue(NpcProfile.isInteracting(npc));
        // Logging out with the menu open ends the talk.
        host.server.getPlayerList().remove(player);
        assertFalse(NpcProfile.isInteracting(npc));
    }

    @Test
    void aProvokedNpcForgetsAPlayerWhoLeftItsRange() {
        JindanCultivatorEntity npc = (JindanCultivatorEntity) summon("jindan_cultivator", 6.0D);
        npc.hurt(npc.damageSources().playerAttack(player), 2.0F);
        host.tick(5);
        assertEquals(player, npc.getTarget());
        // The player is moved 60 blocks away for 101 ticks and then brought back. The target must
        // stay dropped, so being back in range does not restore it.
        player.setPos(0.0D, 0.0D, 60.0D);
        host.tick(101);
        player.setPos(0.0D, 0.0D, 0.0D);
        host.tick(20);
        assertNull(npc.getTarget());
    }

    @Test
    void qiGatheringRestoresQiUntilFullAndYufengFlightEndsWithGravityBack() {
        // Low on qi, standing on stone, with the beast it fights far off, the NPC gathers qi.
        player.level().setBlock(new BlockPos(0, -1, 30), Blocks.STONE.defaultBlockState(), 3);
        JindanCultivatorEntity npc = (JindanCultivatorEntity) summon("jindan_cultivator", 30.0D);
        Mob dragon = (Mob) summon("crimson_sky_flame_flood_dragon", 10.0D);
        dragon.setNoAi(true);
        int max = NpcProfile.maxQi(npc, "jindan");
        // max / 10 * 9 uses integer division. With a max of 2000 it drains 1800 and leaves 200.
        // While the dragon 20 blocks away still lives, gathering must start within 10 ticks.
        NpcProfile.drainQi(npc, "jindan", max / 10 * 9);
        host.tick(10);
        assertTrue(npc.hasEffect(ModEffects.QI_GATHERING));
        dragon.discard();
        // With a max of 2000 this adds 1740. After 60 more ticks, gathering must reach exactly max
        // and then end its effect.
        NpcProfile.restoreQi(npc, "jindan", max / 100 * 87);
        host.tick(60);
        assertEquals(max, NpcProfile.qi(npc, "jindan"));
        assertFalse(npc.hasEffect(ModEffects.QI_GATHERING));

        // Flight takes a null target. It must turn gravity off, and both the effect and no-gravity
        // must be gone 201 ticks later.
        assertTrue(NpcSpellcasting.cast(npc, null, "yufeng_jue"));
        assertTrue(npc.isNoGravity());
        host.tick(201);
        assertFalse(npc.hasEffect(ModEffects.YUFENG_JUE));
        assertFalse(npc.isNoGravity());
    }

    @Test
    void aBeastIsAttackedOnSightAndAWeakenedNpcHealsItself() {
        Mob dragon = (Mob) summon("crimson_sky_flame_flood_dragon", 20.0D);
        dragon.setNoAi(true);
        JindanCultivatorEntity npc = (JindanCultivatorEntity) summon("jindan_cultivator", 6.0D);
        host.tick(10);
        assertEquals(dragon, npc.getTarget());

        // At 10 percent health, the NPC must heal itself above half within 30 ticks while it faces
        // the dragon.
        npc.setHealth(npc.getMaxHealth() * 0.1F);
        host.tick(30);
        assertTrue(npc.getHealth() > npc.getMaxHealth() * 0.5F);
    }

    @Test
    void liusanBecomesALateGoldenCoreCultivatorOnce() {
        LiusanEntity liusan = (LiusanEntity) summon("liusan", 30.0D);
        // One tick sets up Liusan's jindan profile, giving it this realm string and the identity
        // "liusan".
        host.tick(1);
        assertEquals("金丹后期", NpcProfile.realm(liusan, "jindan"));
        assertEquals("liusan", NpcProfile.identity(liusan, "jindan"));
        NpcProfile.drainQi(liusan, "jindan", 100);
        int qi = NpcProfile.qi(liusan, "jindan");
        // A further tick must not refill the drained qi, so the profile is set up only once.
        host.tick(1);
        assertEquals(qi, NpcProfile.qi(liusan, "jindan"));
    }

    @Test
    void theMenuOpensOnARightClickAndFollowAndStayAreObeyedUntilItCloses() {
        JindanCultivatorEntity npc = (JindanCultivatorEntity) summon("jindan_cultivator", 3.0D);
        player.interactOn(npc, InteractionHand.MAIN_HAND);
        NpcInteractionScreen menu = assertInstanceOf(NpcInteractionScreen.class, Minecraft.getInstance().screen);
        assertTrue(NpcProfile.isInteracting(npc));

        // Index 4 in the menu's children is the follow button, 5 is stay and 0 opens the TALK
        // page.
        press(menu, 4);
        assertEquals("following", NpcProfile.commandMode(npc));
        player.setPos(0.0D, 0.0D, -12.0D);
        press((NpcInteractionScreen) Minecraft.getInstance().screen, 0);
        NpcOptionScreen page = assertInstanceOf(NpcOptionScreen.class, Minecraft.getInstance().screen);
        assertEquals(NpcOptionScreen.Page.TALK, page.page());
        // The option page returns to the menu, which must be closed too. Only then does the talk
        // end, and following starts: within 60 ticks the NPC must be inside 4 blocks of the player
        // 12 blocks off.
        page.onClose();
        Minecraft.getInstance().screen.onClose();
        assertFalse(NpcProfile.isInteracting(npc));
        host.tick(60);
        assertTrue(npc.distanceTo(player) < 4.0D);

        player.interactOn(npc, InteractionHand.MAIN_HAND);
        press((NpcInteractionScreen) Minecraft.getInstance().screen, 5);
        assertEquals("staying", NpcProfile.commandMode(npc));
        player.setPos(0.0D, 0.0D, 20.0D);
        // One tick lets the stay order settle. Then z must not change by more than 0.001 over 40
        // ticks, although the player is 20 blocks off.
        host.tick(1);
        double z = npc.getZ();
        host.tick(40);
        assertEquals(z, npc.getZ(), 0.001D);
    }

    private static void press(NpcInteractionScreen screen, int button) {
        // Clicks one pixel inside the widget's top-left corner with button 0, the left mouse
        // button.
        AbstractWidget widget = screen.children().get(button);
        widget.mouseClicked(widget.getX() + 1, widget.getY() + 1, 0);
    }
}
