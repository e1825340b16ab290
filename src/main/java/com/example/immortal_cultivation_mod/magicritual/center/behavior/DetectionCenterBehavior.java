/*
 * Once every 20 ticks, shows what is inside a center. The owner and excluded players get Spirit
 * Sight. Other living entities the center affects are made to glow and may get an identity-colored
 * marker. Souls and cultivator corpses in the effect column get markers too. The owner is told
 * when a player newly appears, found by comparing the player UUIDs revealed this time with those
 * stored for the same center last time. That record lives in an instance field, so alerts fire
 * only on arrival as long as the same instance keeps ticking the center.
 */
package com.example.immortal_cultivation_mod.magicritual.center.behavior;

import com.example.immortal_cultivation_mod.attachment.CultivationLevels;
import com.example.immortal_cultivation_mod.effect.ModEffects;
import com.example.immortal_cultivation_mod.entity.CultivationNpc;
import com.example.immortal_cultivation_mod.entity.CultivatorCorpseEntity;
import com.example.immortal_cultivation_mod.entity.SoulEntity;
import com.example.immortal_cultivation_mod.item.IdentityItems;
import com.example.immortal_cultivation_mod.magicritual.center.CenterContext;
import com.example.immortal_cultivation_mod.magicritual.center.CenterEffectSupport;
import com.example.immortal_cultivation_mod.magicritual.center.CenterFuelController;
import com.example.immortal_cultivation_mod.magicritual.center.MagicCenterBehavior;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

public final class DetectionCenterBehavior implements MagicCenterBehavior {
    private static final DustParticleOptions SOUL_MARK =
            new DustParticleOptions(new Vector3f(0.35F, 0.85F, 1.0F), 0.9F);
    private static final DustParticleOptions EVIL_MARK =
            new DustParticleOptions(new Vector3f(0.65F, 0.08F, 0.7F), 0.9F);
    private static final DustParticleOptions CORPSE_MARK =
            new DustParticleOptions(new Vector3f(0.35F, 0.8F, 0.28F), 0.9F);
    private static final DustParticleOptions DEMONIC_MARK =
            new DustParticleOptions(new Vector3f(0.7F, 0.05F, 0.12F), 0.9F);
    /**
     * Keyed weakly by level, so the entries of a level that is no longer referenced can be
     * collected. The inner key is the center's packed BlockPos, and the value is the set of
     * players revealed on the last run. This code overwrites entries but never removes them.
     */
    private final Map<ServerLevel, Map<Long, Set<UUID>>> presentByCenter = new WeakHashMap<>();

