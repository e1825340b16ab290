/*
 * Checks each weapon's attack against an idle jindan_cultivator, four blocks ahead unless moved,
 * through payloads, key presses and direct item use. join lets the NPC hit once so the player
 * starts in combat, then sets the player back to 20 health. Helpers hold a stack in the main hand,
 * send a combat attack aimed at the NPC, write injected qi into a stack, and count entities of a
 * class. The expected NPC healths count down from 60.
 */
package com.example.immortal_cultivation_mod.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.block.ModBlocks;
import com.example.immortal_cultivation_mod.effect.ModEffects;
import com.example.immortal_cultivation_mod.entity.FireballTalismanProjectileEntity;
import com.example.immortal_cultivation_mod.entity.FlyingNeedleEntity;
import com.example.immortal_cultivation_mod.entity.FuchenBindingPlumeEntity;
import com.example.immortal_cultivation_mod.entity.JindanCultivatorEntity;
import com.example.immortal_cultivation_mod.entity.SuokongProjectileEntity;
import com.example.immortal_cultivation_mod.entity.ThrowingKnifeEntity;
import com.example.immortal_cultivation_mod.entity.WeaponQiSlashEntity;
import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.item.QiInfusedWeapon;
import com.example.immortal_cultivation_mod.network.CombatPayloads;

import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.FirstPersonModifier;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import com.example.immortal_cultivation_mod.client.ClientData;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.HostExample;

class WeaponsTest {
    private HostExample host;
    private ServerPlayer player;
    private JindanCultivatorEntity npc;

