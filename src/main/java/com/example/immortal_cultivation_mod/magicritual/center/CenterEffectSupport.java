/*
 * Keeps a per-level cache of active magic centers, keyed by packed block position, which centers
 * refresh through track and which every query prunes of stale entries as it iterates. Membership
 * queries filter the cached entries by type and by an upward cylinder of the center's radius, then
 * re-fetch the live block entity and check that it is active before consulting CenterTargetPolicy.
 * A thread-local cast context is set by beginSpellCast and removed by endSpellCast, and lets
 * qi-cost and damage adjustments see which spell the current thread is casting. The remaining
 * methods read and change qi, realm and method data the same way for players and cultivation NPCs,
 * so circle effects can treat both alike.
 */
package com.example.immortal_cultivation_mod.magicritual.center;

import com.example.immortal_cultivation_mod.attachment.CultivationLevels;
import com.example.immortal_cultivation_mod.attachment.CultivationMethods;
import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.effect.ModEffects;
import com.example.immortal_cultivation_mod.entity.CultivationNpc;
import com.example.immortal_cultivation_mod.entity.NpcProfile;
import com.example.immortal_cultivation_mod.item.IdentityItems;
import com.example.immortal_cultivation_mod.magicritual.block.custom.MagicCenterBlockEntity;
import com.example.immortal_cultivation_mod.spell.ModSpells;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Central lookup and adapter facade for active magic circles. Active centers
 * are cached per level and entries not refreshed for more than two ticks are
 * dropped.
 */
public final class CenterEffectSupport {
    /**
     * Persistent-data key holding the absolute game time until which natural qi regeneration is
     * halved; suppressQiRegeneration writes it and hasThunderSuppression reads it.
     */
    private static final String THUNDER_SUPPRESSION_UNTIL = "MagicCenterThunderSuppressionUntil";
    /**
     * This key and the next store the element of the last spell the player began casting and the
     * game time of that cast, so isRecentSpellElement can attribute damage that arrives after the
     * cast context is gone.
     */
    private static final String LAST_SPELL_ELEMENT = "MagicCenterLastSpellElement";
    private static final String LAST_SPELL_TIME = "MagicCenterLastSpellTime";
    /**
     * Weak keys let an unloaded ServerLevel be collected together with its cache; the inner key is
     * BlockPos.asLong, so refreshing a center replaces its previous entry instead of adding a
     * duplicate.
     */
    private static final Map<ServerLevel, Map<Long, ActiveCenter>> ACTIVE_CENTERS = new WeakHashMap<>();
    /**
     * The context is seen only by code on the thread that called beginSpellCast, until
     * endSpellCast removes it.
     */
    private static final ThreadLocal<SpellCastContext> SPELL_CAST = new ThreadLocal<>();

    private CenterEffectSupport() {
    }

    /**
     * Centers in a non-server level are ignored. An active center gets a new record stamped with
     * the current game time, and an inactive one is removed at once.
     */
    public static void track(MagicCenterBlockEntity center) {
        if (!(center.getLevel() instanceof ServerLevel level)) return;
        Map<Long, ActiveCenter> centers = ACTIVE_CENTERS.computeIfAbsent(level, ignored -> new HashMap<>());
        long key = center.getBlockPos().asLong();
        if (center.isActive()) {
            centers.put(key, new ActiveCenter(center.getBlockPos().immutable(), center.getCenterTypeId(), center.getRadius(), level.getGameTime()));
        } else {
            centers.remove(key);
        }
        // Every 200 ticks this level is swept, so centers that stop calling track do not linger
        // even when no query iterates the map. Example: at time 400 an entry last seen at 397 is
        // dropped and one seen at 398 is kept.
        if (level.getGameTime() % 200 == 0L) {
            centers.values().removeIf(entry -> entry.lastSeen() < level.getGameTime() - 2L);
        }
    }

    /**
     * The first containing center of the type that the predicate accepts decides; the two variants
     * below differ only in which policy check is used.
     */
    public static boolean isInside(LivingEntity entity, ResourceLocation type) {
        return findCenter(entity, type, center -> center.isAffectedByCircle(entity)) != null;
    }

