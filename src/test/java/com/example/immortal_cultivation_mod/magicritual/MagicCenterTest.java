/*
 * Tests magic center behaviour on a running host with two players. The host's player owns a
 * radius-5 center at (10, 0, 10), and a second player joined through the player list stands one
 * block away, inside it. The center helper places the block and then sets type, owner and fuel, so
 * one test can switch types at the same spot. Rights are set by writing Controllers or
 * ExcludedPlayers UUID lists into the saved tag and loading it back. Fuel use, effects, barrier
 * health and the support hooks' adjusted numbers are read after ticking.
 */
package com.example.immortal_cultivation_mod.magicritual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.effect.ModEffects;
import com.example.immortal_cultivation_mod.entity.ThrowingKnifeEntity;
import com.example.immortal_cultivation_mod.magicritual.block.ModBlocks;
import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCenterBlock;
import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCenterBlockEntity;
import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCircleBlock;
import com.example.immortal_cultivation_mod.magicritual.center.CenterEffectSupport;
import com.example.immortal_cultivation_mod.magicritual.center.CenterTargetPolicy;
import com.example.immortal_cultivation_mod.magicritual.center.MagicCenterTypeRegistry;
import com.example.immortal_cultivation_mod.magicritual.item.ModItems;
import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.HostExample;

class MagicCenterTest {
    private static final BlockPos CENTER = new BlockPos(10, 0, 10);
    private HostExample host;
    private ServerPlayer owner;
    private ServerPlayer intruder;
    private ServerLevel level;

    @BeforeEach
    void join() {
        host = HostExample.start();
        owner = host.player;
        level = owner.serverLevel();
        // A second real player with a random UUID, placed through the player list so the server
        // tracks it as it tracks the owner.
        intruder = new ServerPlayer(host.server, level, new GameProfile(UUID.randomUUID(), "Intruder"));
        host.server.getPlayerList().placeNewPlayer(intruder);
        // Both players stand one block from the center block, well inside its radius of 5.
        owner.setPos(10.5D, 0.0D, 11.5D);
        intruder.setPos(11.5D, 0.0D, 10.5D);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Puts a radius-5 center at CENTER and sets its type, owner and fuel in that order, and the
     * fuel may be empty; later calls in the same test switch the type and fuel at that spot.
     */
    private MagicCenterBlockEntity center(ResourceLocation type, ItemStack fuel) {
        level.setBlock(CENTER, ModBlocks.MAGIC_CENTER_BLOCK.get().defaultBlockState().setValue(MagicCenterBlock.RADIUS, 5), 3);
        MagicCenterBlockEntity center = (MagicCenterBlockEntity) level.getBlockEntity(CENTER);
        center.completeTransformation(type);
        center.setOwnerUuid(owner.getUUID());
        center.getFuelSlot().setStackInSlot(0, fuel);
        return center;
    }

    @Test
    void stonesBurnAsTheTypeAndRadiusDemandAndAnEmptyCenterStops() {
        // Frost at radius 5 costs 16 * 3 = 48 energy a minute.
        MagicCenterBlockEntity center = center(MagicCenterTypeRegistry.FROST, new ItemStack(ModItems.MEDIUM_SPIRIT_STONE.get(), 5));
        // 1200 ticks is one minute at 20 ticks a second, so one minute's 48 energy has burnt. The
        // check counts each medium stone as 10, so 5 stones give 50, and 50 minus 10 per stone
        // left minus stored energy must be 48, for example with no stones and 2 energy left.
        host.tick(1200);
        assertTrue(center.isActive());
        assertEquals(48L, 5 * 10 - center.getFuelSlot().getStackInSlot(0).getCount() * 10 - center.getEnergy());

        host.tick(1200);
        // What is left cannot pay for a second minute, so the center goes inactive.
        assertFalse(center.isActive());

        // A chest placed next to the center, holding 20 spirit stones in slot 3, refills the empty
        // fuel slot within one tick, and the center runs again.
        level.setBlock(CENTER.offset(1, 0, 0), Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) level.getBlockEntity(CENTER.offset(1, 0, 0))).setItem(3, new ItemStack(ModItems.SPIRIT_STONE.get(), 20));
        host.tick(1);
        assertEquals(20, center.getFuelSlot().getStackInSlot(0).getCount());
        assertTrue(center.isActive());

        // An infinite stone keeps the center running for 12000 ticks, ten minutes, and is still in
        // the slot afterwards.
        center.getFuelSlot().setStackInSlot(0, new ItemStack(ModItems.INFINITE_SPIRIT_STONE.get()));
        host.tick(12000);
        assertTrue(center.isActive());
        assertTrue(center.getFuelSlot().getStackInSlot(0).is(ModItems.INFINITE_SPIRIT_STONE.get()));
    }