    @BeforeEach
    void join() {
        host = HostExample.start();
        player = host.player;
        npc = (JindanCultivatorEntity) host.summon(ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "jindan_cultivator"),
                0.0D, 0.0D, 4.0D);
        // A target dummy: its brain stays idle.
        npc.setNoAi(true);
        // The hit starts combat. Setting health back to 20 afterwards keeps the player-health
        // expectations exact.
        npc.doHurtTarget(player);
        player.setHealth(20.0F);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private void hold(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    private void attack(int action) {
        PacketDistributor.sendToServer(new CombatPayloads.ServerboundCombatAttackPayload(action, npc.getId(), 0L));
    }

    /**
     * Writes qi and damage into an immortal_cultivation_mod.weapon_qi compound under CUSTOM_DATA,
     * replacing any custom data the stack already had. Each call builds new tags, so stacks never
     * share them.
     */
    private static ItemStack withQi(ItemStack stack, double qi, float damage) {
        CompoundTag weaponQi = new CompoundTag();
        weaponQi.putDouble("qi", qi);
        weaponQi.putFloat("damage", damage);
        CompoundTag tag = new CompoundTag();
        tag.put("immortal_cultivation_mod.weapon_qi", weaponQi);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /**
     * Scans every entity in the player's server level, so it counts projectiles anywhere, not only
     * near the player.
     */
    private long count(Class<? extends Entity> type) {
        return java.util.stream.StreamSupport.stream(player.serverLevel().getAllEntities().spliterator(), false).filter(type::isInstance).count();
    }

    @Test
    void outwardQiLeavesTheWeaponAsASlashThatSpendsItAndBreaksBlocksOnlyWhenAllowed() {
        hold(withQi(new ItemStack(Items.IRON_SWORD), 100.0D, 4.0F));
        // With outward qi not yet switched on, a slash request spawns nothing.
        PacketDistributor.sendToServer(new CombatPayloads.ServerboundWeaponQiSlashPayload());
        assertEquals(0, count(WeaponQiSlashEntity.class));

        // Stone one block up and two ahead sits in the slash's path. With outward qi on but the
        // payload's second flag false, the stone survives while the slash still spends the
        // weapon's qi.
        player.serverLevel().setBlock(new BlockPos(0, 1, 2), Blocks.STONE.defaultBlockState(), 3);
        PacketDistributor.sendToServer(new CombatPayloads.ServerboundSetOutwardQiPayload(true, false));
        host.tick(30);
        PacketDistributor.sendToServer(new CombatPayloads.ServerboundWeaponQiSlashPayload());
        host.tick(10);
        assertEquals(0.0F, QiInfusedWeapon.injectedQiDamage(player.getMainHandItem()));
        assertTrue(player.serverLevel().getBlockState(new BlockPos(0, 1, 2)).is(Blocks.STONE));

        // The path is cleared and a freshly charged sword is given, because the last slash emptied
        // the first one.
        player.serverLevel().setBlock(new BlockPos(0, 1, 2), Blocks.AIR.defaultBlockState(), 3);
        hold(withQi(new ItemStack(Items.IRON_SWORD), 100.0D, 4.0F));
        host.tick(30);
        PacketDistributor.sendToServer(new CombatPayloads.ServerboundWeaponQiSlashPayload());
        // getFirst assumes the slash has spawned within five blocks of the player by the time the
        // payload returns.
        Entity slash = player.serverLevel().getEntities(player, player.getBoundingBox().inflate(5.0D), WeaponQiSlashEntity.class::isInstance).getFirst();
        double start = slash.getZ();
        host.tick(1);
        // The slash steps 1.4 blocks a tick, in its own tick only.
        assertEquals(1.4D, slash.getZ() - start, 0.001D);
        host.tick(9);
        // The sword's 6 and its qi's 4.
        assertEquals(50.0F, npc.getHealth(), 0.01F);

        // Ten ticks after the NPC's slash the player has lost 3, going from 20 to 17.
        assertTrue(WeaponQiSlashEntity.releaseNpc(npc, player, 10.0D, 3.0F, 1.0D, "火", 0, false));
        host.tick(10);
        assertEquals(17.0F, player.getHealth(), 0.01F);
    }

    @Test
    void eachWeaponAttacksInItsOwnWay() {
        // A bare whip takes the NPC from 60 to 55, so it deals 5.
        hold(new ItemStack(ModItems.WHIP.get()));
        attack(CombatPayloads.ATTACK_NORMAL);
        host.tick(5);
        assertEquals(55.0F, npc.getHealth(), 0.01F);
        // The whip's line carries its channelled qi into the first target it hurts, and spends it.
        hold(withQi(new ItemStack(ModItems.WHIP.get()), 100.0D, 4.0F));
        host.tick(30);
        // With 4 injected, the whip's hit takes 55 to 46, which is 9, its own 5 plus the qi's 4.
        attack(CombatPayloads.ATTACK_NORMAL);
        host.tick(5);
        assertEquals(46.0F, npc.getHealth(), 0.01F);
        assertEquals(0.0F, QiInfusedWeapon.injectedQiDamage(player.getMainHandItem()));
        // Health is reset to 55 so the next weapon counts from a known value.
        npc.setHealth(55.0F);

        hold(new ItemStack(ModItems.XIUJIAN.get()));
        // The sleeve arrow draws needles from the inventory. Slot 5 drops from three to two as
        // soon as the attack is sent, and the needle lands for 4 within five ticks, taking 55 to
        // 51.
        player.getInventory().setItem(5, new ItemStack(ModItems.FLYING_NEEDLE.get(), 3));
        host.tick(30);
        attack(CombatPayloads.ATTACK_NORMAL);
        assertEquals(2, player.getInventory().getItem(5).getCount());
        host.tick(5);
        assertEquals(51.0F, npc.getHealth(), 0.01F);

        hold(new ItemStack(ModItems.HEAVY_IRON_BRACER.get()));
        // The NPC moves to two blocks before the bracer's attack, which lands at once for 1,
        // taking 51 to 50.
        npc.setPos(0.0D, 0.0D, 2.0D);
        host.tick(30);
        attack(CombatPayloads.ATTACK_NORMAL);
        assertEquals(50.0F, npc.getHealth(), 0.01F);

        // A charged heavy attack with throwing knives throws one of the two, and it hurts the NPC
        // after a short flight.
        hold(new ItemStack(ModItems.THROWING_KNIFE.get(), 2));
        host.tick(30);
        attack(CombatPayloads.ATTACK_BEGIN);
        host.tick(CombatStateManager.HEAVY_CHARGE_TICKS);
        attack(CombatPayloads.ATTACK_HEAVY);
        assertEquals(1, player.getMainHandItem().getCount());
        host.tick(5);
        assertTrue(npc.getHealth() < 50.0F);

        // The sleeve arrow fires from the off hand too, and the client shows the left-hand pose with both arms.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.XIUJIAN.get()));
        attack(CombatPayloads.ATTACK_BEGIN);
        host.tick(CombatStateManager.HEAVY_CHARGE_TICKS);
        attack(CombatPayloads.ATTACK_HEAVY);
        // Slot 5 falls from 2 to 1, so the off-hand sleeve arrow also draws its needle from the
        // inventory.
        assertEquals(1, player.getInventory().getItem(5).getCount());
        assertEquals(FirstPersonModifier.FirstPersonConfigEnum.ENABLE_BOTH_ARMS, ((FirstPersonModifier) ((ModifierLayer<?>)
                PlayerAnimationAccess.getPlayerAnimLayer(player).layers().get(1000)).modifiers().getFirst()).getCurrentFirstPersonConfig());
    }

    @Test
    void inCombatTheAttackKeyClicksANormalHitHoldsAHeavyOneAndSlashesQiAtNothing() {
        KeyMapping attackKey = Minecraft.getInstance().options.keyAttack;
        // join put the player in combat, so one press with the sword within reach is a normal hit:
        // 60 - 6 = 54.
        npc.setPos(0.0D, 0.0D, 2.0D);
        hold(new ItemStack(Items.IRON_SWORD));
        host.press("key.attack", 1);
        assertEquals(54.0F, npc.getHealth(), 0.01F);

        // Another item in hand cancels the charge, so letting go after it does nothing.
        attackKey.setDown(true);
        host.tick(1);
        hold(new ItemStack(ModItems.THROWING_KNIFE.get(), 2));
        host.tick(CombatStateManager.HEAVY_CHARGE_TICKS);
        attackKey.setDown(false);
        host.tick(1);
        // Both knives remain, so nothing was thrown.
        assertEquals(2, player.getMainHandItem().getCount());
        // While the key is held nothing lands; let go past the charge, the knife flies as the heavy attack.
        attackKey.setDown(true);
        host.tick(CombatStateManager.HEAVY_CHARGE_TICKS);
        assertEquals(54.0F, npc.getHealth(), 0.01F);
        attackKey.setDown(false);
        host.tick(1);
        assertEquals(1, player.getMainHandItem().getCount());
        host.tick(5);
        assertTrue(npc.getHealth() < 54.0F);

        // With outward qi on and the player turned to yaw 180, facing away from the NPC at +Z, a
        // click hits nothing. It releases a slash instead and leaves no heavy charge pending.
        hold(withQi(new ItemStack(Items.IRON_SWORD), 100.0D, 4.0F));
        ClientData.setOutwardQiRelease(true);
        player.setYRot(180.0F);
        host.tick(30);
        host.press("key.attack", 1);
        assertEquals(1, count(WeaponQiSlashEntity.class));
        assertFalse(CombatStateManager.isPreparingHeavyAttack(player));
    }

    @Test
    void theSleeveArrowFiresFromTheAttackKeyInAndOutOfCombatWhileNeedlesAreCarried() {
        // In combat one press with the sleeve arrow fires one needle, leaving one in slot 5.
        npc.setPos(0.0D, 0.0D, 2.0D);
        hold(new ItemStack(ModItems.XIUJIAN.get()));
        player.getInventory().setItem(5, new ItemStack(ModItems.FLYING_NEEDLE.get(), 2));
        host.press("key.attack", 1);
        assertEquals(1, count(FlyingNeedleEntity.class));

        // Out of combat, a held click at nothing fires the explosive needle.
        host.tick(CombatStateManager.COMBAT_DURATION_TICKS + 10);
        assertFalse(CombatStateManager.isInCombat(player));
        player.setYRot(180.0F);
        // Holding the key for HEAVY_CHARGE_TICKS while facing away fires the explosive needle. It
        // uses the last needle and saves an Explosive flag.
        host.press("key.attack", CombatStateManager.HEAVY_CHARGE_TICKS);
        Entity heavy = player.serverLevel().getEntities(player, player.getBoundingBox().inflate(5.0D), FlyingNeedleEntity.class::isInstance).getFirst();
        assertTrue(heavy.saveWithoutId(new CompoundTag()).getBoolean("Explosive"));
        assertTrue(player.getInventory().getItem(5).isEmpty());

        // With no needle left, a click is the game's hit: a bare hand's 1.
        player.setYRot(0.0F);
        // Ten ticks pass before the next click, which is aimed back at the NPC. With slot 5 empty
        // it falls through to the game's own hit.
        host.tick(10);
        float health = npc.getHealth();
        host.press("key.attack", 1);
        assertEquals(health - 1.0F, npc.getHealth(), 0.01F);
    }

    @Test
    void thrownWeaponsAndTalismansHitAsTheirFilesSay() {
        FlyingNeedleEntity needle = new FlyingNeedleEntity(player.serverLevel(), player, new ItemStack(ModItems.FLYING_NEEDLE.get()),
                2.0F, 0.0D, false);
        // Shot along the player's facing at speed 2 with no inaccuracy, it reaches the NPC four
        // blocks ahead within five ticks: 60 - 6 = 54.
        needle.shootFromRotation(player, 0.0F, 0.0F, 0.0F, 2.0F, 0.0F);
        player.level().addFreshEntity(needle);
        host.tick(5);
        // A needle hits for at least 4 and its injected 2.
        assertEquals(54.0F, npc.getHealth(), 0.01F);

        hold(new ItemStack(ModItems.THROWING_KNIFE.get(), 2));
        host.tick(10);
        // Using the knife throws it, taking 54 to 49, so it hits for 5.
        player.getMainHandItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        host.tick(5);
        assertEquals(49.0F, npc.getHealth(), 0.01F);
        // The knife stays where it struck until picked up, and would stop what follows.
        player.serverLevel().getAllEntities().forEach(entity -> { if (entity instanceof ThrowingKnifeEntity) entity.discard(); });

        FireballTalismanProjectileEntity talisman = new FireballTalismanProjectileEntity(player.level(), player);
        // The talisman is configured with the NPC's position and the NPC itself. After 40 ticks
        // the NPC has lost more than 18 and is burning.
        talisman.configure(npc.position(), new net.minecraft.world.phys.Vec3(1.0D, 0.0D, 0.0D), 1.45D, 0, npc);
        player.level().addFreshEntity(talisman);
        host.tick(40);
        assertTrue(npc.getHealth() < 49.0F - 18.0F && npc.getRemainingFireTicks() > 0);

        SuokongProjectileEntity seal = new SuokongProjectileEntity(player.level(), player);
        // A seal shot at speed 1.5 along the player's facing leaves at least one SUOKONG_BARRIER
        // block, within 10 ticks, in the box from (-9,-9,-9) to (9,9,18) that takes in both player
        // and NPC.
        seal.shootFromRotation(player, 0.0F, 0.0F, 0.0F, 1.5F, 0.0F);
        player.level().addFreshEntity(seal);
        host.tick(10);
        long barriers = java.util.stream.StreamSupport.stream(BlockPos.betweenClosed(new BlockPos(-9, -9, -9), new BlockPos(9, 9, 18)).spliterator(), false)
                .filter(pos -> player.level().getBlockState(pos).is(ModBlocks.SUOKONG_BARRIER.get())).count();
        assertTrue(barriers > 0);
    }

    @Test
    void theFuchenBindsATargetWithItsPlumeAndItsSpinPulses() {
        hold(new ItemStack(ModItems.FUCHEN.get()));
        npc.setPos(0.0D, 0.0D, 2.0D);
        // Using the fuchen on a target two blocks ahead applies DINGSHEN and spawns one plume.
        // After 70 ticks both are gone and the NPC has lost health.
        player.getMainHandItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        assertTrue(npc.hasEffect(ModEffects.DINGSHEN));
        assertEquals(1, count(FuchenBindingPlumeEntity.class));
        host.tick(70);
        assertFalse(npc.hasEffect(ModEffects.DINGSHEN));
        assertTrue(npc.getHealth() < 60.0F);
        assertEquals(0, count(FuchenBindingPlumeEntity.class));

        float health = npc.getHealth();
        // The charged heavy spin must take at least 7.5 within 20 ticks, which matches five pulses
        // of 1.5.
        attack(CombatPayloads.ATTACK_BEGIN);
        host.tick(CombatStateManager.HEAVY_CHARGE_TICKS);
        attack(CombatPayloads.ATTACK_HEAVY);
        host.tick(20);
        assertTrue(npc.getHealth() <= health - 5 * 1.5F + 0.01F);
    }
}
