/*
 * Tests the crimson dragon boss: its spawn rules, flight toward a target, hits on its parts,
 * skills and cooldowns, the core that escapes at its death and can revive it, and its client
 * renderer and particles. Each test starts a fresh host and drives it by ticks. Helpers summon
 * dragons and passive jindan dummies, list entities of a type, and ask the registered placement
 * rules whether a spawn is allowed.
 */
package com.example.immortal_cultivation_mod.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.StreamSupport;

import com.example.immortal_cultivation_mod.client.renderer.CrimsonSkyFlameFloodDragonRenderer;
import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.particle.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.HostExample;

class CrimsonDragonTest {
    private HostExample host;
    private ServerPlayer player;
    private ServerLevel level;

    @BeforeEach
    void join() {
        host = HostExample.start();
        player = host.player;
        level = player.serverLevel();
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private CrimsonSkyFlameFloodDragonEntity dragon(double x, double y, double z) {
        return (CrimsonSkyFlameFloodDragonEntity) host.summon(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "crimson_sky_flame_flood_dragon"), x, y, z);
    }

    /**
     * With no AI the dummy neither fights nor moves, so it only serves as a target for the
     * dragon's skills.
     */
    private JindanCultivatorEntity dummy(double z) {
        JindanCultivatorEntity npc = (JindanCultivatorEntity) host.summon(
                ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "jindan_cultivator"), 0.0D, 0.0D, z);
        npc.setNoAi(true);
        return npc;
    }

    private <T extends Entity> List<T> all(Class<T> type) {
        // Lists every entity of the type in the level, including dead ones that are still listed,
        // which is why later checks filter on isAlive.
        return StreamSupport.stream(level.getAllEntities().spliterator(), false).filter(type::isInstance).map(type::cast).toList();
    }

    private boolean spawns(MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Only checks the placement rules for the dragon's type. Nothing is spawned, so it can be
        // called thousands of times.
        return SpawnPlacements.checkSpawnRules(ModEntities.CRIMSON_SKY_FLAME_FLOOD_DRAGON.get(), level, spawnType, pos, random);
    }

    @Test
    void itSpawnsOnlyDeepBesideLavaOffPeacefulAndNaturallyRarelyAndAloneInItsArea() {
        // The low spot is at y 10 and the high one 40 blocks above it, at y 50. Both stand on
        // stone so that only lava, depth, difficulty and rarity decide the result.
        BlockPos pos = new BlockPos(500, 10, 500);
        BlockPos high = pos.offset(0, 40, 0);
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(high.below(), Blocks.STONE.defaultBlockState(), 3);
        RandomSource random = RandomSource.create(7L);
        // No lava is near yet, so even a spawn egg is refused.
        assertFalse(spawns(MobSpawnType.SPAWN_EGG, pos, random));

        // The same lava offset, (6, 3, -6), is placed near both spots. The high spot then fails
        // only because of its height.
        level.setBlock(pos.offset(6, 3, -6), Blocks.LAVA.defaultBlockState(), 3);
        level.setBlock(high.offset(6, 3, -6), Blocks.LAVA.defaultBlockState(), 3);
        assertTrue(spawns(MobSpawnType.SPAWN_EGG, pos, random));
        assertFalse(spawns(MobSpawnType.SPAWN_EGG, high, random));
        level.setDifficulty(Difficulty.PEACEFUL);
        assertFalse(spawns(MobSpawnType.SPAWN_EGG, pos, random));
        level.setDifficulty(Difficulty.NORMAL);

        // 2000 natural tries with seed 7 must give between 1 and 59 passes. At about one in a
        // hundred, about 20 are expected.
        long natural = IntStream.range(0, 2000).filter(i -> spawns(MobSpawnType.NATURAL, pos, random)).count();
        assertTrue(natural > 0 && natural < 60, "about one in a hundred: " + natural);
        // A dragon 200 blocks off on both x and z blocks every natural spawn at the spot, but the
        // spawn egg below still passes, so the alone-in-its-area rule applies only to natural
        // spawning.
        dragon(700.0D, 10.0D, 700.0D).setNoAi(true);
        assertEquals(0, IntStream.range(0, 2000).filter(i -> spawns(MobSpawnType.NATURAL, pos, random)).count());
        assertTrue(spawns(MobSpawnType.SPAWN_EGG, pos, random));
    }

    @Test
    void itFliesAtItsTargetAndItsPartsTakeItsHitsWithAnExplosionCountedOnce() {
        // The dragon starts 40 blocks away and 12 up. One tick is enough for it to pick the player
        // as target, and in 10 more ticks it must close at least 5 blocks.
        CrimsonSkyFlameFloodDragonEntity dragon = dragon(0.0D, 12.0D, 40.0D);
        host.tick(1);
        assertEquals(player, dragon.getTarget());
        double distance = dragon.distanceTo(player);
        host.tick(10);
        assertTrue(dragon.distanceTo(player) < distance - 5.0D);
        assertEquals(16, dragon.getParts().length);
        // The 16 parts must follow the body. Part 4 must lie within 12 blocks of the body's box.
        assertTrue(dragon.getParts()[4].getBoundingBox().intersects(dragon.getBoundingBox().inflate(12.0D)));

        float health = dragon.getHealth();
        // A hit on a part is passed to the body in full: 100 damage takes 100 health.
        dragon.getParts()[4].hurt(player.damageSources().playerAttack(player), 100.0F);
        assertEquals(health - 100.0F, dragon.getHealth());
        // The window after a hit is cleared so that only the dragon's own rule counts the blast once.
        DamageSource blast = player.damageSources().explosion(null);
        dragon.invulnerableTime = 0;
        dragon.getParts()[0].hurt(blast, 50.0F);
        dragon.invulnerableTime = 0;
        dragon.getParts()[1].hurt(blast, 50.0F);
        // Two 50-damage hits from one blast remove 50 in total, so health drops by 100 + 50 = 150.
        // The dragon counts one explosion once, even across parts.
        assertEquals(health - 150.0F, dragon.getHealth());
    }

    @Test
    void itsSkillsHitByDistanceAndHealthAndBreakBlocksOnlyWithMobGriefing() {
        level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(false, host.server);
        player.setGameMode(GameType.CREATIVE);
        // The dummy stands 4 blocks away, which is close range for the skills. With mob griefing
        // off, the stone placed next to the dragon must survive the 40 ticks.
        JindanCultivatorEntity close = dummy(4.0D);
        CrimsonSkyFlameFloodDragonEntity dragon = dragon(0.0D, 0.0D, 0.0D);
        // Without its goals it neither flies nor bites: only its skills act.
        dragon.setNoAi(true);
        level.setBlock(new BlockPos(2, 1, 2), Blocks.STONE.defaultBlockState(), 3);
        dragon.setTarget(close);
        host.tick(40);
        assertTrue(close.isDeadOrDying());
        assertTrue(level.getBlockState(new BlockPos(2, 1, 2)).is(Blocks.STONE));

        // Only the scale burst is ready: the save holds the others' cooldowns.
        CompoundTag saved = dragon.saveWithoutId(new CompoundTag());
        saved.putInt("BreathCooldown", 1000);
        saved.putInt("FireRushCooldown", 1000);
        saved.putInt("TailSweepCooldown", 1000);
        dragon.load(saved);
        // After load, the saved cooldown must come back unchanged, so save and load keep skill
        // timers.
        assertEquals(1000, dragon.saveWithoutId(new CompoundTag()).getInt("BreathCooldown"));
        // At 40 percent health and with a target 10 blocks away, only the scale burst is ready.
        dragon.setHealth(dragon.getMaxHealth() * 0.4F);
        dragon.setTarget(dummy(10.0D));
        int scales = 0;
        // Stops at the first tick on which any scale exists, for up to 100 ticks. All 30 scales
        // must appear in that same tick.
        for (int tick = 0; tick < 100 && scales == 0; tick++) {
            host.tick(1);
            scales = all(CrimsonDragonScaleProjectileEntity.class).size();
        }
        assertEquals(30, scales);
    }

    @Test
    void itsCoreEscapesOnceAtDeathRevivesItUnlessCaughtAndACaughtCoreIsAPill() {
        player.setGameMode(GameType.CREATIVE);
        CrimsonSkyFlameFloodDragonEntity dragon = dragon(0.0D, 0.0D, 30.0D);
        // At 1 health, the 10-damage hit plus the explicit die call must leave exactly one escaped
        // core.
        dragon.setHealth(1.0F);
        dragon.hurt(player.damageSources().playerAttack(player), 10.0F);
        dragon.die(player.damageSources().generic());
        assertEquals(1, all(EscapedYuanyingCoreEntity.class).size());
        // After 201 ticks the core has revived the dragon at about 20 percent of max health
        // (within 1) and is gone. Only a living dragon counts, because the dead one may still be
        // listed.
        host.tick(201);
        CrimsonSkyFlameFloodDragonEntity revived = all(CrimsonSkyFlameFloodDragonEntity.class).stream().filter(Entity::isAlive).findFirst().orElseThrow();
        assertEquals(revived.getMaxHealth() * 0.2F, revived.getHealth(), 1.0F);
        assertTrue(all(EscapedYuanyingCoreEntity.class).isEmpty());

        // A second death also releases a core. Right-clicking it with a glass bottle catches it as
        // the pill item, and 201 ticks later no dragon is alive, so a caught core does not revive
        // it.
        revived.hurt(player.damageSources().playerAttack(player), revived.getMaxHealth());
        EscapedYuanyingCoreEntity core = all(EscapedYuanyingCoreEntity.class).getFirst();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE));
        player.interactOn(core, InteractionHand.MAIN_HAND);
        assertTrue(player.getInventory().items.stream().anyMatch(stack -> stack.is(ModItems.YUANYING_YAODAN.get())));
        host.tick(201);
        assertTrue(all(CrimsonSkyFlameFloodDragonEntity.class).stream().noneMatch(Entity::isAlive));
    }

    @Test
    void theClientDrawsItWithItsRendererAndMakesItsParticles() {
        assertInstanceOf(CrimsonSkyFlameFloodDragonRenderer.class, EntityRenderers.create(ModEntities.CRIMSON_SKY_FLAME_FLOOD_DRAGON.get()));
        // A count of 0 sends a single particle and uses the offsets as its motion, so the three
        // calls make 1 + 5 + 1 = 7 particles.
        level.sendParticles(ModParticles.DRAGON_FIRE_SIGIL.get(), 0.0D, 0.0D, 0.0D, 0, 3.0D, 0.1D, 30.0D, 1.0D);
        level.sendParticles(ModParticles.DRAGON_EMBER.get(), 0.0D, 0.0D, 0.0D, 5, 1.0D, 1.0D, 1.0D, 0.1D);
        level.sendParticles(ModParticles.DRAGON_SCALE_SPARK.get(), 0.0D, 0.0D, 0.0D, 0, 0.2D, 0.2D, 0.2D, 1.0D);
        assertEquals(7, Minecraft.getInstance().particleEngine.particles().size());
        host.tick(30);
        // One particle outlives the other six by up to 2 ticks: one is left at tick 30 and none at
        // tick 32.
        assertEquals(1, Minecraft.getInstance().particleEngine.particles().size());
        host.tick(2);
        assertTrue(Minecraft.getInstance().particleEngine.particles().isEmpty());
    }
}