    @Test
    void ownersControllersExcludedPlayersAndOperatorsEachHaveTheirRights() {
        MagicCenterBlockEntity center = center(MagicCenterTypeRegistry.FROST, ItemStack.EMPTY);
        // Rights are set through the saved tag: the Controllers list gets the intruder's UUID, and
        // the tag is loaded back into the same center.
        CompoundTag saved = center.saveWithoutMetadata(level.registryAccess());
        ListTag controllers = new ListTag();
        controllers.add(NbtUtils.createUUID(intruder.getUUID()));
        saved.put("Controllers", controllers);
        center.loadWithComponents(saved, level.registryAccess());
        // A controller may edit but may not manage controllers, and still takes harmful effects,
        // which the owner is spared.
        assertTrue(CenterTargetPolicy.canEdit(center, intruder));
        assertFalse(CenterTargetPolicy.canManageControllers(center, intruder));
        assertTrue(CenterTargetPolicy.receivesHarmfulEffect(center, intruder));
        assertFalse(CenterTargetPolicy.receivesHarmfulEffect(center, owner));

        // The same tag is reused with an empty Controllers list, so the intruder is now only
        // excluded: no editing, no harmful effects and no crossing the forcefield.
        saved.put("Controllers", new ListTag());
        saved.put("ExcludedPlayers", controllers);
        center.loadWithComponents(saved, level.registryAccess());
        assertFalse(CenterTargetPolicy.canEdit(center, intruder));
        assertFalse(CenterTargetPolicy.receivesHarmfulEffect(center, intruder));
        assertFalse(CenterTargetPolicy.mayCrossForcefield(center, intruder));

        // Making the intruder an operator lets it manage controllers even while it is excluded.
        host.server.getPlayerList().op(intruder.getGameProfile());
        assertTrue(CenterTargetPolicy.canManageControllers(center, intruder));
    }

