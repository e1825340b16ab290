/*
 * Casts the mod's attack and self-buff spells directly through CultivatorSpellExecution, from the
 * player or from idle Golden Core cultivator NPCs, and checks the outcome by health, effects and
 * fire. Targets are summoned along the z axis at fixed distances, so those z values decide how far
 * a projectile travels, which entities an area spell reaches and who stands between caster and
 * target. Projectiles and the palm strike need host ticks before their hits show; the other spells
 * are read straight after the call.
 */
package com.example.immortal_cultivation_mod.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.function.BiPredicate;

import com.example.immortal_cultivation_mod.effect.ModEffects;
import com.example.immortal_cultivation_mod.entity.JindanCultivatorEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.HostExample;

class CultivatorSpellExecutionTest {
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
     * Summons a cultivator at (0, 0, z); the tests count its health down from 60.
     */
    private JindanCultivatorEntity npc(double z) {
        JindanCultivatorEntity npc = (JindanCultivatorEntity) host.summon(ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "jindan_cultivator"), 0.0D, 0.0D, z);
        // Only the spells under test are cast: the brain stays idle.
        npc.setNoAi(true);
        return npc;
    }

    @Test
    void aPlayersProjectilesFlyAtTheTargetAndHitWithDamageScaledByCharge() {
        // Each spell maps to the damage it should deal at charge 3; Map.of gives no iteration
        // order, so every cast gets its own target.
        Map<BiPredicate<LivingEntity, Float>, Float> spells = Map.of(
                (target, charge) -> CultivatorSpellExecution.windBlade(player, target, charge), 16.0F,
                (target, charge) -> CultivatorSpellExecution.fireball(player, target, charge), 12.0F,
                (target, charge) -> CultivatorSpellExecution.lightning(player, target, true, charge), 24.0F,
                // The Xinliao fireball's charge only sizes how it is drawn.
                (target, charge) -> CultivatorSpellExecution.jinhuoXinliao(player, target, charge), 4.0F);
        spells.forEach((cast, damage) -> {
            // A new target at z 10 for each spell keeps earlier damage and the hurt cooldown out
            // of the next reading.
            JindanCultivatorEntity target = npc(10.0D);
            assertTrue(cast.test(target, 3.0F));
            // Fifteen ticks give the projectile time to cross the 10 blocks before health is read.
            host.tick(15);
            assertEquals(60.0F - damage, target.getHealth(), 0.01F);
            // Discarding the target keeps it from catching the next spell's projectile.
            target.discard();
        });

        JindanCultivatorEntity ahead = npc(8.0D);
        // With a null target the water still hits the cultivator 8 blocks away at z 8 for 3 damage
        // and a slowdown, while the caster stays at 20.
        assertTrue(CultivatorSpellExecution.slidingWater(player, null, 1.0F));
        host.tick(15);
        assertEquals(57.0F, ahead.getHealth(), 0.01F);
        assertTrue(ahead.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertEquals(20.0F, player.getHealth());
    }

    @Test
    void everyBeamOfALightBeamVolleyLandsWhileAnotherBlowInTheSameTickIsHeldBack() {
        JindanCultivatorEntity target = npc(10.0D);
        assertTrue(CultivatorSpellExecution.lightBeamVolley(player, target));
        // No ticks pass, so all six beams landed inside the call; the loss split six ways is one
        // beam's damage.
        float beam = (60.0F - target.getHealth()) / 6.0F;
        // One beam must match the damage helper's scaling of a base 4 for the light beam attack.
        assertEquals(SpellDamageHelper.damage(player, 4.0F, ModSpells.get("light_beam_attack")), beam, 0.01F);
        // A further hit of the same size in the same tick is refused, and health stays where the
        // six beams left it.
        assertFalse(target.hurt(player.damageSources().playerAttack(player), beam));
        assertEquals(60.0F - 6.0F * beam, target.getHealth(), 0.01F);
    }

    @Test
    void anNpcsSpellsSpareItsAlliesAndAreaSpellsHitTheirArea() {
        JindanCultivatorEntity caster = npc(-10.0D);
        // The ally at z -5 stands on the line from the caster at -10 to the player, so the
        // fireball must pass it without harm.
        JindanCultivatorEntity ally = npc(-5.0D);
        assertTrue(CultivatorSpellExecution.fireball(caster, player, 1.0F));
        host.tick(15);
        assertEquals(60.0F, ally.getHealth());
        // A Golden Core caster strikes a tenth harder for each realm above the fireball's 练气.
        assertEquals(20.0F - 7.2F, player.getHealth(), 0.01F);

        // Health, fire and the hurt cooldown are reset so the fireball's leftovers do not change
        // the area spell's reading.
        player.setHealth(20.0F);
        player.setRemainingFireTicks(0);
        player.invulnerableTime = 0;
        JindanCultivatorEntity far = npc(20.0D);
        // The area around the caster reaches the player 10 blocks off for 9 damage but spares the
        // ally and the cultivator 30 blocks away.
        assertTrue(CultivatorSpellExecution.liuguangJianying(caster, 1.0F));
        assertEquals(20.0F - 9.0F, player.getHealth(), 0.01F);
        assertEquals(60.0F, ally.getHealth());
        assertEquals(60.0F, far.getHealth());

        caster.setTarget(far);
        // Aimed at the far cultivator, this spell must both hurt it and set it alight.
        assertTrue(CultivatorSpellExecution.suiguiXingyun(caster, far, 1.0F));
        assertTrue(far.getHealth() < 60.0F && far.getRemainingFireTicks() > 0);
        player.invulnerableTime = 0;
        // The palm resolves over time: after 20 ticks the player, left at 11 by the area spell, is
        // down to 1.
        assertTrue(CultivatorSpellExecution.zhenshanPalm(caster, 1.0F));
        host.tick(20);
        assertEquals(11.0F - 10.0F, player.getHealth(), 0.01F);
    }

    @Test
    void selfBuffsRefuseWhenUselessAndLingbengStacksThenExplodes() {
        // At full health and with no harmful effect, regeneration and cleanse both refuse to cast.
        assertFalse(CultivatorSpellExecution.applyRegeneration(player));
        assertFalse(CultivatorSpellExecution.applyCleanse(player));
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100));
        // Cleanse strips the harmful blindness but keeps the beneficial speed.
        assertTrue(CultivatorSpellExecution.applyCleanse(player));
        assertFalse(player.hasEffect(MobEffects.BLINDNESS));
        assertTrue(player.hasEffect(MobEffects.MOVEMENT_SPEED));
        assertTrue(CultivatorSpellExecution.applyQiGathering(player));
        // A second Qi Gathering cast right after the first is refused.
        assertFalse(CultivatorSpellExecution.applyQiGathering(player));

        // Twelve casts would reach amplifier 11 if each added one, yet the amplifier stops at 9.
        for (int cast = 0; cast < 12; cast++) {
            CultivatorSpellExecution.applyLingbeng(player, 20);
        }
        assertEquals(9, player.getEffect(ModEffects.LINGBENG).getAmplifier());
        JindanCultivatorEntity inBlast = npc(20.0D);
        // Centred on the cultivator at z 20, the blast reaches it but not the one 24 blocks
        // further on at z 44.
        JindanCultivatorEntity outOfBlast = npc(44.0D);
        assertTrue(CultivatorSpellExecution.releaseLingbeng(player, inBlast.position()));
        assertFalse(player.hasEffect(ModEffects.LINGBENG));
        assertTrue(inBlast.getHealth() < 60.0F);
        assertEquals(60.0F, outOfBlast.getHealth());
        // With the effect spent there is nothing left to release, so a second call fails.
        assertFalse(CultivatorSpellExecution.releaseLingbeng(player, inBlast.position()));
    }
}
