/*
 * Drives combat state through the routes the game uses: NPC hits, host ticks, serverbound payloads
 * and key presses on the client. Each test summons a jindan_cultivator two blocks ahead with its
 * AI off and gives the player an iron sword. The tests cover how combat starts and lapses, how
 * posture wears and breaks, what a raised weapon absorbs, how normal and heavy attacks land, how
 * spell preparation charges, and how a teleport item channels in combat.
 */
package com.example.immortal_cultivation_mod.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.example.immortal_cultivation_mod.client.ClientData;
import com.example.immortal_cultivation_mod.entity.JindanCultivatorEntity;
import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.network.CombatPayloads;

import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.FirstPersonModifier;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.HostExample;

class CombatStateManagerTest {
    private HostExample host;
    private ServerPlayer player;
    private JindanCultivatorEntity npc;

    @BeforeEach
    void join() {
        host = HostExample.start();
        player = host.player;
        // The cast needs the summoned entity to be a JindanCultivatorEntity. Two blocks ahead is
        // within reach for a normal attack, while 488 shows that six is not.
        npc = (JindanCultivatorEntity) host.summon(ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "jindan_cultivator"),
                0.0D, 0.0D, 2.0D);
        // A target dummy: its brain stays idle.
        npc.setNoAi(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void aHostileHitStartsCombatForItsTimeAndThePayloadsSwitchItOffAndOn() {
        // One hostile hit puts the player in combat, and the client's state shows it at once.
        npc.doHurtTarget(player);
        assertTrue(CombatStateManager.isInCombat(player));
        assertTrue(ClientData.combatState.active());
        // One tick past COMBAT_DURATION_TICKS combat lapses, the client is told, and posture is
        // back at its maximum.
        host.tick(CombatStateManager.COMBAT_DURATION_TICKS + 1);
        assertFalse(CombatStateManager.isInCombat(player));
        assertFalse(ClientData.combatState.active());
        assertEquals(CombatStateManager.maxPosture(player), CombatStateManager.currentPosture(player));

        // Toggling manual combat turns combat on with no hit. Disabling combat then ends it, and
        // while it is disabled even a hostile hit does not start it again.
        PacketDistributor.sendToServer(new CombatPayloads.ServerboundToggleManualCombatPayload());
        assertTrue(CombatStateManager.isManualCombat(player) && CombatStateManager.isInCombat(player));
        PacketDistributor.sendToServer(new CombatPayloads.ServerboundSetCombatEnabledPayload(false));
        assertFalse(CombatStateManager.isInCombat(player));
        npc.doHurtTarget(player);
        assertFalse(CombatStateManager.isInCombat(player));
    }

    @Test
    void hitsWearPostureDownAndABreakStunsForThirtyTicksThenItRegenerates() {
        npc.doHurtTarget(player);
        // maxPosture is the ceiling, not the current value, so the expected posture also subtracts
        // the first hit's 2, which is half its 4.
        float max = CombatStateManager.maxPosture(player);
        // Resetting invulnerableTime lets the second hit land at once instead of being absorbed by
        // the hurt cooldown.
        player.invulnerableTime = 0;
        npc.doHurtTarget(player);
        // The second hit takes half its 4 damage, plus 5 for the same attacker again.
        assertEquals(max - 2.0F - 2.0F - 5.0F, CombatStateManager.currentPosture(player), 0.01F);

        // A drain of 1000 breaks posture.
        CombatStateManager.damagePosture(player, 1000.0F);
        assertTrue(CombatStateManager.isPostureBroken(player));
        // Motion set just before the tick is zeroed by it, so a break holds the player in place.
        player.setDeltaMovement(new Vec3(0.5D, 0.3D, 0.5D));
        host.tick(1);
        assertEquals(Vec3.ZERO.lengthSqr(), player.getDeltaMovement().lengthSqr(), 0.0001D);
        // After POSTURE_BREAK_TICKS more the break ends, and within another 40 ticks posture has
        // regrown above zero.
        host.tick(CombatStateManager.POSTURE_BREAK_TICKS);
        assertFalse(CombatStateManager.isPostureBroken(player));
        host.tick(40);
        assertTrue(CombatStateManager.currentPosture(player) > 0.0F);
    }

    @Test
    void aRaisedWeaponAbsorbsAttacksButNotSourcelessSelfShieldPiercingOrPostureBreakingOnes() {
        // The hit starts combat, so the blocking payload arrives while the player is in combat.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DAO.get()));
        npc.doHurtTarget(player);
        PacketDistributor.sendToServer(new CombatPayloads.ServerboundSetBlockingPayload(true));
        assertTrue(CombatStateManager.isBlocking(player));
        // The client's combo layer over the binding layer shows both arms while blocking.
        var layers = PlayerAnimationAccess.getPlayerAnimLayer(player).layers();
        // Only priorities 990 and 1000 are present. The first modifier of the upper layer, 1000,
        // decides which arms show in first person.
        assertEquals(java.util.Set.of(990, 1000), layers.keySet());
        assertEquals(FirstPersonModifier.FirstPersonConfigEnum.ENABLE_BOTH_ARMS,
                ((FirstPersonModifier) ((ModifierLayer<?>) layers.get(1000)).modifiers().getFirst()).getCurrentFirstPersonConfig());
        float health = player.getHealth();
        float posture = CombatStateManager.currentPosture(player);
        npc.doHurtTarget(player);
        // Health is unchanged, so the block took the whole hit.
        assertEquals(health, player.getHealth());
        // The blocked 4 costs a third of it, once.
        assertEquals(posture - 4.0F / 3.0F, CombatStateManager.currentPosture(player), 0.001F);
        // The dao wears over its iron tier's uses.
        assertEquals(1, player.getMainHandItem().getDamageValue());

        // A generic source with no attacker, the player's own mob attack and indirect magic each
        // get past the raised weapon and take exactly 1.
        for (var source : List.of(player.damageSources().generic(), player.damageSources().mobAttack(player),
                player.damageSources().indirectMagic(npc, npc))) {
            health = player.getHealth();
            // The cooldown is cleared before each hit so none is absorbed.
            player.invulnerableTime = 0;
            player.hurt(source, 1.0F);
            assertEquals(health - 1.0F, player.getHealth(), 0.001F);
        }
        // Posture is left at 1, so the heavy hit breaks it and its 2 damage lands in full despite
        // the block.
        CombatStateManager.damagePosture(player, CombatStateManager.currentPosture(player) - 1.0F);
        health = player.getHealth();
        player.invulnerableTime = 0;
        CombatStateManager.hurtAsHeavy(npc, player, player.damageSources().mobAttack(npc), 2.0F);
        assertEquals(health - 2.0F, player.getHealth(), 0.001F);
    }

    @Test
    void aNormalAttackHitsWithinReachAndSightAndAHeavyOneNeedsItsCharge() {
        npc.doHurtTarget(player);
        // From two blocks away the normal attack lands: 60 - (1 + 5) = 54.
        PacketDistributor.sendToServer(new CombatPayloads.ServerboundCombatAttackPayload(CombatPayloads.ATTACK_NORMAL, npc.getId(), 0L));
        // The iron sword hits for a bare hand's 1 and its 5.
        assertEquals(54.0F, npc.getHealth(), 0.001F);
        // At six blocks the target is out of reach, so the same payload does nothing and health
        // stays 54.
        npc.setPos(0.0D, 0.0D, 6.0D);
        PacketDistributor.sendToServer(new CombatPayloads.ServerboundCombatAttackPayload(CombatPayloads.ATTACK_NORMAL, npc.getId(), 0L));
        assertEquals(54.0F, npc.getHealth(), 0.001F);

        npc.setPos(0.0D, 0.0D, 2.0D);
        // ATTACK_BEGIN takes no target (-1) and starts the charge. A heavy release after 5 ticks
        // is too early and does nothing, but after HEAVY_CHARGE_TICKS it lands for 6, taking 54 to
        // 48.
        PacketDistributor.sendToServer(new CombatPayloads.ServerboundCombatAttackPayload(CombatPayloads.ATTACK_BEGIN, -1, 0L));
        host.tick(5);
        PacketDistributor.sendToServer(new CombatPayloads.ServerboundCombatAttackPayload(CombatPayloads.ATTACK_HEAVY, npc.getId(), 0L));
        assertEquals(54.0F, npc.getHealth(), 0.001F);
        PacketDistributor.sendToServer(new CombatPayloads.ServerboundCombatAttackPayload(CombatPayloads.ATTACK_BEGIN, -1, 0L));
        host.tick(CombatStateManager.HEAVY_CHARGE_TICKS);
        PacketDistributor.sendToServer(new CombatPayloads.ServerboundCombatAttackPayload(CombatPayloads.ATTACK_HEAVY, npc.getId(), 0L));
        assertEquals(48.0F, npc.getHealth(), 0.001F);
    }

    @Test
    void outsideCombatAClickIsThePlainAttackAndTheKeysToggleManualCombatAndHoldTheBlock() {
        // No hit has been taken in this test, so the player starts out of combat.
        host.press("key.attack", 1);
        // The game's own hit: a bare hand's 1 and the sword's 5.
        assertEquals(54.0F, npc.getHealth(), 0.001F);

        host.press("key.immortal_cultivation_mod.toggle_manual_combat", 1);
        assertTrue(CombatStateManager.isManualCombat(player));
        // With manual combat on, the held use key keeps the fuchen blocking, and releasing it
        // lowers the block on the next tick.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FUCHEN.get()));
        Minecraft.getInstance().options.keyUse.setDown(true);
        host.tick(1);
        assertTrue(CombatStateManager.isBlocking(player));
        Minecraft.getInstance().options.keyUse.setDown(false);
        host.tick(1);
        assertFalse(CombatStateManager.isBlocking(player));
        host.press("key.immortal_cultivation_mod.toggle_manual_combat", 1);
        assertFalse(CombatStateManager.isManualCombat(player));

        // After a rejoin the client plays as the player who came back.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        ServerPlayer back = host.rejoin(player);
        back.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FUCHEN.get()));
        // The earlier toggle turned manual combat off, so this press on the new player turns it
        // back on before the block is held.
        host.press("key.immortal_cultivation_mod.toggle_manual_combat", 1);
        Minecraft.getInstance().options.keyUse.setDown(true);
        host.tick(1);
        Minecraft.getInstance().options.keyUse.setDown(false);
        assertTrue(CombatStateManager.isBlocking(back));
    }

    @Test
    void spellPreparationChargesOnlyWhatWasBegunAndAHitInterruptsIt() {
        // Starting regeneration prepares nothing, while fireball does. Finishing with a different
        // spell, wind_blade, fails.
        CombatStateManager.beginSpellPreparation(player, List.of("regeneration"), false);
        assertFalse(CombatStateManager.isPreparingSpell(player));
        CombatStateManager.beginSpellPreparation(player, List.of("fireball"), false);
        assertTrue(CombatStateManager.isPreparingSpell(player));
        assertFalse(CombatStateManager.finishSpellPreparation(player, List.of("wind_blade"), false, 1.5F));
        CombatStateManager.beginSpellPreparation(player, List.of("fireball"), false);
        // With no ticks of charge, finishing straight after beginning fails.
        assertFalse(CombatStateManager.finishSpellPreparation(player, List.of("fireball"), false, 1.5F));
        // The charge grows by a fortieth a tick.
        CombatStateManager.beginSpellPreparation(player, List.of("fireball"), false);
        // Eighteen ticks at a fortieth each give 0.45 of charge, which is enough for this finish
        // to succeed.
        host.tick(18);
        assertTrue(CombatStateManager.finishSpellPreparation(player, List.of("fireball"), false, 1.5F));

        // The flag is cleared first, so the assertion below proves that this hit set it.
        ClientData.spellPreparationInterrupted = false;
        CombatStateManager.beginSpellPreparation(player, List.of("fireball"), false);
        npc.doHurtTarget(player);
        assertFalse(CombatStateManager.isPreparingSpell(player));
        assertTrue(ClientData.spellPreparationInterrupted);
    }

    @Test
    void aTeleportItemUsedInCombatChannelsSixtyTicksFirst() {
        // The hit puts the player in combat. That is why the pearl channels: the stack stays at 2
        // until TELEPORT_CHANNEL_TICKS pass, then one is used.
        npc.doHurtTarget(player);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.ENDER_PEARL, 2));
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertEquals(2, player.getMainHandItem().getCount());
        host.tick(CombatStateManager.TELEPORT_CHANNEL_TICKS);
        assertEquals(1, player.getMainHandItem().getCount());
    }
}