    @Test
    void eachBehaviourActsOnWhoIsInItsColumn() {
        // Maps each center type to the check that proves it acted. Harmful types are checked on
        // the intruder. Detection also checks the owner's sight effect and last message, and
        // sanctuary and blank check that the owner gains a boost the intruder lacks.
        Map<ResourceLocation, Predicate<ServerPlayer>> onIntruder = Map.of(
                MagicCenterTypeRegistry.FROST, target -> target.hasEffect(ModEffects.FROZEN_QI) && target.hasEffect(MobEffects.MOVEMENT_SLOWDOWN),
                MagicCenterTypeRegistry.SCORCHING, target -> target.getHealth() < 20.0F && target.getRemainingFireTicks() > 0,
                MagicCenterTypeRegistry.DECAY, target -> target.hasEffect(MobEffects.WITHER),
                MagicCenterTypeRegistry.THUNDER, target -> target.isDeadOrDying(),
                MagicCenterTypeRegistry.FOG, target -> target.hasEffect(com.example.immortal_cultivation_mod.magicritual.effect.ModEffects.FOG),
                MagicCenterTypeRegistry.INVERTED, target -> target.hasEffect(com.example.immortal_cultivation_mod.magicritual.effect.ModEffects.INVERTED_CONTROL),
                MagicCenterTypeRegistry.DETECTION, target -> target.hasEffect(MobEffects.GLOWING)
                        && owner.hasEffect(ModEffects.SPIRIT_SIGHT)
                        && owner.shownMessages().getLast().getString().equals("message.immortal_cultivation_mod.center_intruder"),
                MagicCenterTypeRegistry.SANCTUARY, target -> owner.hasEffect(MobEffects.REGENERATION) && !target.hasEffect(MobEffects.REGENERATION),
                MagicCenterTypeRegistry.BLANK, target -> owner.hasEffect(MobEffects.DAMAGE_BOOST) && !target.hasEffect(MobEffects.DAMAGE_BOOST));
        // An attack-kind circle block three blocks east of the center stays in place for every
        // type.
        level.setBlock(CENTER.offset(3, 0, 0), ModBlocks.MAGIC_CIRCLE_BLOCK.get().defaultBlockState()
                .setValue(MagicCircleBlock.KIND, MagicCircleBlock.Kind.ATTACK), 3);
        // Map.of has no set order, so each pass resets the intruder's health, fire and effects and
        // the owner's effects, then builds the next type with an infinite stone. After 60 ticks
        // the check runs, with the type id as the failure message.
        onIntruder.forEach((type, effect) -> {
            intruder.setHealth(20.0F);
            intruder.clearFire();
            intruder.getActiveEffects().clear();
            owner.getActiveEffects().clear();
            center(type, new ItemStack(ModItems.INFINITE_SPIRIT_STONE.get()));
            host.tick(60);
            assertTrue(effect.test(intruder), type.toString());
        });
    }

    @Test
    void aScorchingPassDealsItsHitAndTheQiATargetLacks() {
        level.setBlock(CENTER.offset(3, 0, 0), ModBlocks.MAGIC_CIRCLE_BLOCK.get().defaultBlockState()
                .setValue(MagicCircleBlock.KIND, MagicCircleBlock.Kind.ATTACK), 3);
        // The intruder has no qi, so every attack also deals the qi it lacks.
        ModAttachments.setData(intruder, ModAttachments.getData(intruder).withQi(0));
        MagicCenterBlockEntity center = center(MagicCenterTypeRegistry.SCORCHING, new ItemStack(ModItems.INFINITE_SPIRIT_STONE.get()));
        // The expected health comes from the center's own attack count: each hit is 2 plus 0.5% of
        // 20, which is 0.1, plus 1 for the missing qi, 3.1 in all, so two attacks would leave 20 -
        // 6.2 = 13.8.
        host.tick(20);
        // Each attack hits for 2 and 0.5% of max health, and drains 1 qi that the target lacks, dealt on top.
        int attacks = center.getAttackCount();
        assertEquals(20.0F - attacks * 3.1F, intruder.getHealth(), 0.01F);
    }

