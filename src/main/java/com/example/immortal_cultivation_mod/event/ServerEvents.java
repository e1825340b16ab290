package com.example.immortal_cultivation_mod.event;

import com.example.immortal_cultivation_mod.attachment.CultivationMethods;
import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.combat.CombatStateManager;
import com.example.immortal_cultivation_mod.entity.NpcProfile;
import com.example.immortal_cultivation_mod.item.FuchenItem;
import com.example.immortal_cultivation_mod.item.QiInfusedWeapon;
import com.example.immortal_cultivation_mod.magicritual.item.custom.ZhenpanItem;
import com.example.immortal_cultivation_mod.network.ModPayloads;
import com.example.immortal_cultivation_mod.spell.BloodQiShield;
import com.example.immortal_cultivation_mod.spell.DielangShield;
import com.example.immortal_cultivation_mod.spell.JindanCreativeFlight;
import com.example.immortal_cultivation_mod.system.OuterSystemData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The game-bus hooks of the player's cultivation, and the helpers that change it and tell the client.
 */
@EventBusSubscriber(modid = "immortal_cultivation_mod")
public final class ServerEvents {
    /**
     * A blood-demon method pays what qi cannot with health, at this much qi per health point.
     */
    private static final int QI_PER_BLOOD = 10;

    private ServerEvents() {
    }

    /**
     * Sends the cultivation data and the settings the client shows.
     */
    public static void syncPlayerData(ServerPlayer player) {
        // Both payloads go in one send, so the client gets data and settings together.
        PacketDistributor.sendToPlayer(player, new ModPayloads.ClientboundCultivationDataPayload(ModAttachments.getData(player)),
                new ModPayloads.ClientboundPlayerSettingsPayload(JindanCreativeFlight.isEnabled(player), ZhenpanItem.qiFirst(player),
                        CombatStateManager.isEnabled(player), QiInfusedWeapon.outwardQiReleaseEnabled(player),
                        QiInfusedWeapon.outwardQiBlockBreakingEnabled(player)));
    }

    /**
     * Pays the amount from qi, or with health on a blood-demon method, and stores the new data. False, with nothing
     * changed, when neither can pay; the payment never kills. The caller syncs afterwards.
     */
    public static boolean spendQiOrBlood(ServerPlayer player, ModAttachments.CultivationData data, int amount) {
        // Qi pays in full when it can. Health only ever covers the shortfall.
        if (data.qi() >= amount) {
            ModAttachments.setData(player, data.withQi(data.qi() - amount));
            return true;
        }
        if (!CultivationMethods.isBloodDemon(data.activeCultivationMethod())) {
            return false;
        }
        // 25 needed with 5 qi gives (25 - 5) / 10 = 2.0 health. Float division keeps fractions, so
        // a shortfall of 15 costs 1.5 health.
        float blood = (float) (amount - data.qi()) / QI_PER_BLOOD;
        // Refused when the cost would bring health to zero or below. Nothing has been changed at
        // that point.
        if (player.getHealth() <= blood) {
            return false;
        }
        player.setHealth(player.getHealth() - blood);
        // The qi that was there pays its part of the amount, so it is all spent.
        ModAttachments.setData(player, data.withQi(0));
        return true;
    }

    /**
     * Thoughts stay within 0 and MAX_THOUGHTS; the change is synced at once.
     */
    public static void adjustThoughts(ServerPlayer player, int delta) {
        ModAttachments.CultivationData data = ModAttachments.getData(player);
        // With thoughts at 3 and a delta of -5, the result is 0.
        ModAttachments.setData(player, data.withThoughts(
                Mth.clamp(data.thoughts() + delta, 0, ModAttachments.CultivationData.MAX_THOUGHTS)));
        syncPlayerData(player);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            JindanCreativeFlight.tick(player);
            CombatStateManager.tick(player);
            CombatStateManager.lockMovement(player);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Post event) {
        if (event.getEntity() instanceof LivingEntity living) {
            FuchenItem.tick(living);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CombatStateManager.onLogout(player);
            NpcProfile.endInteractions(player);
        }
    }

    /**
     * A teleport item used in combat is held back while it channels.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player
                && CombatStateManager.interceptTeleportUse(player, event.getHand(), event.getItemStack())) {
            // Cancelling stops the item's own use from running.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingDamaged(LivingDamageEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Only players carry combat state here. Damage to other entities is not passed on.
            CombatStateManager.applyPostDamage(player, event.getSource(), event.getNewDamage(), event.getBlockedDamage());
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // These run on every clone, not only after death, so the values also survive returning
        // from the End.
        JindanCreativeFlight.copyPersistentData(event.getOriginal(), event.getEntity());
        OuterSystemData.copyPersistentData(event.getOriginal(), event.getEntity());
        ZhenpanItem.copyPersistentData(event.getOriginal(), event.getEntity());
        // The shield is cleared only on death, and from the old player object.
        if (event.isWasDeath() && event.getOriginal() instanceof ServerPlayer original) {
            BloodQiShield.clear(original);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            JindanCreativeFlight.resetControlSync(player);
            syncPlayerData(player);
            // The client may still hold the combat state of the world it left.
            CombatStateManager.sync(player, true);
        }
    }

    /**
     * A hit marks both sides as fighting; a player's block may absorb it whole, which charges its posture once and
     * still interrupts as a hit taken does. What passes goes through the shields.
     */
    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // Recorded before the block check, so a blocked hit still counts as hostile on both sides.
        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            CombatStateManager.recordHostileAction(attacker, event.getEntity());
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            if (CombatStateManager.blockIncomingAttack(player, event.getSource(), event.getAmount())) {
                CombatStateManager.interruptSpellPreparation(player);
                // A blocked hit also drops the player's queued combo, as a hit taken does.
                ModPayloads.ModPayloadsHandler.cancelQueuedCombo(player);
                event.setCanceled(true);
                return;
            }
            // The blood qi shield covers only players and applies first. Whatever it leaves then
            // meets the Dielang shield.
            event.setAmount(BloodQiShield.absorb(player, event.getAmount()));
        }
        // The Dielang shield applies to any living entity, players included.
        event.setAmount(DielangShield.absorb(event.getEntity(), event.getAmount()));
    }
}