    @Override
    public void serverTick(CenterContext context) {
        if (!context.center().shouldTriggerEvery(context.level().getGameTime(), 20)) {
            return;
        }

        AABB bounds = CenterBehaviorUtil.effectColumn(context);
        Set<UUID> nowPresent = new HashSet<>();
        // Null when the center has no owner or the owner is offline. In that case the realm-based
        // hiding and the intruder messages are both skipped.
        ServerPlayer owner = context.center().getOwnerUuid() == null
                ? null
                : context.level().getServer().getPlayerList().getPlayer(context.center().getOwnerUuid());

        for (LivingEntity entity : CenterBehaviorUtil.livingEntities(context)) {
            // Owner and excluded players get only Spirit Sight. They are never made to glow,
            // marked or reported.
            if (entity instanceof ServerPlayer player
                    && (context.center().isOwner(player) || context.center().isPlayerExcluded(player))) {
                player.addEffect(new MobEffectInstance(
                        ModEffects.SPIRIT_SIGHT,
                        50,
                        0,
                        true,
                        false,
                        true
                ));
                continue;
            }
            if (!context.center().isAffectedByCircle(entity)) {
                continue;
            }
            // Invisible players two or more realms above the owner stay hidden
            if (entity instanceof ServerPlayer player && player.isInvisible() && owner != null
                    && CultivationLevels.getRealmIndex(CenterEffectSupport.realmName(player))
                            >= CultivationLevels.getRealmIndex(CenterEffectSupport.realmName(owner)) + 2) {
                // For example, with an owner at realm index 3, an invisible player at index 5
                // stays hidden, while one at index 4 is revealed.
                continue;
            }

            // The 50-tick glow outlasts the 20-tick interval, so a revealed entity keeps glowing
            // for as long as it stays inside.
            entity.addEffect(new MobEffectInstance(MobEffects.GLOWING, 50, 0, true, false, true));
            if (entity instanceof ServerPlayer player) {
                // Only players are tracked for arrival alerts; mobs only glow.
                nowPresent.add(player.getUUID());
            }

            DustParticleOptions marker = identityMarker(entity);
            // An identity marker takes precedence. An Enemy without an identity falls back to
            // EVIL_MARK, and any other entity gets no particles.
            if (marker != null || entity instanceof Enemy) {
                context.level().sendParticles(
                        marker == null ? EVIL_MARK : marker,
                        entity.getX(),
                        entity.getY() + entity.getBbHeight(),
                        entity.getZ(),
                        4,
                        0.2,
                        0.2,
                        0.2,
                        0.01
                );
            }
        }

        // The second scan takes every entity type, not only living ones, and keeps souls and
        // corpses inside the column. It does not call isAffectedByCircle, so these markers ignore
        // the center's targeting settings.
        for (Entity entity : context.level().getEntities(
                (Entity) null,
                bounds,
                candidate -> (candidate instanceof SoulEntity || candidate instanceof CultivatorCorpseEntity)
                        && CenterBehaviorUtil.insideEffectColumn(context, candidate)
        )) {
            context.level().sendParticles(
                    entity instanceof SoulEntity ? SOUL_MARK : CORPSE_MARK,
                    entity.getX(),
                    entity.getY() + 0.6,
                    entity.getZ(),
                    4,
                    0.2,
                    0.25,
                    0.2,
                    0.01
            );
        }

        Map<Long, Set<UUID>> levelPresence =
                presentByCenter.computeIfAbsent(context.level(), ignored -> new HashMap<>());
        // With nothing recorded yet, the empty set makes every player present on the first run
        // count as newly arrived.
        Set<UUID> previous = levelPresence.getOrDefault(context.pos().asLong(), Set.of());
        if (owner != null) {
            for (UUID id : nowPresent) {
                // A player who leaves drops out of the next stored set, so coming back triggers a
                // new alert.
                if (!previous.contains(id)) {
                    // Looked up again by UUID; null if the player disconnected in the meantime,
                    // and then no message is sent.
                    ServerPlayer intruder = context.level().getServer().getPlayerList().getPlayer(id);
                    if (intruder != null) {
                        owner.displayClientMessage(Component.translatable(
                                "message.immortal_cultivation_mod.center_intruder",
                                intruder.getName(),
                                CenterEffectSupport.realmName(intruder)
                        ), false);
                    }
                }
            }
        }
        // Stored even when there is no owner, so an owner who comes online later is not told about
        // players already inside.
        levelPresence.put(context.pos().asLong(), nowPresent);
    }

    private static DustParticleOptions identityMarker(LivingEntity entity) {
        // Players get their identity through ensurePlayerIdentity and NPCs through npcIdentity.
        // Any other entity gets a string that matches no case, so it has no marker.
        String identity = entity instanceof ServerPlayer player
                ? IdentityItems.ensurePlayerIdentity(player)
                : entity instanceof CultivationNpc npc ? npc.npcIdentity() : "";
        return switch (identity) {
            case "corpse_cultivator" -> CORPSE_MARK;
            case "evil_cultivator", "demonic_cultivator" -> DEMONIC_MARK;
            default -> null;
        };
    }

    @Override
    public int getFuelCostPerMinute(CenterContext context) {
        // Costs twice the base radius cost.
        return CenterFuelController.baseRadiusCost(context.center().getRadius()) * 2;
    }

    @Override
    public boolean supportsHostileMobSetting() {
        return true;
    }

    @Override
    public boolean supportsPassiveMobSetting() {
        return true;
    }
}
