/*
 * Connects game-wide NeoForge events to the magic-center system. It registers the ritual data
 * manager for reloads and turns a ritual-dagger left click on a center block into an activation.
 * It hands healing, damage, explosion, lightning, projectile and entity-tick events to the
 * forcefield behavior and the shared effect support. The handlers keep no state: each one either
 * cancels its event from the boolean a helper returns or replaces the event's amount with the
 * helper's value. HIGHEST priority lets a forcefield interception cancel an event before ordinary
 * listeners see it, and LOWEST lets the explosion handler act on the block list after the other
 * listeners.
 */
package com.example.immortal_cultivation_mod.magicritual.center;

import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCenterBlockEntity;
import com.example.immortal_cultivation_mod.magicritual.center.behavior.ForcefieldCenterBehavior;
import com.example.immortal_cultivation_mod.magicritual.item.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "immortal_cultivation_mod")
public final class MagicCenterEvents {
    /**
     * Holds only static handlers, so it is never instantiated.
     */
    private MagicCenterEvents() {
    }

    @SubscribeEvent
    public static void onReload(AddReloadListenerEvent event) {
        // Adding the manager on every reload event lets it rebuild its data each time the server's
        // data packs are loaded or reloaded.
        event.addListener(CenterRitualManager.INSTANCE);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLeftClickCenter(PlayerInteractEvent.LeftClickBlock event) {
        // Any left click without the ritual dagger in the main hand passes through untouched.
        // Clicks on blocks without a MagicCenterBlockEntity also pass through.
        if (!event.getEntity().getMainHandItem().is(ModItems.RITUAL_DAGGER.get())) {
            return;
        }
        if (!(event.getLevel().getBlockEntity(event.getPos()) instanceof MagicCenterBlockEntity)) {
            return;
        }

        // The click is canceled on both sides so the dagger never starts breaking the center.
        // Activation runs only on the server and only for the START action, so the later action
        // values of the same click do not activate again.
        event.setCanceled(true);
        if (!event.getLevel().isClientSide && event.getEntity() instanceof ServerPlayer player
                && event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START) {
            CenterTransformationService.activate(player, event.getPos(), player.getMainHandItem());
        }
    }

    @SubscribeEvent
    public static void onLivingHeal(LivingHealEvent event) {
        // The heal amount is replaced outright by the value adjustHealing returns for this entity.
        event.setAmount(CenterEffectSupport.adjustHealing(event.getEntity(), event.getAmount()));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // The forcefield check comes first. If it absorbs the hit, the event is canceled and the
        // damage adjustment below never runs.
        if (ForcefieldCenterBehavior.interceptDamage(
                event.getEntity(),
                event.getSource(),
                event.getAmount()
        )) {
            event.setCanceled(true);
            return;
        }
        event.setAmount(CenterEffectSupport.adjustIncomingDamage(
                event.getEntity(),
                event.getSource(),
                event.getAmount()
        ));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        // Only runs on a server level. The helper gets the explosion's centre and the event's own
        // affected-block list, which is the list the explosion goes on to act on.
        if (event.getLevel() instanceof ServerLevel level) {
            ForcefieldCenterBehavior.protectBlocksFromExplosion(
                    level,
                    event.getExplosion().center(),
                    event.getAffectedBlocks()
            );
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityStruckByLightning(EntityStruckByLightningEvent event) {
        if (ForcefieldCenterBehavior.interceptLightningStrike(
                event.getEntity(),
                event.getLightning()
        )) {
            // Canceling stops this lightning strike from affecting this entity.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityTickPre(EntityTickEvent.Pre event) {
        if (ForcefieldCenterBehavior.enforceEntityPreTick(event.getEntity())) {
            // Canceling the pre-tick event makes the entity skip its tick for this game tick.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        // The projectile and the exact hit location are checked. Canceling the event stops the
        // impact from taking effect.
        if (ForcefieldCenterBehavior.interceptProjectileImpact(
                event.getProjectile(),
                event.getRayTraceResult().getLocation()
        )) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityTickPost(EntityTickEvent.Post event) {
        // Runs after the entity has ticked and cannot cancel anything; the forcefield gets to
        // correct the entity's state afterwards.
        ForcefieldCenterBehavior.enforceEntityPostTick(event.getEntity());
    }
}
