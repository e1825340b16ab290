/*
 * Tests NPC spellcasting: qi costs and their saving, each rule that makes canCast refuse, binding,
 * stacked shields, movement and flight effects, and lingbeng release. Each test starts a fresh
 * host with a jindan cultivator 10 blocks from the player. Tests read and edit the NPC's jindan
 * profile tag to set qi, realm and known spells.
 */
package com.example.immortal_cultivation_mod.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.effect.ModEffects;
import com.example.immortal_cultivation_mod.spell.DielangShield;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.HostExample;

class NpcSpellcastingTest {
    private HostExample host;
    private ServerPlayer player;
    private JindanCultivatorEntity npc;

    @BeforeEach
    void join() {
        host = HostExample.start();
        player = host.player;
        npc = npc(-10.0D);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private JindanCultivatorEntity npc(double z) {
        return (JindanCultivatorEntity) host.summon(ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "jindan_cultivator"), 0.0D, 0.0D, z);
    }

    private CompoundTag profile() {
        // Tests write into this tag and expect the next canCast to see the change.
        return npc.getPersistentData().getCompound("immortal_cultivation_mod.npc_profile").getCompound("jindan");
    }

    @Test
    void aCastSpendsQiAndItsProjectileHitsTheTarget() {
        int qi = NpcProfile.qi(npc, "jindan");
        assertEquals(2000, qi);
        assertTrue(NpcSpellcasting.cast(npc, player, "immortal_cultivation_mod:wind_blade"));
        // wind_blade costs 15 qi. Its hit takes 8 * 1.2 = 9.6 health within 10 ticks, leaving the
        // player at 10.4.
        assertEquals(qi - 15, NpcProfile.qi(npc, "jindan"));
        host.tick(10);
        assertEquals(20.0F - 8.0F * 1.2F, player.getHealth(), 0.01F);

        // Loading the saved tag into a second NPC must carry over the lowered qi of 1985.
        CompoundTag saved = npc.saveWithoutId(new CompoundTag());
        JindanCultivatorEntity loaded = npc(5.0D);
        loaded.load(saved);
        assertEquals(qi - 15, NpcProfile.qi(loaded, "jindan"));
    }

    @Test
    void eachRuleOfCanCastRefusesOnItsOwn() {
        assertTrue(NpcSpellcasting.canCast(npc, player, "fireball"));
        // Stone at z -5 stands between the NPC at z -10 and the player at z 0, which blocks the
        // cast. The stone is then removed so the later rules are tested alone.
        player.level().setBlock(new BlockPos(0, 1, -5), Blocks.STONE.defaultBlockState(), 3);
        assertFalse(NpcSpellcasting.canCast(npc, player, "fireball"));
        player.level().setBlock(new BlockPos(0, 1, -5), Blocks.AIR.defaultBlockState(), 3);
        assertFalse(NpcSpellcasting.canCast(npc, player, "no_such_spell"));
        assertFalse(NpcSpellcasting.canCast(npc, null, "fireball"));
        // A target at z 30 is 40 blocks away, out of reach.
        assertFalse(NpcSpellcasting.canCast(npc, npc(30.0D), "fireball"));

        npc.addEffect(new MobEffectInstance(ModEffects.DAZE, 40));
        assertFalse(NpcSpellcasting.canCast(npc, player, "fireball"));
        npc.removeEffect(ModEffects.DAZE);

        // A duration of -1 is infinite. While gathering, the NPC casts nothing, not even gathering
        // again.
        npc.addEffect(new MobEffectInstance(ModEffects.QI_GATHERING, -1));
        assertFalse(NpcSpellcasting.canCast(npc, player, "fireball"));
        assertFalse(NpcSpellcasting.canCast(npc, null, "qi_gathering"));
        npc.removeEffect(ModEffects.QI_GATHERING);

        // A freshly summoned NPC with no effects left is refused both spells.
        assertFalse(NpcSpellcasting.canCast(npc, null, "regeneration"));
        assertFalse(NpcSpellcasting.canCast(npc, null, "cleanse"));

        // A lower realm string blocks dingshen. Setting the next realm string restores the realm
        // for the checks that follow.
        profile().putString("Realm", "筑基后期");
        assertFalse(NpcSpellcasting.canCast(npc, player, "dingshen"));
        profile().putString("Realm", "金丹初期");
        // 19 qi is below fireball's cost. An empty spell list means fireball is not known.
        profile().putInt("Qi", 19);
        assertFalse(NpcSpellcasting.canCast(npc, player, "fireball"));
        profile().putInt("Qi", 2000);
        profile().put("Spells", new ListTag());
        assertFalse(NpcSpellcasting.canCast(npc, player, "fireball"));
    }