    public static boolean isInsideHarmful(LivingEntity entity, ResourceLocation type) {
        return findCenter(entity, type, center -> CenterTargetPolicy.receivesHarmfulEffect(center, entity)) != null;
    }

    public static boolean isInsideBeneficial(LivingEntity entity, ResourceLocation type) {
        return findCenter(entity, type, center -> CenterTargetPolicy.receivesBeneficialEffect(center, entity)) != null;
    }

    /**
     * Passing a null type turns off the type filter, so centers of every type are returned.
     */
    public static List<MagicCenterBlockEntity> centersContaining(Entity entity) {
        return centersContaining(entity, null);
    }

    /**
     * Tests an arbitrary position rather than the entity's own, counts only scorching, frost,
     * decay and thunder circles, and answers true only when that circle would deal harmful effects
     * to this entity.
     */
    public static boolean isDangerousPosition(LivingEntity entity, Vec3 position) {
        if (!(entity.level() instanceof ServerLevel level)) return false;
        Map<Long, ActiveCenter> centers = ACTIVE_CENTERS.get(level);
        if (centers == null || centers.isEmpty()) return false;
        Iterator<ActiveCenter> iterator = centers.values().iterator();
        while (iterator.hasNext()) {
            ActiveCenter entry = iterator.next();
            if (entry.lastSeen() < level.getGameTime() - 2L) {
                iterator.remove();
                continue;
            }
            // The area is a vertical cylinder from the center block's Y upward, with no upper
            // bound, measured from the block's center column.
            if (!isDangerousType(entry.type()) || position.y < entry.pos().getY()) continue;
            double dx = position.x - (entry.pos().getX() + 0.5D);
            double dz = position.z - (entry.pos().getZ() + 0.5D);
            // Example: radius 5 with the center column at x 10.5, z 10.5; position x 14, z 13
            // gives 12.25 + 6.25 = 18.5, which is at most 25, so it is inside.
            if (dx * dx + dz * dz > entry.radius() * entry.radius()) continue;
            // Cached entries can lag by up to two ticks, so the live block entity is re-checked
            // before harm is decided.
            if (!(level.getBlockEntity(entry.pos()) instanceof MagicCenterBlockEntity center) || !center.isActive()) continue;
            if (CenterTargetPolicy.receivesHarmfulEffect(center, entity)) return true;
        }
        return false;
    }

