/*
 * Decides whether an NPC caster may cast a spell and carries the cast out. A fixed table maps each
 * supported spell id to a role, a distance band and timing flags, and lookups normalize ids
 * through ModSpells first. cast runs canCast, takes the qi cost from the NPC profile, turns toward
 * the target and dispatches to the spell's executor, giving the qi back if execution reports
 * failure. releaseLingbeng follows the same spend-then-refund pattern, and tickYufengFlight steers
 * a flying caster each tick.
 */
package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.attachment.CultivationLevels;
import com.example.immortal_cultivation_mod.effect.ModEffects;
import com.example.immortal_cultivation_mod.spell.CultivatorSpellExecution;
import com.example.immortal_cultivation_mod.spell.DielangShield;
import com.example.immortal_cultivation_mod.spell.ModSpells;
import com.example.immortal_cultivation_mod.spell.WindStep;
import com.example.immortal_cultivation_mod.spell.YufengJue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public final class NpcSpellcasting {
    private NpcSpellcasting() {}

    /**
     * ATTACK and CONTROL spells need a living target in the same level and are range- and
     * sight-checked in canCast; the other roles act on the caster.
     */
    public enum Role { ATTACK, CONTROL, DEFENSE, HEAL, RECOVERY, MOVEMENT }

    /**
     * Distances are in blocks and inclusive at both ends; within this class, area and fast only
     * feed windupTicks.
     */
    public record SpellProfile(Role role, double minRange, double maxRange,
                               boolean requiresLineOfSight, boolean area, boolean fast) {
        public boolean inRange(double distance) {
            return distance >= minRange && distance <= maxRange;
        }
    }

    /**
     * Built once at class load; the map is unmodifiable, and because Map.copyOf keeps no insertion
     * order, the id lists below come back in no fixed order.
     */
    private static final Map<String, SpellProfile> PROFILES = createProfiles();

    /**
     * In the table below these are wind_step and yufeng_jue.
     */
    public static List<String> movementSpellIds() {
        return PROFILES.entrySet().stream()
                .filter(entry -> entry.getValue().role() == Role.MOVEMENT)
                .map(Map.Entry::getKey)
                .toList();
    }

    /**
     * Both ATTACK and CONTROL ids count, matching isAttackSpell.
     */
    public static List<String> attackSpellIds() {
        return PROFILES.entrySet().stream()
                .filter(entry -> entry.getValue().role() == Role.ATTACK
                        || entry.getValue().role() == Role.CONTROL)
                .map(Map.Entry::getKey)
                .toList();
    }

    /**
     * Returns null for ids not in the table, so callers must check.
     */
    public static SpellProfile profile(String spellId) {
        return PROFILES.get(ModSpells.normalizeId(spellId));
    }

    /**
     * Cast delay in ticks: 8 for an unknown id, 5 for movement, otherwise 4 if fast, 10 if area,
     * else 7. Example: fireball (area, not fast) gives 10 and wind_blade (fast) gives 4; every
     * self and control profile is fast, so those give 4.
     */
    public static int windupTicks(String spellId) {
        SpellProfile profile = profile(spellId);
        if (profile == null) return 8;
        if (profile.role() == Role.MOVEMENT) return 5;
        return profile.fast() ? 4 : (profile.area() ? 10 : 7);
    }

    public static boolean isAttackSpell(String spellId) {
        SpellProfile profile = profile(spellId);
        return profile != null && (profile.role() == Role.ATTACK || profile.role() == Role.CONTROL);
    }

    public static boolean isNpcSupportedSpell(String spellId) {
        return PROFILES.containsKey(ModSpells.normalizeId(spellId));
    }

    /**
     * True only for an ATTACK or CONTROL spell whose band contains the distance; zhenshan_palm at
     * 1.5 blocks fails because its minimum is 2.
     */
    public static boolean canAttackAtDistance(String spellId, double distance) {
        SpellProfile profile = profile(spellId);
        return profile != null && isAttackSpell(spellId) && profile.inRange(distance);
    }

    /**
     * Qi taken when an active lingbeng is released at a target.
     */
    private static final int LINGBENG_RELEASE_COST = 85;
    /**
     * Per-shot qi for the light beam volley, charged six times on top of the spell's base cost.
     */
    private static final int LIGHT_BEAM_SHOT_COST = 30;

    /**
     * Integer.MAX_VALUE marks an unknown spell, which canCast reads as uncastable. Example: a
     * light beam with base cost 20 costs 20 + 30 * 6 = 200, and Math.addExact throws instead of
     * wrapping on overflow. The shield's cost comes from DielangShield, and negative base costs
     * are raised to 0.
     */
    public static int qiCost(PathfinderMob caster, String spellId) {
        String id = ModSpells.normalizeId(spellId);
        ModSpells.SpellDef spell = ModSpells.get(id);
        if (spell == null) return Integer.MAX_VALUE;
        if ("light_beam_attack".equals(id)) return Math.addExact(spell.qiCost(), LIGHT_BEAM_SHOT_COST * 6);
        if ("dielang_shield".equals(id)) return DielangShield.nextCost(caster);
        return Math.max(0, spell.qiCost());
    }

    /**
     * Checks run in order and any failure returns false: server side and alive, no disabling
     * effect, a table entry and spell definition, the NPC knows the spell and meets its realm, qi
     * gathering not in progress unless this is qi_gathering itself, enough qi, then target and
     * range rules, and last the per-spell conditions. target may be null for non-attack spells.
     */
    public static boolean canCast(PathfinderMob caster, @Nullable LivingEntity target, String spellId) {
        if (caster.level().isClientSide || !caster.isAlive()) return false;
        if (caster.hasEffect(ModEffects.DAZE) || caster.hasEffect(ModEffects.DINGSHEN)
                || caster.hasEffect(ModEffects.FROZEN) || caster.hasEffect(ModEffects.FROZEN_QI)) return false;
        String id = ModSpells.normalizeId(spellId);
        SpellProfile profile = PROFILES.get(id);
        ModSpells.SpellDef spell = ModSpells.get(id);
        if (profile == null || spell == null) return false;
        if (!NpcProfile.knowsSpell(caster, archetype(caster), id)) return false;
        if (!ModSpells.meetsRequirement(NpcProfile.realm(caster, archetype(caster)), spell)) return false;
        if (caster.hasEffect(ModEffects.QI_GATHERING) && !"qi_gathering".equals(id)) return false;
        int qiCost = qiCost(caster, id);
        if (qiCost == Integer.MAX_VALUE || NpcProfile.qi(caster, archetype(caster)) < qiCost) {
            return false;
        }
        // A null, dead or other-level target fails attack and control spells here.
        if ((profile.role() == Role.ATTACK || profile.role() == Role.CONTROL)
                && !(target != null && target.isAlive() && target.level() == caster.level())) {
            return false;
        }
        if (target != null && (profile.role() == Role.ATTACK || profile.role() == Role.CONTROL)) {
            // Distance is the straight-line gap between entity positions in blocks; every attack
            // and control profile sets requiresLineOfSight, so sight is always checked for them.
            double distance = Math.sqrt(caster.distanceToSqr(target));
            if (!profile.inRange(distance)
                    || (profile.requiresLineOfSight() && !caster.hasLineOfSight(target))) {
                return false;
            }
        }
        // The remaining checks stop pointless casts: heal only when hurt, cleanse only with a
        // harmful effect active, buffs only when not already active, and yufeng_jue also needs
        // flight support.
        if ("regeneration".equals(id)) return caster.getHealth() < caster.getMaxHealth();
        if ("cleanse".equals(id)) {
            return caster.getActiveEffects().stream().anyMatch(instance ->
                    instance.getEffect().value().getCategory() == MobEffectCategory.HARMFUL);
        }
        if ("qi_gathering".equals(id)) return !caster.hasEffect(ModEffects.QI_GATHERING);
        if ("dingshen".equals(id)) return DingshenProjectileEntity.canBind(caster, target);
        if ("wind_step".equals(id)) return caster.getEffect(ModEffects.WIND_STEP) == null;
        if ("yufeng_jue".equals(id)) {
            return caster.getEffect(ModEffects.YUFENG_JUE) == null && YufengJue.hasFlightSupport(caster);
        }
        return true;
    }

    /**
     * Qi is spent before execution and returned if the executor reports false, so a failed cast
     * costs nothing. canCast is run again here on the normalized id, and the cost is recomputed
     * afterwards, which matters for the shield, whose cost depends on the caster. With no target
     * the caster looks at itself.
     */
    public static boolean cast(PathfinderMob caster, LivingEntity target, String spellId) {
        String id = ModSpells.normalizeId(spellId);
        if (!canCast(caster, target, id)) return false;
        int qiCost = qiCost(caster, id);
        if (qiCost > 0 && !NpcProfile.spendQi(caster, archetype(caster), qiCost)) return false;
        caster.lookAt(target == null ? caster : target, 45.0F, 45.0F);
        boolean cast = execute(caster, target, id);
        if (cast) return true;
        if (qiCost > 0) NpcProfile.restoreQi(caster, archetype(caster), qiCost);
        return false;
    }

    /**
     * Needs a living target in sight, an active LINGBENG effect and at least 85 qi; the qi is
     * returned when the release itself fails. The target's position is passed on, not the entity.
     */
    public static boolean releaseLingbeng(PathfinderMob caster, @Nullable LivingEntity target) {
        if (target == null || !target.isAlive() || !caster.hasEffect(ModEffects.LINGBENG)) return false;
        if (NpcProfile.qi(caster, archetype(caster)) < LINGBENG_RELEASE_COST
                || !caster.hasLineOfSight(target)) return false;
        if (!NpcProfile.spendQi(caster, archetype(caster), LINGBENG_RELEASE_COST)) return false;
        boolean released = CultivatorSpellExecution.releaseLingbeng(caster, target.position());
        if (!released) NpcProfile.restoreQi(caster, archetype(caster), LINGBENG_RELEASE_COST);
        return released;
    }

    /**
     * True while wind step or yufeng jue is active; only yufeng jue counts as flight.
     */
    public static boolean hasMovementEffect(PathfinderMob caster) {
        return caster.hasEffect(ModEffects.WIND_STEP) || caster.hasEffect(ModEffects.YUFENG_JUE);
    }

    public static boolean hasFlightEffect(PathfinderMob caster) {
        return caster.hasEffect(ModEffects.YUFENG_JUE);
    }

    /**
     * Steers a flying caster one tick by blending its current velocity toward a desired one, and
     * damps motion to hover when there is no target. Horizontal aim eases off within 4 blocks: at
     * speed 0.5 and 2 blocks away, easing is 0.5, so the aim is 0.25, never under 15% of speed
     * until within 0.001 blocks. Vertical aim is 8% of the height gap, clamped to ±0.18, so a gap
     * of 5 blocks gives 0.4, clamped to 0.18.
     */
    public static void tickYufengFlight(PathfinderMob caster, @Nullable Vec3 targetPos, double speed) {
        Vec3 velocity = caster.getDeltaMovement();
        if (targetPos == null) {
            // Horizontal motion keeps 82% per tick and vertical 25%, so the caster drifts to a
            // stop and nearly stops rising or falling.
            caster.setDeltaMovement(velocity.x * 0.82D, velocity.y * 0.25D, velocity.z * 0.82D);
            // Flags the changed motion so it is synced to clients.
            caster.hurtMarked = true;
            return;
        }
        Vec3 flat = targetPos.subtract(caster.position());
        flat = new Vec3(flat.x, 0.0D, flat.z);
        double flatLengthSq = flat.lengthSqr();
        double easing = Mth.clamp(Math.sqrt(flatLengthSq) / 4.0D, 0.15D, 1.0D);
        Vec3 desiredHorizontal = Math.sqrt(flatLengthSq) < 0.001D
                ? Vec3.ZERO
                : flat.normalize().scale(speed * easing);
        double targetVertical = Mth.clamp((targetPos.y - caster.getY()) * 0.08D, -0.18D, 0.18D);
        // When blocked sideways, the caster climbs at least 0.14 per tick to get over the
        // obstacle.
        if (caster.horizontalCollision) {
            targetVertical = Math.max(targetVertical, 0.14D);
        }
        // Each tick the horizontal axes move 35% of the way toward the goal and vertical 25%,
        // which smooths turns.
        double x = Mth.lerp(0.35D, velocity.x, desiredHorizontal.x);
        double z = Mth.lerp(0.35D, velocity.z, desiredHorizontal.z);
        double y = Mth.lerp(0.25D, velocity.y, targetVertical);
        double horizontalSpeed = Math.sqrt(x * x + z * z);
        // Blending can overshoot when the old velocity was large, so the horizontal vector is
        // scaled back to at most speed while keeping its direction.
        if (horizontalSpeed > speed) {
            double ratio = speed / horizontalSpeed;
            x *= ratio;
            z *= ratio;
        }
        // Vertical speed is finally capped at ±0.2.
        caster.setDeltaMovement(x, Mth.clamp(y, -0.2D, 0.2D), z);
        caster.hurtMarked = true;
    }

    /**
     * NPC cooldowns come straight from ModSpells with no change here.
     */
    public static int cooldownTicks(String spellId) {
        return ModSpells.cooldownTicks(spellId);
    }

    /**
     * Expects an already normalized id; ids without a case, and executors that fail, return false,
     * which makes cast return the qi. Executors that take a power factor get 1.0F.
     */
    private static boolean execute(PathfinderMob caster, @Nullable LivingEntity target, String id) {
        return switch (id) {
            case "fireball" -> CultivatorSpellExecution.fireball(caster, target, 1.0F);
            case "ignite_flare" -> CultivatorSpellExecution.igniteFlare(caster, target, 1.0F);
            case "zhenshan_palm" -> CultivatorSpellExecution.zhenshanPalm(caster, 1.0F);
            case "dielang_shield" -> DielangShield.activateNext(caster);
            case "wind_blade" -> CultivatorSpellExecution.windBlade(caster, target, 1.0F);
            case "wind_step" -> WindStep.activateNpc(caster);
            case "yufeng_jue" -> YufengJue.activateNpc(caster);
            case "smoke_art" -> CultivatorSpellExecution.smokeArt(caster, target, 1.0F);
            case "sliding_water" -> CultivatorSpellExecution.slidingWater(caster, target, 1.0F);
            case "dingshen" -> CultivatorSpellExecution.dingshen(caster, target, 1.0F);
            case "yinlei_jue" -> CultivatorSpellExecution.lightning(caster, target, false, 1.0F);
            case "wulei_zhengfa" -> CultivatorSpellExecution.lightning(caster, target, true, 1.0F);
            case "liuguang_jianying" -> CultivatorSpellExecution.liuguangJianying(caster, 1.0F);
            case "light_beam_attack" -> CultivatorSpellExecution.lightBeamVolley(caster, target);
            case "jinhuo_xinliao" -> CultivatorSpellExecution.jinhuoXinliao(caster, target, 1.0F);
            case "suigui_xingyun" -> CultivatorSpellExecution.suiguiXingyun(caster, target, 1.0F);
            case "lingzhi_bullet" -> CultivatorSpellExecution.lingzhiBullet(caster, target, 1.0F);
            // Lingbeng lasts 20 * (45 + 5 * realm index) ticks, with a negative index counted as
            // 0: index 2 gives 20 * 55 = 1100 ticks and index 0 gives 900.
            case "lingbeng" -> CultivatorSpellExecution.applyLingbeng(caster,
                    20 * (45 + Math.max(0, CultivationLevels.getRealmIndex(
                            NpcProfile.realm(caster, archetype(caster)))) * 5));
            case "regeneration" -> CultivatorSpellExecution.applyRegeneration(caster);
            case "cleanse" -> CultivatorSpellExecution.applyCleanse(caster);
            case "qi_gathering" -> CultivatorSpellExecution.applyQiGathering(caster);
            default -> false;
        };
    }

    /**
     * Casters that are not a CultivationNpc use the fanren archetype for profile lookups.
     */
    static String archetype(PathfinderMob caster) {
        return caster instanceof CultivationNpc npc ? npc.npcArchetype() : "fanren";
    }

    /**
     * attack takes min range, max range, area and fast in that order; control takes no fast flag
     * and is always fast. Self spells get a zero range, which is never checked because only attack
     * and control profiles are range-tested.
     */
    private static Map<String, SpellProfile> createProfiles() {
        Map<String, SpellProfile> profiles = new LinkedHashMap<>();
        profiles.put("fireball", attack(2.5D, 28.0D, true, false));
        profiles.put("lingbeng", attack(0.0D, 4.5D, true, true));
        profiles.put("regeneration", self(Role.HEAL));
        profiles.put("cleanse", self(Role.DEFENSE));
        profiles.put("qi_gathering", self(Role.RECOVERY));
        profiles.put("ignite_flare", attack(2.5D, 25.0D, false, false));
        profiles.put("zhenshan_palm", attack(2.0D, 12.0D, true, false));
        profiles.put("light_beam_attack", attack(3.0D, 30.0D, false, true));
        profiles.put("dielang_shield", self(Role.DEFENSE));
        profiles.put("lingzhi_bullet", attack(2.0D, 30.0D, false, true));
        profiles.put("wind_blade", attack(2.0D, 28.0D, false, true));
        profiles.put("wind_step", self(Role.MOVEMENT));
        profiles.put("yufeng_jue", self(Role.MOVEMENT));
        profiles.put("smoke_art", control(2.0D, 20.0D, false));
        profiles.put("sliding_water", control(2.0D, 24.0D, false));
        profiles.put("dingshen", control(2.5D, 26.0D, false));
        profiles.put("yinlei_jue", attack(3.0D, 32.0D, false, true));
        profiles.put("wulei_zhengfa", attack(4.0D, 32.0D, true, false));
        profiles.put("liuguang_jianying", attack(0.0D, 10.0D, true, false));
        profiles.put("jinhuo_xinliao", attack(3.0D, 36.0D, false, false));
        profiles.put("suigui_xingyun", attack(10.0D, 48.0D, true, false));
        return Map.copyOf(profiles);
    }

    private static SpellProfile attack(double minRange, double maxRange, boolean area, boolean fast) {
        return new SpellProfile(Role.ATTACK, minRange, maxRange, true, area, fast);
    }

    private static SpellProfile control(double minRange, double maxRange, boolean area) {
        return new SpellProfile(Role.CONTROL, minRange, maxRange, true, area, true);
    }

    /**
     * Self profiles skip line of sight and count as fast, so their windup is 4 ticks.
     */
    private static SpellProfile self(Role role) {
        return new SpellProfile(role, 0.0D, 0.0D, false, false, true);
    }
}