    @Test
    void theForcefieldKeepsOutWhoMayNotCrossAndItsBarrierPaysForTheBlowsItStops() {
        // Five medium stones fuel the field. The intruder is excluded through the saved tag and
        // moved to x 17.5, seven blocks east of the center block's middle and outside radius 5.
        MagicCenterBlockEntity center = center(MagicCenterTypeRegistry.FORCEFIELD, new ItemStack(ModItems.MEDIUM_SPIRIT_STONE.get(), 5));
        CompoundTag saved = center.saveWithoutMetadata(level.registryAccess());
        ListTag excluded = new ListTag();
        excluded.add(NbtUtils.createUUID(intruder.getUUID()));
        saved.put("ExcludedPlayers", excluded);
        center.loadWithComponents(saved, level.registryAccess());
        intruder.setPos(17.5D, 0.0D, 10.5D);
        // At radius 5 the field costs three times the base 16; the first stone burns on the 25th tick.
        assertEquals(48, center.getCurrentFuelCostPerMinute());
        // By 30 ticks the field is up and its barrier stands at 100.
        host.tick(30);
        assertEquals(100, center.saveWithoutMetadata(level.registryAccess()).getInt("BarrierHealth"));

        // For 20 ticks the intruder is pushed west at 0.4 a tick, and the field keeps it east of x
        // 15.5, the radius-5 edge measured from the block's middle.
        for (int tick = 0; tick < 20; tick++) {
            intruder.setDeltaMovement(-0.4D, 0.0D, 0.0D);
            host.tick(1);
        }
        assertTrue(intruder.getX() > 15.5D);
        // A blow of 6 from the excluded intruder on the owner inside is refused and the owner
        // keeps 20 health, while the barrier pays the 6 and falls from 100 to 94.
        assertFalse(owner.hurt(owner.damageSources().playerAttack(intruder), 6.0F));
        assertEquals(20.0F, owner.getHealth());
        assertEquals(94, center.saveWithoutMetadata(level.registryAccess()).getInt("BarrierHealth"));

        // A knife thrown away from the field, from where the line from the origin crosses it, did not cross it.
        intruder.moveTo(20.5D, 0.0D, 20.5D, 0.0F, 0.0F);
        intruder.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(com.example.immortal_cultivation_mod.item.ModItems.THROWING_KNIFE.get()));
        intruder.getMainHandItem().use(level, intruder, InteractionHand.MAIN_HAND);
        // Three ticks later the barrier is still 94, and exactly one knife within 10 blocks of the
        // thrower is past z 22.
        host.tick(3);
        assertEquals(94, center.saveWithoutMetadata(level.registryAccess()).getInt("BarrierHealth"));
        assertTrue(level.getEntities(intruder, intruder.getBoundingBox().inflate(10.0D),
                entity -> entity instanceof ThrowingKnifeEntity knife && knife.getZ() > 22.0D).size() == 1);
    }

    @Test
    void centersAdjustSpellCostsQiRegenerationHealingAndDamageWithin() {
        // Under frost, the intruder's spell cost rises from 10 to 12 and its natural regeneration
        // halves from 10 to 5, while the owner's stays at 10.
        center(MagicCenterTypeRegistry.FROST, new ItemStack(ModItems.INFINITE_SPIRIT_STONE.get()));
        host.tick(1);
        assertEquals(12, CenterEffectSupport.adjustSpellQiCost(intruder, 10, "fireball"));
        assertEquals(5, CenterEffectSupport.adjustNaturalQiRegen(intruder, 10));
        assertEquals(10, CenterEffectSupport.adjustNaturalQiRegen(owner, 10));

        // With the center rebuilt as scorching, a heal of 4 from 10 health gives only 12, and 10
        // fire damage takes 11.5, leaving 0.5, while generic damage passes through unchanged at
        // 10.
        center(MagicCenterTypeRegistry.SCORCHING, new ItemStack(ModItems.INFINITE_SPIRIT_STONE.get()));
        host.tick(1);
        intruder.setHealth(10.0F);
        intruder.heal(4.0F);
        assertEquals(12.0F, intruder.getHealth());
        intruder.hurt(intruder.damageSources().onFire(), 10.0F);
        assertEquals(0.5F, intruder.getHealth(), 0.001F);
        assertEquals(10.0F, CenterEffectSupport.adjustIncomingDamage(intruder, intruder.damageSources().generic(), 10.0F));

        // Sanctuary raises the owner's regeneration from 10 to 12. After suppressQiRegeneration
        // with 100 it drops to 6, and the owner's stored qi stays at the default.
        center(MagicCenterTypeRegistry.SANCTUARY, new ItemStack(ModItems.INFINITE_SPIRIT_STONE.get()));
        host.tick(1);
        assertEquals(12, CenterEffectSupport.adjustNaturalQiRegen(owner, 10));
        CenterEffectSupport.suppressQiRegeneration(owner, 100);
        assertEquals(6, CenterEffectSupport.adjustNaturalQiRegen(owner, 10));
        assertEquals(ModAttachments.CultivationData.DEFAULT.qi(), ModAttachments.getData(owner).qi());
    }
}