    // A route is blocked by an active forcefield the entity may not cross when
    // exactly one endpoint is inside, or when both are outside but the segment
    // passes through the sphere.
    public static boolean isForcefieldRouteBlocked(LivingEntity entity, Vec3 start, Vec3 end) {
        if (!(entity.level() instanceof ServerLevel level)) return false;
        Map<Long, ActiveCenter> centers = ACTIVE_CENTERS.get(level);
        if (centers == null || centers.isEmpty()) return false;
        Iterator<ActiveCenter> iterator = centers.values().iterator();
        while (iterator.hasNext()) {
            ActiveCenter entry = iterator.next();
            if (entry.lastSeen() < level.getGameTime() - 2L) {
                iterator.remove();
                continue;
            }
            // Only forcefield centers that this entity is not allowed to cross can block the
            // route.
            if (!MagicCenterTypeRegistry.FORCEFIELD.equals(entry.type())
                    || !(level.getBlockEntity(entry.pos()) instanceof MagicCenterBlockEntity center)
                    || !center.isActive() || CenterTargetPolicy.mayCrossForcefield(center, entity)) continue;
            // Unlike the cylinder used elsewhere, this is a sphere around the block's center
            // point, so vertical distance counts too.
            Vec3 centerPoint = Vec3.atCenterOf(entry.pos());
            double radiusSqr = (double) entry.radius() * entry.radius();
            boolean startInside = start.distanceToSqr(centerPoint) <= radiusSqr;
            boolean endInside = end.distanceToSqr(centerPoint) <= radiusSqr;
            // Example: radius 4 at center (0.5, 64.5, 0.5), start (-10, 64.5, 0.5) and end (10,
            // 64.5, 0.5) are both outside, but the segment passes through the center, so the route
            // is blocked.
            if (startInside != endInside || (!startInside && intersectsSphere(start, end, centerPoint, entry.radius()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Owners and excluded players are never hostile; every other entity defers to
     * isAffectedByCircle.
     */
    public static boolean isHostileTarget(MagicCenterBlockEntity center, LivingEntity entity) {
        if (entity instanceof Player player && (center.isOwner(player) || center.isPlayerExcluded(player))) return false;
        return center.isAffectedByCircle(entity);
    }

    /**
     * An unknown spell id gives an empty element. Must be paired with endSpellCast on the same
     * thread, or the context keeps applying to later cost and damage checks for this player.
     */
    public static void beginSpellCast(ServerPlayer player, String spellId) {
        ModSpells.SpellDef spell = ModSpells.get(spellId);
        String element = spell == null ? "" : spell.element();
        SPELL_CAST.set(new SpellCastContext(player.getUUID(), spellId, element));
        // Stored on the player so that damage arriving after endSpellCast can still be tied to
        // this cast's element.
        player.getPersistentData().putString(LAST_SPELL_ELEMENT, element);
        player.getPersistentData().putLong(LAST_SPELL_TIME, player.level().getGameTime());
        // Casting a fire spell inside a frost circle shortens frozen qi by 40 ticks.
        if ("火".equals(element) && isInside(player, MagicCenterTypeRegistry.FROST)) {
            MobEffectInstance frozenQi = player.getEffect(ModEffects.FROZEN_QI);
            if (frozenQi != null) {
                int remaining = frozenQi.getDuration() - 40;
                int amplifier = frozenQi.getAmplifier();
                // The replacement keeps the amplifier; 40 or fewer remaining ticks simply end the
                // effect. Example: 100 ticks at amplifier 1 becomes 60 ticks at amplifier 1.
                player.removeEffect(ModEffects.FROZEN_QI);
                if (remaining > 0) {
                    // Arguments after the amplifier are ambient false, visible true and show icon
                    // true.
                    player.addEffect(new MobEffectInstance(ModEffects.FROZEN_QI,
                            remaining, amplifier, false, true, true));
                }
            }
        }
    }

    public static void endSpellCast() {
        SPELL_CAST.remove();
    }

    /**
     * The thread's cast context is used only when it belongs to this player; otherwise the cost is
     * clamped at zero with no circle modifiers.
     */
    public static int adjustSpellQiCost(Player player, int cost) {
        SpellCastContext cast = SPELL_CAST.get();
        return cast == null || !cast.playerId().equals(player.getUUID())
                ? Math.max(0, cost)
                : adjustSpellQiCost(player, cost, cast.spellId());
    }

    /**
     * Multipliers compound and the product is rounded up. Example: cost 10 for regeneration inside
     * Sanctuary and Decay and a harmful frost circle, without a "冰" method: 10 × 0.75 × 1.25 ×
     * 1.20 = 11.25, which becomes 12. A zero cost stays 0, and any positive result is at least 1.
     */
    public static int adjustSpellQiCost(Player player, int cost, String spellId) {
        int adjusted = Math.max(0, cost);
        if (adjusted == 0 || !(player instanceof ServerPlayer serverPlayer)) return adjusted;
        ModSpells.SpellDef spell = ModSpells.get(spellId);
        String element = spell == null ? "" : spell.element();
        double multiplier = 1.0D;
        // Sanctuary discounts and Decay taxes the regeneration spell.
        if ("regeneration".equals(spellId)) {
            if (isInsideBeneficial(serverPlayer, MagicCenterTypeRegistry.SANCTUARY)) multiplier *= 0.75D;
            if (isInsideHarmful(serverPlayer, MagicCenterTypeRegistry.DECAY)) multiplier *= 1.25D;
        }
        // Spells of element "冰" cost 15% more where a scorching circle is harmful.
        if ("冰".equals(element) && isInsideHarmful(serverPlayer, MagicCenterTypeRegistry.SCORCHING)) multiplier *= 1.15D;
        if (isInsideHarmful(serverPlayer, MagicCenterTypeRegistry.FROST)) {
            // Frost raises every spell's cost: by 10% when the method's elements include "冰", and
            // by 20% otherwise.
            multiplier *= hasMethodElement(serverPlayer, "冰") ? 1.10D : 1.20D;
        }
        return Math.max(1, (int) Math.ceil(adjusted * multiplier));
    }

    /**
     * Example: amount 7 in Sanctuary gives 7 × 125 / 100 = 8. A harmful frost circle then gives 4,
     * and thunder suppression gives 2. Halving truncates, so an amount of 1 can fall to 0.
     */
    public static int adjustNaturalQiRegen(LivingEntity entity, int amount) {
        int adjusted = Math.max(0, amount);
        // Sanctuary adds 25%, truncated to an integer but never below 1.
        if (isInsideBeneficial(entity, MagicCenterTypeRegistry.SANCTUARY)) {
            adjusted = Math.max(1, adjusted * 125 / 100);
        }
        if (isInsideHarmful(entity, MagicCenterTypeRegistry.FROST)) adjusted /= 2;
        if (hasThunderSuppression(entity)) adjusted /= 2;
        return Math.max(0, adjusted);
    }

    // Scorching circles amplify fire damage and recent fire-spell damage by 15%.
    public static float adjustIncomingDamage(LivingEntity target, DamageSource source, float amount) {
        // Non-positive amounts and targets outside a harmful scorching circle pass through
        // unchanged.
        if (amount <= 0.0F || !isInsideHarmful(target, MagicCenterTypeRegistry.SCORCHING)) return amount;
        return (isRecentSpellElement(source, "火") || source.is(DamageTypeTags.IS_FIRE)) ? amount * 1.15F : amount;
    }

    /**
     * Example: healing 8 in a harmful scorching circle without a fire method gives 4. Decay with
     * blood or corpse affinity then gives 3. Negative results are clamped to 0.
     */
    public static float adjustHealing(LivingEntity entity, float amount) {
        float adjusted = amount;
        if (isInsideHarmful(entity, MagicCenterTypeRegistry.SCORCHING)) {
            adjusted *= hasMethodElement(entity, "火") ? 0.75F : 0.5F;
        }
        if (isInsideHarmful(entity, MagicCenterTypeRegistry.DECAY)) {
            adjusted *= hasBloodOrCorpseAffinity(entity) ? 0.75F : 0.5F;
        }
        return Math.max(0.0F, adjusted);
    }

    /**
     * For a player this is the realm level's maxQi plus the bonus, floored at 0. Entities that are
     * neither players nor cultivation NPCs have 0.
     */
    public static int maxQi(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            ModAttachments.CultivationData data = ModAttachments.getData(player);
            return Math.max(0, CultivationLevels.getLevelDef(data.cultivationLevel()).maxQi() + data.maxQiBonus());
        }
        return entity instanceof CultivationNpc npc ? npc.npcMaxQi() : 0;
    }

    public static int currentQi(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) return ModAttachments.getData(player).qi();
        return entity instanceof CultivationNpc npc ? npc.npcQi() : 0;
    }

    /**
     * Returns the amount actually removed, capped at current qi. Example: a request of 30 with 12
     * qi drains 12 and leaves 0.
     */
    public static int drainQi(LivingEntity entity, int amount) {
        int requested = Math.max(0, amount);
        if (requested == 0) return 0;
        if (entity instanceof ServerPlayer player) {
            ModAttachments.CultivationData data = ModAttachments.getData(player);
            int drained = Math.min(requested, data.qi());
            ModAttachments.setData(player, data.withQi(data.qi() - drained));
            return drained;
        }
        if (entity instanceof CultivationNpc npc) {
            int drained = Math.min(requested, npc.npcQi());
            NpcProfile.drainQi(npc.asNpcMob(), npc.npcArchetype(), drained);
            return drained;
        }
        return 0;
    }

    /**
     * Player qi is capped at maxQi, so 95 of 100 plus 10 gives 100; NPC restoration is delegated
     * to NpcProfile.
     */
    public static void restoreQi(LivingEntity entity, int amount) {
        int restored = Math.max(0, amount);
        if (restored == 0) return;
        if (entity instanceof ServerPlayer player) {
            ModAttachments.CultivationData data = ModAttachments.getData(player);
            ModAttachments.setData(player, data.withQi(Math.min(maxQi(player), data.qi() + restored)));
        } else if (entity instanceof CultivationNpc npc) {
            NpcProfile.restoreQi(npc.asNpcMob(), npc.npcArchetype(), restored);
        }
    }

    /**
     * The method's element string is split on commas and each token is compared exactly, without
     * trimming, so a method with several elements matches any one of them.
     */
    public static boolean hasMethodElement(LivingEntity entity, String element) {
        CultivationMethods.MethodDef method = CultivationMethods.get(methodId(entity));
        if (method == null) return false;
        for (String methodElement : method.element().split(",")) {
            if (element.equals(methodElement)) return true;
        }
        return false;
    }

    /**
     * Affinity comes from a blood-demon or isJiuyouLianshiJue method, or from the
     * corpse_cultivator identity.
     */
    public static boolean hasBloodOrCorpseAffinity(LivingEntity entity) {
        String methodId = methodId(entity);
        if (CultivationMethods.isBloodDemon(methodId) || CultivationMethods.isJiuyouLianshiJue(methodId)) return true;
        if (entity instanceof ServerPlayer player) {
            return "corpse_cultivator".equals(IdentityItems.ensurePlayerIdentity(player));
        }
        return entity instanceof CultivationNpc npc && "corpse_cultivator".equals(npc.npcIdentity());
    }

    /**
     * Stores an absolute end time and overwrites any earlier one. Example: at time 1000 with 60
     * ticks, suppression holds through time 1059. Values below 1 are raised to 1.
     */
    public static void suppressQiRegeneration(LivingEntity entity, int ticks) {
        entity.getPersistentData().putLong(THUNDER_SUPPRESSION_UNTIL, entity.level().getGameTime() + Math.max(1, ticks));
    }

    /**
     * An absent key reads as 0 from the tag, so entities never suppressed report false.
     */
    public static boolean hasThunderSuppression(LivingEntity entity) {
        return entity.getPersistentData().getLong(THUNDER_SUPPRESSION_UNTIL) > entity.level().getGameTime();
    }

    /**
     * Entities that are neither players nor cultivation NPCs fall back to the first realm.
     */
    public static String realmName(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) return ModAttachments.getData(player).cultivationLevel();
        return entity instanceof CultivationNpc npc ? npc.npcRealm() : CultivationLevels.FIRST_LEVEL;
    }

    /**
     * Entities that are neither players nor cultivation NPCs get an empty method id.
     */
    private static String methodId(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) return ModAttachments.getData(player).activeCultivationMethod();
        return entity instanceof CultivationNpc npc ? NpcProfile.methodId(npc.asNpcMob(), npc.npcArchetype()) : "";
    }

    /**
     * Matches either through the attacker's active cast context on this thread, or through damage
     * delivered by some other direct entity within 100 ticks of the attacker's last recorded cast
     * of that element.
     */
    private static boolean isRecentSpellElement(DamageSource source, String element) {
        Entity attacker = source.getEntity();
        if (!(attacker instanceof ServerPlayer player)) return false;
        SpellCastContext cast = SPELL_CAST.get();
        if (cast != null && cast.playerId().equals(player.getUUID()) && element.equals(cast.element())) return true;
        // Direct hits by the attacker itself are not treated as carrying the
        // element of a spell cast within the last 100 ticks.
        if (source.getDirectEntity() == attacker) return false;
        // Example: a cast at time 500 counts for damage at 600 but not at 601.
        return element.equals(player.getPersistentData().getString(LAST_SPELL_ELEMENT))
                && player.level().getGameTime() - player.getPersistentData().getLong(LAST_SPELL_TIME) <= 100L;
    }

    /**
     * Returns the first accepted center in hash-map iteration order, which is not defined when
     * circles overlap; callers here only test the result for null.
     */
    private static MagicCenterBlockEntity findCenter(LivingEntity entity, ResourceLocation type,
            Predicate<MagicCenterBlockEntity> predicate) {
        for (MagicCenterBlockEntity center : centersContaining(entity, type)) {
            if (predicate.test(center)) return center;
        }
        return null;
    }

    /**
     * Shared by every query: removes stale entries while iterating, then filters by type, by the
     * cylinder and by the live active block entity. The result is either a new list or an
     * immutable empty one.
     */
    private static List<MagicCenterBlockEntity> centersContaining(Entity entity, ResourceLocation requiredType) {
        if (!(entity.level() instanceof ServerLevel level)) return List.of();
        Map<Long, ActiveCenter> centers = ACTIVE_CENTERS.get(level);
        if (centers == null || centers.isEmpty()) return List.of();
        List<MagicCenterBlockEntity> matches = new ArrayList<>();
        Iterator<ActiveCenter> iterator = centers.values().iterator();
        while (iterator.hasNext()) {
            ActiveCenter entry = iterator.next();
            if (entry.lastSeen() < level.getGameTime() - 2L) {
                iterator.remove();
                continue;
            }
            if (requiredType != null && !requiredType.equals(entry.type())) continue;
            double dx = entity.getX() - (entry.pos().getX() + 0.5D);
            double dz = entity.getZ() - (entry.pos().getZ() + 0.5D);
            // Positions below the center block's Y are excluded; there is no height limit above
            // it.
            if (entity.getY() < entry.pos().getY() || dx * dx + dz * dz > entry.radius() * entry.radius()) continue;
            if (level.getBlockEntity(entry.pos()) instanceof MagicCenterBlockEntity center && center.isActive()) {
                matches.add(center);
            }
        }
        return matches;
    }

    /**
     * The circle types that isDangerousPosition treats as hazards.
     */
    private static boolean isDangerousType(ResourceLocation type) {
        return MagicCenterTypeRegistry.SCORCHING.equals(type)
                || MagicCenterTypeRegistry.FROST.equals(type)
                || MagicCenterTypeRegistry.DECAY.equals(type)
                || MagicCenterTypeRegistry.THUNDER.equals(type);
    }

    // Segment/sphere test using the point on the segment closest to the
    // center, with the parameter clamped to the segment's endpoints.
    private static boolean intersectsSphere(Vec3 start, Vec3 end, Vec3 center, double radius) {
        Vec3 segment = end.subtract(start);
        double lengthSquared = segment.lengthSqr();
        // A near-zero-length segment is treated as a single point.
        if (lengthSquared < 1.0E-7D) return start.distanceToSqr(center) <= radius * radius;
        // Example: start (0,0,0), end (10,0,0), center (15,0,0): 150 / 100 = 1.5 is clamped to 1,
        // so the nearest point is (10,0,0) at distance squared 25. With radius 4 (squared 16)
        // there is no hit.
        double t = Math.max(0.0D, Math.min(1.0D, center.subtract(start).dot(segment) / lengthSquared));
        Vec3 nearest = start.add(segment.scale(t));
        return nearest.distanceToSqr(center) <= radius * radius;
    }

    /**
     * lastSeen is the game time of the last track call; type and radius are copied at that moment,
     * so a radius change shows up on the next refresh.
     */
    private record ActiveCenter(BlockPos pos, ResourceLocation type, int radius, long lastSeen) {
    }

    /**
     * element is empty when the spell id is unknown.
     */
    private record SpellCastContext(UUID playerId, String spellId, String element) {
    }
}