    @Test
    void dingshenBindsTheTargetWhichThenCannotCast() {
        JindanCultivatorEntity enemy = npc(-5.0D);
        npc.setTarget(enemy);
        // A bound enemy cannot cast, and dingshen cannot be cast again on it.
        assertTrue(NpcSpellcasting.cast(npc, enemy, "dingshen"));
        host.tick(10);
        assertTrue(enemy.hasEffect(ModEffects.DINGSHEN));
        assertFalse(NpcSpellcasting.canCast(enemy, npc, "fireball"));
        assertFalse(NpcSpellcasting.canCast(npc, enemy, "dingshen"));
    }

    @Test
    void shieldLayersStackAndAbsorbAndMovementSpellsApplyTheirEffects() {
        for (int layer = 1; layer <= 3; layer++) {
            // Each layer costs 40 times its number: 40, 80, then 120. A fourth layer is refused.
            assertEquals(40 * layer, NpcSpellcasting.qiCost(npc, "dielang_shield"));
            assertTrue(NpcSpellcasting.cast(npc, null, "dielang_shield"));
        }
        assertFalse(NpcSpellcasting.canCast(npc, null, "dielang_shield"));
        // The 10 damage is fully absorbed, so health stays at 60 and 14 shield remains. The next
        // 20 damage uses up the 14 and takes 6 health, leaving 54.
        npc.hurt(npc.damageSources().generic(), 10.0F);
        assertEquals(60.0F, npc.getHealth());
        assertEquals(14.0F, DielangShield.remaining(npc));
        npc.hurt(npc.damageSources().generic(), 20.0F);
        assertEquals(54.0F, npc.getHealth());

        assertTrue(NpcSpellcasting.cast(npc, null, "wind_step"));
        assertTrue(npc.hasEffect(MobEffects.MOVEMENT_SPEED) && NpcSpellcasting.hasMovementEffect(npc));
        // Both wind_step and yufeng_jue set their effects, and wind_step cannot be recast while
        // active. With 0 qi, flight is refused.
        assertFalse(NpcSpellcasting.canCast(npc, null, "wind_step"));
        assertTrue(NpcSpellcasting.cast(npc, null, "yufeng_jue"));
        assertTrue(NpcSpellcasting.hasFlightEffect(npc) && npc.isNoGravity());
        profile().putInt("Qi", 0);
        assertFalse(NpcSpellcasting.canCast(npc, null, "yufeng_jue"));
    }

    @Test
    void lingbengIsReleasedOnlyWhileActiveAndSparesTheNpcsAllies() {
        // The NPC moves to 3 blocks from the player. Release fails before the cast, and the cast
        // gives a 1200-tick effect.
        npc.setPos(0.0D, 0.0D, -3.0D);
        assertFalse(NpcSpellcasting.releaseLingbeng(npc, player));
        assertTrue(NpcSpellcasting.cast(npc, player, "lingbeng"));
        assertEquals(20 * 60, npc.getEffect(ModEffects.LINGBENG).getDuration());
        JindanCultivatorEntity ally = npc(1.0D);
        int qi = NpcProfile.qi(npc, "jindan");
        // Release costs 85 qi and hurts the player. The ally 1 block from the player keeps its 60
        // health, and the effect ends.
        assertTrue(NpcSpellcasting.releaseLingbeng(npc, player));
        assertEquals(qi - 85, NpcProfile.qi(npc, "jindan"));
        assertTrue(player.getHealth() < 20.0F);
        assertEquals(60.0F, ally.getHealth());
        assertFalse(npc.hasEffect(ModEffects.LINGBENG));
    }
}
