/*
 * Runs the combat decisions for one server-side pathfinding NPC. tick() first handles the cases
 * where the NPC may not act, then advances any spell still winding up. Every 4 to 7 ticks it picks
 * a target, takes a Context snapshot through observe(), and walks a fixed priority chain:
 * survival, interrupt, low qi, cleanse, spacing, control or defense, attack, reposition. The first
 * branch that commits an action ends that decision. Committed actions push actionLockUntil forward
 * through remember(), and spells become a PendingCast that tickPendingCast() releases later.
 * Movement goes through issueMovement(), which either sets a flight intent that tickFlightMotion()
 * steers or hands the destination to the ground navigator, while recordDamage() feeds the
 * per-attacker memory used when scoring targets.
 */
package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.attachment.CultivationLevels;
import com.example.immortal_cultivation_mod.combat.CombatStateManager;
import com.example.immortal_cultivation_mod.effect.ModEffects;
import com.example.immortal_cultivation_mod.item.FuchenItem;
import com.example.immortal_cultivation_mod.item.HeavyIronBracerItem;
import com.example.immortal_cultivation_mod.item.QiInfusedWeapon;
import com.example.immortal_cultivation_mod.item.TieguShanItem;
import com.example.immortal_cultivation_mod.magicritual.center.CenterEffectSupport;
import com.example.immortal_cultivation_mod.network.ModPayloads;
import com.example.immortal_cultivation_mod.spell.DielangShield;
import com.example.immortal_cultivation_mod.spell.ModSpells;
import com.example.immortal_cultivation_mod.spell.YufengJue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * State is per mob and unsynchronized; tick(), recordDamage(), tickFlightMotion() and
 * clearFlightIntent() all read and write the same fields, so they must run on the same thread as
 * the mob's own tick.
 */
public final class NpcCombatBrain {
    /**
     * Together with RANDOM_DECISION_DELAY this spaces decisions 4 to 7 ticks apart, because
     * nextInt(4) yields 0 to 3.
     */
    private static final int MIN_DECISION_DELAY = 4;
    private static final int RANDOM_DECISION_DELAY = 4;
    /**
     * Used both to inflate the search box and, squared to 1600, as the distance cap in
     * validTarget(), so a candidate in a box corner beyond 40 blocks is still rejected.
     */
    private static final double TARGET_SEARCH_RANGE = 40.0D;
    private static final double LOCAL_COMBAT_RADIUS = 12.0D;
    /**
     * Below 20% health the chain jumps to immediateSurvival(), and a running movement lock may be
     * cut short.
     */
    private static final float SURVIVAL_HP_RATIO = 0.20F;
    /**
     * Below 15% qi, tryCast() refuses costly non-survival spells and tryExternalQi() refuses to
     * fire.
     */
    private static final float LOW_QI_RATIO = 0.15F;
    /**
     * While holding cover, regeneration is cast below 60% health and qi gathering below 45% qi.
     */
    private static final float COVER_HEAL_RATIO = 0.60F;
    private static final float COVER_QI_RATIO = 0.45F;
    /**
     * recent() counts an action as repeated when it appears at least twice among these last six
     * entries.
     */
    private static final int ACTION_MEMORY = 6;
    /**
     * All cooldown ready-ticks live under this one compound in the mob's persistent data, keyed as
     * "Spell.<id>", "ExternalQi", "FuchenSpin" and "SoulBanner".
     */
    private static final String COMBAT_STATE_TAG = "ImmortalCultivationNpcCombatState";

    private final PathfinderMob mob;
    /**
     * Damage summed per attacker UUID; each entry expires 200 ticks after that attacker's latest
     * hit and is pruned at every decision.
     */
    private final Map<UUID, RecentDamage> recentDamageByAttacker = new HashMap<>();
    /**
     * Sliding window of the last ACTION_MEMORY committed actions, oldest first, read by recent().
     */
    private final Deque<ActionKind> recentActions = new ArrayDeque<>();

    /**
     * Non-null only during a spell's wind-up; while it is set, tick() does nothing but advance it
     * and tryCast() refuses any new cast.
     */
    private PendingCast pendingCast;
    /**
     * Flight intent: where to fly, the game tick after which the intent lapses, and whether
     * reaching solid footing counts as arrival; clearFlightIntent() resets all three together.
     */
    private Vec3 flightDestination;
    private long flightIntentUntil;
    private boolean flightRequiresGround;
    /**
     * Position where qi gathering started; moving more than 0.1 block from it cancels the
     * gathering.
     */
    private Vec3 recoveryAnchor;
    /**
     * nextDecisionTick sets the decision cadence, while actionLockUntil holds off decisions until
     * the committed action has had time to play out; both must have passed before a new decision
     * runs.
     */
    private long nextDecisionTick;
    private long actionLockUntil;
    /**
     * Counts weapon and external qi actions modulo 12, so it works as one counter for the mod-2,
     * mod-3 and mod-4 patterns in bestAttack() and weaponAttack().
     */
    private int comboStep;
    /**
     * Side for circling in reposition(): +1 or -1, possibly flipped once strafeChangeTick passes.
     */
    private int strafeSign = 1;
    private long strafeChangeTick;
    /**
     * The most recent non-blank action id passed to remember(); spellScore() penalizes repeating
     * it by 65.
     */
    private String lastSpell = "";
    /**
     * Retreat detection state: the UUID being tracked and its position at the previous
     * observation; a new UUID discards the old position.
     */
    private UUID trackedRetreatTarget;
    /**
     * Cover hold plan: whose line of sight is being avoided and the tick at which the hold ends; a
     * null coverTarget means no plan.
     */
    private UUID coverTarget;
    private long coverHoldUntil;
    private Vec3 lastTargetPosition;
    /**
     * Last action and the tick it was recorded, so the same action reported twice in one tick is
     * stored once; -1 means nothing has been recorded yet.
     */
    private ActionKind lastRememberedAction;
    private long lastRememberTick = -1L;

    public NpcCombatBrain(PathfinderMob mob) {
        this.mob = mob;
    }

    public void tick() {
        // Decisions are server-only, and dead mobs do nothing.
        if (mob.level().isClientSide || !mob.isAlive()) {
            return;
        }

        long now = mob.level().getGameTime();
        // Runs before the no-AI check, so the offhand companion stays in step even while the NPC
        // cannot act.
        HeavyIronBracerItem.syncNpcOffhandCompanion(mob);
        // Without AI or during an interaction, the wind-up is aborted and the flight intent is
        // dropped so the NPC does not keep steering toward an old destination.
        if (mob.isNoAi() || NpcProfile.isInteracting(mob)) {
            cancelPendingCast(now);
            clearFlightIntent();
            return;
        }

        // Runs before the pending-cast branch, so qi gathering stays pinned in place even on ticks
        // that end early.
        tickRecoveryAnchor();
        if (pendingCast != null) {
            tickPendingCast(now);
            return;
        }
        // Ends qi gathering once qi is full or once footing, damage or a visible threat makes
        // staying put unwise.
        if (mob.hasEffect(ModEffects.QI_GATHERING)
                && (qiFullyRecovered() || shouldCancelRecoveryImmediately())) {
            cancelQiRecovery(now);
        }

        // A survival emergency may only override locks from movement actions. For example, at 15%
        // health after a REPOSITION the 4-tick lock is cut short, but an 18-tick WEAPON_HEAVY lock
        // is still honoured.
        boolean survivalEmergency = healthRatio(mob) < SURVIVAL_HP_RATIO;
        boolean canPreemptMovement = survivalEmergency && isMovementAction(lastRememberedAction);

        if (now < actionLockUntil && !canPreemptMovement) {
            return;
        }
        if (now < nextDecisionTick) {
            return;
        }
        // Stops the old path and clears the lock so the survival branch can take over at once.
        if (canPreemptMovement && now < actionLockUntil) {
            mob.getNavigation().stop();
            actionLockUntil = now;
        }
        nextDecisionTick = now + MIN_DECISION_DELAY + mob.getRandom().nextInt(RANDOM_DECISION_DELAY);

        // Pruned here rather than per tick; until then, an expired entry can still count in
        // isHostileCandidate().
        recentDamageByAttacker.entrySet().removeIf(entry -> entry.getValue().expiresAt() <= now);
        // Equips a weapon on the first tick or whenever the main hand is empty, for example after
        // a fan or weapon is lost.
        if (mob.tickCount == 1 || mob.getMainHandItem().isEmpty()) {
            NpcProfile.equipCombatWeapon(mob);
        }

        LivingEntity target = selectTarget();
        // With nobody to fight, every combat plan is dropped; below 20% health a regeneration cast
        // is still attempted.
        if (target == null) {
            mob.setTarget(null);
            clearFlightIntent();
            clearCoverPlan();
            if (healthRatio(mob) < SURVIVAL_HP_RATIO) {
                tryCast(null, "regeneration", ActionKind.SURVIVAL);
            }
            return;
        }
        // Only reassigns the target when it actually changed.
        if (mob.getTarget() != target) {
            mob.setTarget(target);
        }

        Context context = observe(target);
        // While gathering qi, the NPC only checks whether to abort; otherwise it stays in place,
        // with tickRecoveryAnchor() holding it.
        if (mob.hasEffect(ModEffects.QI_GATHERING)) {
            if (isThreatenedDuringRecovery(context)) {
                cancelQiRecovery(now);
                moveToSafety(context, true, true, ActionKind.SURVIVAL);
            }
            return;
        }
        // The result of immediateSurvival() is ignored, so a low-health NPC never falls through to
        // the other branches in the same decision.
        if (context.selfHealthRatio() < SURVIVAL_HP_RATIO) {
            immediateSurvival(context);
            return;
        }
        // Interrupting is tried only when the target is casting, recovering or preparing a heavy
        // attack.
        if (context.targetDangerousAction() && interrupt(context)) {
            return;
        }
        if (context.selfQiRatio() < LOW_QI_RATIO && lowQiBehavior(context)) {
            return;
        }
        // One harmful effect is enough to try cleansing, before any spacing or attack logic.
        if (context.negativeEffects() > 0 && tryCast(null, "cleanse", ActionKind.DEFENSE)) {
            return;
        }
        if (maintainDistance(context)) {
            return;
        }
        if (controlOrDefense(context)) {
            return;
        }
        if (bestAttack(context)) {
            return;
        }
        // Fallback when nothing else committed: strafe around the target at the preferred
        // distance.
        reposition(context, ActionKind.REPOSITION);
    }

    public void recordDamage(DamageSource source, float amount) {
        // Zero and negative amounts neither cancel anything nor count toward target scoring.
        if (amount <= 0.0F) {
            return;
        }
        LivingEntity sourceActor = source.getEntity() instanceof LivingEntity living ? living : null;
        // Hits from itself or from combat allies are ignored entirely, so friendly fire never
        // breaks a cast or qi gathering.
        if (sourceActor == mob || sourceActor != null && NpcProfile.areCombatAllies(mob, sourceActor)) {
            return;
        }

        long now = mob.level().getGameTime();
        // Any other hit, including one with no living source such as falling or fire, breaks the
        // wind-up and qi gathering.
        cancelPendingCast(now);
        if (mob.hasEffect(ModEffects.QI_GATHERING)) {
            cancelQiRecovery(now);
        }
        // Damage without a living source has no one to remember.
        if (sourceActor == null) {
            return;
        }

        // Accumulates per attacker and resets the expiry. For example, hits of 4 and then 6 within
        // the window leave 10, expiring 200 ticks after the second hit.
        recentDamageByAttacker.compute(sourceActor.getUUID(), (ignored, previous) ->
                new RecentDamage((previous == null ? 0.0F : previous.amount()) + amount, now + 200L));
    }

    /**
     * The current target and last attacker are added without the hostility check, but every
     * candidate must still pass validTarget(). The LinkedHashSet removes duplicates, the highest
     * targetScore() wins, and null means nothing qualifies.
     */
    private LivingEntity selectTarget() {
        Set<LivingEntity> candidates = new LinkedHashSet<>();
        addCandidate(candidates, mob.getTarget());
        addCandidate(candidates, mob.getLastHurtByMob());

        AABB search = mob.getBoundingBox().inflate(TARGET_SEARCH_RANGE);
        for (LivingEntity nearby : mob.level().getEntitiesOfClass(LivingEntity.class, search)) {
            if (isHostileCandidate(nearby)) {
                candidates.add(nearby);
            }
        }

        return candidates.stream()
                .filter(this::validTarget)
                .max(Comparator.comparingDouble(this::targetScore))
                .orElse(null);
    }

    private void addCandidate(Set<LivingEntity> candidates, LivingEntity candidate) {
        if (candidate != null) {
            candidates.add(candidate);
        }
    }

    /**
     * Checks run in order, and the first match decides: hostile beasts in sight (except while
     * sparring), known combatants and recent attackers, mobs aiming at this NPC, allies of the
     * current target, and finally players that NpcProfile says should be attacked.
     */
    private boolean isHostileCandidate(LivingEntity candidate) {
        if (candidate == mob || !candidate.isAlive() || NpcProfile.areCombatAllies(mob, candidate)) {
            return false;
        }
        if (!NpcProfile.isSparring(mob) && isHostileBeast(candidate) && mob.hasLineOfSight(candidate)) {
            return true;
        }
        if (candidate == mob.getTarget() || candidate == mob.getLastHurtByMob()
                || recentDamageByAttacker.containsKey(candidate.getUUID())) {
            return true;
        }
        if (candidate instanceof Mob other
                && (other.getTarget() == mob || other.getLastHurtByMob() == mob)) {
            return true;
        }
        LivingEntity current = mob.getTarget();
        // Anyone allied with the current target is treated as hostile too, which lets a fight
        // spread to that target's side.
        if (current != null && current != candidate && NpcProfile.areCombatAllies(current, candidate)) {
            return true;
        }
        return candidate instanceof ServerPlayer player && NpcProfile.shouldAttackPlayer(mob, player);
    }

    private static boolean isHostileBeast(LivingEntity candidate) {
        return candidate instanceof CrimsonScaleFlameLizardEntity
                || candidate instanceof CrimsonSkyFlameFloodDragonEntity
                || candidate instanceof BloodApeDemonGeneralEntity;
    }

    /**
     * Players qualify only as the sparring partner or when shouldAttackPlayer() allows it; other
     * living entities need only be alive, in the same level, not allied and within 40 blocks.
     */
    private boolean validTarget(LivingEntity target) {
        return target != mob
                && target.isAlive()
                && target.level() == mob.level()
                && !NpcProfile.areCombatAllies(mob, target)
                && mob.distanceToSqr(target) <= TARGET_SEARCH_RANGE * TARGET_SEARCH_RANGE
                && (!(target instanceof ServerPlayer player)
                || NpcProfile.isSparPair(mob, player) || NpcProfile.shouldAttackPlayer(mob, player));
    }

    /**
     * Worked example: a Mob at 10 blocks with half health, realm index 2, 6 recent damage,
     * targeting this NPC, not casting or ranged. That gives 180 - 30 + 30 + 35 + 20 + 45 + 20
     * (quick reach, since it targets this NPC within 10 blocks) = 300.
     */
    private double targetScore(LivingEntity target) {
        double distance = Math.sqrt(mob.distanceToSqr(target));
        double score = 180.0D - distance * 3.0D;
        RecentDamage recentDamage = recentDamageByAttacker.get(target.getUUID());
        score += (recentDamage == null ? 0.0F : recentDamage.amount()) * 5.0D;
        score += (1.0D - healthRatio(target)) * 70.0D;
        score += realmIndex(target) * 10.0D;
        if (isCasting(target) || isRecovering(target)) {
            score += 85.0D;
        }
        if (isRangedCombatant(target)) {
            score += 30.0D;
        }
        if (target instanceof Mob other && other.getTarget() == mob) {
            score += 45.0D;
        }
        if (canTargetReachQuick(target)) {
            score += 20.0D;
        }
        return score;
    }

    private Context observe(LivingEntity target) {
        double distance = Math.sqrt(mob.distanceToSqr(target));
        boolean lineOfSight = mob.hasLineOfSight(target);
        WeaponStyle weaponStyle = weaponStyle(mob.getMainHandItem());
        int selfRealm = realmIndex(mob);
        int targetRealm = realmIndex(target);
        double preferred = preferredDistance(weaponStyle);
        // The preferred gap widens by 1.5 against a higher realm and shrinks by 1 against a lower
        // one, with a floor of 1.4. A sword's 2.7 becomes 4.2 or 1.7.
        if (targetRealm > selfRealm) {
            preferred += 1.5D;
        } else if (targetRealm < selfRealm) {
            preferred = Math.max(1.4D, preferred - 1.0D);
        }

        List<LivingEntity> nearby = mob.level().getEntitiesOfClass(LivingEntity.class,
                mob.getBoundingBox().inflate(LOCAL_COMBAT_RADIUS),
                entity -> entity != mob && entity.isAlive());
        int allies = 0;
        // Allies within 9 blocks of the target; area spells that do not centre on the caster treat
        // this count as the allies they would hit.
        int alliesNearTarget = mob.level().getEntitiesOfClass(LivingEntity.class,
                target.getBoundingBox().inflate(9.0D),
                entity -> entity != mob && entity.isAlive() && NpcProfile.areCombatAllies(mob, entity)).size();
        int enemies = 0;
        int closeEnemies = 0;
        for (LivingEntity living : nearby) {
            if (NpcProfile.areCombatAllies(mob, living)) {
                allies++;
            } else if (isHostileCandidate(living) || living == target) {
                enemies++;
                // 20.25 is 4.5 squared, so close enemies are those within 4.5 blocks.
                if (living.distanceToSqr(mob) <= 20.25D) {
                    closeEnemies++;
                }
            }
        }

        // Enemies within 5 blocks of the target, the target itself included, so a lone target
        // gives 1 and area spells need at least one more.
        int clusteredEnemies = mob.level().getEntitiesOfClass(LivingEntity.class,
                target.getBoundingBox().inflate(5.0D),
                entity -> entity.isAlive() && (entity == target || isHostileCandidate(entity))).size();
        // Precomputed retreat-with-cover destination; moveToSafety() reuses it when retreating,
        // provided it still has cover or cover is not wanted.
        Vec3 escape = findSafeDestination(target, true, true);
        boolean casting = isCasting(target);
        boolean recovering = isRecovering(target);
        boolean heavyPreparing = target instanceof ServerPlayer player
                && CombatStateManager.isPreparingHeavyAttack(player);
        boolean targetDangerous = casting || recovering || heavyPreparing;
        return new Context(target, distance, lineOfSight, healthRatio(mob), qiRatio(),
                healthRatio(target), selfRealm, targetRealm, weaponStyle, preferred,
                isBlocking(target), casting, isFlying(target), isRetreating(target), recovering,
                targetDangerous, allies, enemies, closeEnemies, clusteredEnemies, alliesNearTarget,
                harmfulEffectCount(mob), escape, canTargetReach(target), isRangedCombatant(target));
    }

    /**
     * Tries the pendant, cleanse, regeneration, shield, a movement spell and then a retreat. If an
     * escape spot exists and the target still has more than 10% health, it gives up without
     * acting. Otherwise it swings for a finishing attempt.
     */
    private boolean immediateSurvival(Context context) {
        if (NpcProfile.tryUseRoyalPendant(mob)) {
            remember(ActionKind.SURVIVAL, "");
            return true;
        }
        if (context.negativeEffects() > 0 && tryCast(null, "cleanse", ActionKind.SURVIVAL)) {
            return true;
        }
        if (tryCast(null, "regeneration", ActionKind.SURVIVAL)) {
            return true;
        }
        if (shieldUseful(context)
                && tryCast(context.target(), "dielang_shield", ActionKind.SURVIVAL)) {
            return true;
        }
        if (tryMovementSpell(context, true, ActionKind.SURVIVAL)) {
            return true;
        }
        if (moveToSafety(context, true, true, ActionKind.SURVIVAL)) {
            return true;
        }
        if (context.escapeDestination() != null && context.targetHealthRatio() > 0.10F) {
            return false;
        }
        return finishAttempt(context);
    }

    /**
     * Only "dingshen" counts as fast control here. After that it tries external qi flagged as an
     * interrupt, a weapon hit that is heavy when the target blocks, and finally a fast attack
     * spell.
     */
    private boolean interrupt(Context context) {
        Predicate<String> fastControl = spellId ->
                "dingshen".equals(spellId);
        String control = selectSpell(context, fastControl, true);
        if (!control.isBlank()
                && tryCast(context.target(), control, ActionKind.INTERRUPT)) {
            return true;
        }
        if (tryExternalQi(context, true)) {
            return true;
        }
        if (context.distance() <= weaponRange(context.weaponStyle())
                && context.lineOfSight()
                && weaponAttack(context, context.targetBlocking())) {
            return true;
        }
        String fastAttack = selectSpell(context, id -> {
            NpcSpellcasting.SpellProfile profile = NpcSpellcasting.profile(id);
            return profile != null
                    && profile.role() == NpcSpellcasting.Role.ATTACK
                    && profile.fast();
        }, true);
        return !fastAttack.isBlank()
                && tryCast(context.target(), fastAttack, ActionKind.INTERRUPT);
    }

    private boolean lowQiBehavior(Context context) {
        // An opening to recover means being 16 or more blocks away, out of sight, or facing a
        // target that is controlled or busy with someone else.
        boolean recoveryOpening = context.distance() >= 16.0D
                || !context.lineOfSight()
                || isControlled(context.target())
                || isDistracted(context.target());
        boolean safeToRecover = recoveryOpening && !hasImmediateRecoveryThreat();
        // Qi gathering needs solid, safe footing; navigation stops so the anchor does not drift on
        // the first tick.
        if (safeToRecover && hasStableRecoveryFooting()
                && tryCast(null, "qi_gathering", ActionKind.RECOVER_QI)) {
            mob.getNavigation().stop();
            return true;
        }
        // A flying NPC must land first; RECOVER_QI makes issueMovement() set flightRequiresGround,
        // so arrival means touching safe ground rather than reaching the exact point.
        if (safeToRecover && NpcSpellcasting.hasFlightEffect(mob) && !hasStableRecoveryFooting()) {
            Vec3 landing = findRecoveryLanding();
            if (landing != null && issueMovement(landing, 0.85D, ActionKind.RECOVER_QI)) {
                return true;
            }
        }
        if (moveToSafety(context, true, true, ActionKind.RECOVER_QI)) {
            return true;
        }
        return reposition(context, ActionKind.RECOVER_QI);
    }

    /**
     * Returns true when it committed a move or an attack; false lets controlOrDefense() and
     * bestAttack() run.
     */
    private boolean maintainDistance(Context context) {
        double preferred = context.preferredDistance();
        if (continueCoverPlan(context)) {
            return true;
        }
        // Breaks away when swarmed. For example, 3 enemies within 4.5 blocks against 1 ally gives
        // 3 > 2, so it retreats toward cover.
        if (context.closeEnemies() >= 3
                && context.closeEnemies() > context.nearbyAllies() + 1
                && moveToSafety(context, true, true, ActionKind.MOVEMENT)) {
            return true;
        }
        // Facing a stronger ranged target in the open, it retreats only to a spot with cover and
        // starts a cover hold there.
        if (context.targetRealm() > context.selfRealm()
                && context.targetRanged()
                && context.lineOfSight()
                && moveToSafety(context, true, true, ActionKind.MOVEMENT, true)) {
            return true;
        }
        // A spear wielder steps back after every weapon attack, since seekCover is false and only
        // distance matters.
        if (context.weaponStyle() == WeaponStyle.SPEAR
                && lastActionWasWeaponAttack()
                && moveToSafety(context, true, false, ActionKind.MOVEMENT)) {
            return true;
        }
        // A melee NPC cannot hit a flyer out of reach, so it tries to close in by spell, then any
        // ranged attack or control, then external qi. If all fail it strafes, and a failed strafe
        // falls through to the later branches.
        if (context.targetFlying() && context.weaponStyle().isMelee()
                && context.distance() > weaponRange(context.weaponStyle())) {
            if (tryMovementSpell(context, false, ActionKind.MOVEMENT)) {
                return true;
            }
            String ranged = selectSpell(context, id -> {
                NpcSpellcasting.SpellProfile profile = NpcSpellcasting.profile(id);
                return profile != null
                        && (profile.role() == NpcSpellcasting.Role.ATTACK
                        || profile.role() == NpcSpellcasting.Role.CONTROL);
            }, false);
            if (!ranged.isBlank() && tryCast(context.target(), ranged, ActionKind.SPELL_ATTACK)) {
                return true;
            }
            if (tryExternalQi(context, false)) {
                return true;
            }
            return reposition(context, ActionKind.MOVEMENT);
        }
        // Too close backs off. A sword's 2.7 preferred gap gives a 1.7 threshold; a fan's 9 gives
        // 8, but a fan backs off only if it has a ranged spell to use from there.
        if (context.distance() < Math.max(1.4D, preferred - 1.0D)
                && (context.weaponStyle() != WeaponStyle.FAN || hasUsableRangedSpell(context))) {
            return moveToSafety(context, true, false, ActionKind.MOVEMENT);
        }
        double weaponReach = weaponRange(context.weaponStyle());
        boolean usableRangedSpell = hasUsableRangedSpell(context);
        // A retreating target out of reach gets a movement spell only when the gap exceeds reach
        // plus 2. With a usable ranged spell the NPC does not chase and falls through to its
        // attacks.
        if (context.targetRetreating() && context.distance() > weaponReach) {
            if (context.distance() > weaponReach + 2.0D
                    && tryMovementSpell(context, false, ActionKind.MOVEMENT)) {
                return true;
            }
            if (tryExternalQi(context, false)) {
                return true;
            }
            if (!usableRangedSpell) {
                return approachPredicted(context);
            }
        }
        // Closes in when more than 0.25 beyond reach and without ranged spells. A sword, with
        // reach 3.25, walks in at 3.4 blocks and first tries a movement spell beyond 6.25.
        if (context.distance() > weaponReach + 0.25D && !usableRangedSpell) {
            if (tryExternalQi(context, false)) {
                return true;
            }
            if (context.distance() > weaponReach + 3.0D
                    && tryMovementSpell(context, false, ActionKind.MOVEMENT)) {
                return true;
            }
            return approachPredicted(context);
        }
        return false;
    }

    private boolean controlOrDefense(Context context) {
        // Danger means being outnumbered by more than one, a stronger realm, or a target that is
        // blocking or casting; the shield is recast only when less than 12 of it remains.
        boolean danger = context.nearbyEnemies() > context.nearbyAllies() + 1
                || context.targetRealm() > context.selfRealm()
                || context.targetBlocking()
                || context.targetCasting();
        if (danger && DielangShield.remaining(mob) < 12.0F
                && tryCast(context.target(), "dielang_shield", ActionKind.DEFENSE)) {
            return true;
        }
        if (context.nearbyEnemies() >= 3 || context.targetBlocking()) {
            // Area control spells need at least two targets near the target and no allies at risk;
            // single-target control is always eligible.
            String control = selectSpell(context, id -> {
                NpcSpellcasting.SpellProfile profile = NpcSpellcasting.profile(id);
                return profile != null
                        && profile.role() == NpcSpellcasting.Role.CONTROL
                        && (!profile.area() || areaTargetCount(context, id) >= 2
                        && areaAlliesAtRisk(context, id) == 0);
            }, false);
            if (!control.isBlank()
                    && tryCast(context.target(), control, ActionKind.CONTROL)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Grouping follows Java precedence: reach counts only when combined with being within
     * preferred distance plus 3, and ranged counts only in line of sight.
     */
    private boolean shieldUseful(Context context) {
        return context.nearbyEnemies() > context.nearbyAllies() + 1
                || context.targetRealm() > context.selfRealm()
                || context.targetBlocking()
                || context.targetCasting()
                || context.canTargetReach()
                && context.distance() <= context.preferredDistance() + 3.0D
                || context.lineOfSight() && context.targetRanged();
    }

    private boolean bestAttack(Context context) {
        // Feints are 16% likely when unarmed and 7% otherwise, and only against a target above 15%
        // health that is not recovering.
        float feintChance = context.weaponStyle() == WeaponStyle.UNARMED ? 0.16F : 0.07F;
        if (context.targetHealthRatio() > 0.15F && !context.targetRecovering()
                && mob.getRandom().nextFloat() < feintChance
                && reposition(context, ActionKind.FEINT)) {
            return true;
        }

        if (NpcProfile.tryUseIdentityCombatAbility(mob)) {
            finishCastAction(ActionKind.SPELL_ATTACK, "identity_ability");
            return true;
        }

        boolean weaponReady = context.lineOfSight()
                && context.distance() <= weaponRange(context.weaponStyle());
        // Area attacks are rejected when they would catch an ally. They are also rejected when
        // fewer than two enemies are clustered and the target is already below 45% health or of a
        // lower realm.
        String spell = selectSpell(context, id -> {
            NpcSpellcasting.SpellProfile profile = NpcSpellcasting.profile(id);
            if (profile == null || profile.role() != NpcSpellcasting.Role.ATTACK) {
                return false;
            }
            if (profile.area()) {
                if (areaTargetCount(context, id) < 2
                        && (context.targetHealthRatio() < 0.45F
                        || context.targetRealm() < context.selfRealm())) {
                    return false;
                }
                if (areaAlliesAtRisk(context, id) > 0) {
                    return false;
                }
            }
            return true;
        }, false);
        // The weapon goes first unless it was used at least twice in the last six actions and a
        // spell is ready and comboStep is odd. For example, after two light hits with step 5 and a
        // ready spell, the spell gets its turn.
        if (weaponReady
                && (!recent(ActionKind.WEAPON_LIGHT) && !recent(ActionKind.WEAPON_HEAVY)
                || spell.isBlank() || comboStep % 2 == 0)
                && weaponAttack(context, context.targetBlocking())) {
            return true;
        }

        long now = mob.level().getGameTime();
        // The banner is considered only in line of sight, and then when the target is dangerous,
        // flying, retreating, out of weapon reach, or at an equal or higher realm.
        boolean bannerUseful = context.lineOfSight() && (context.targetDangerousAction()
                || context.targetFlying()
                || context.targetRetreating()
                || !weaponReady
                || context.targetRealm() >= context.selfRealm());
        if (bannerUseful && readyTick("SoulBanner") <= now
                && NpcProfile.tryUseSoulBanner(mob, context.target())) {
            // Banner cooldown is 80 to 120 ticks, set only after a successful use.
            setReadyTick("SoulBanner", now + 80L + mob.getRandom().nextInt(41));
            finishCastAction(ActionKind.SPELL_ATTACK, "soul_banner");
            return true;
        }

        if (!spell.isBlank() && tryCast(context.target(), spell, ActionKind.SPELL_ATTACK)) {
            return true;
        }
        if (tryExternalQi(context, false)) {
            return true;
        }
        // Last chance for a weapon hit that the alternation above skipped, once no spell or
        // external qi fired.
        return weaponReady && weaponAttack(context, context.targetBlocking());
    }

    /**
     * Desperation branch of immediateSurvival(): a forced heavy hit if in reach, otherwise
     * external qi, otherwise the fastest attack spell.
     */
    private boolean finishAttempt(Context context) {
        if (context.distance() <= weaponRange(context.weaponStyle()) && context.lineOfSight()) {
            return weaponAttack(context, true);
        }
        if (tryExternalQi(context, false)) {
            return true;
        }
        String spell = selectSpell(context, id -> {
            NpcSpellcasting.SpellProfile profile = NpcSpellcasting.profile(id);
            return profile != null
                    && profile.role() == NpcSpellcasting.Role.ATTACK
                    && profile.fast();
        }, true);
        return !spell.isBlank() && tryCast(context.target(), spell, ActionKind.SPELL_ATTACK);
    }

    /**
     * Learned ids are normalized before filtering, and area spells that would hit an ally are
     * excluded for every caller. The cooldown key is "Spell." plus the id. The empty string means
     * no spell passed, which callers test with isBlank().
     */
    private String selectSpell(Context context, Predicate<String> filter, boolean preferFast) {
        long now = mob.level().getGameTime();
        List<String> learned = NpcProfile.learnedSpellIds(mob, archetype());
        return learned.stream()
                .map(ModSpells::normalizeId)
                .filter(filter)
                .filter(id -> {
                    NpcSpellcasting.SpellProfile profile = NpcSpellcasting.profile(id);
                    return profile == null || !profile.area()
                            || areaAlliesAtRisk(context, id) == 0;
                })
                .filter(id -> readyTick("Spell." + id) <= now)
                .filter(id -> NpcSpellcasting.canCast(mob, context.target(), id))
                .max(Comparator.comparingDouble(id -> spellScore(context, id, preferFast)))
                .orElse("");
    }

    /**
     * Worked example: a fast, non-area spell requested with preferFast, costing 20 of 200 max qi
     * at equal realm with half qi: 50 + 35 - 0.1*55 = 79.5, plus up to 8 jitter. At 30% qi the
     * extra 60 penalty drops it to 19.5.
     */
    private double spellScore(Context context, String spellId, boolean preferFast) {
        NpcSpellcasting.SpellProfile profile = NpcSpellcasting.profile(spellId);
        ModSpells.SpellDef spell = ModSpells.get(spellId);
        // Ids without a profile or definition score negative infinity, so any scored spell beats
        // them.
        if (profile == null || spell == null) {
            return Double.NEGATIVE_INFINITY;
        }

        double score = 50.0D;
        if (profile.fast() && preferFast) {
            score += 35.0D;
        }
        if (profile.area()) {
            // Any ally at risk costs 200, which effectively removes the spell; otherwise two or
            // more clustered targets add 35 and fewer subtract 45.
            score += areaAlliesAtRisk(context, spellId) > 0 ? -200.0D
                    : areaTargetCount(context, spellId) >= 2 ? 35.0D : -45.0D;
        }
        if (profile.role() == NpcSpellcasting.Role.CONTROL && context.targetBlocking()) {
            score += 30.0D;
        }
        if (profile.role() == NpcSpellcasting.Role.CONTROL && context.targetCasting()) {
            score += 45.0D;
        }
        if (spellId.equals(lastSpell)) {
            score -= 65.0D;
        }

        int maxQi = Math.max(1, NpcProfile.maxQi(mob, archetype()));
        double costRatio = (double) NpcSpellcasting.qiCost(mob, spellId) / maxQi;
        // Cost is weighed more heavily against a stronger opponent: a cost ratio of 0.1 costs 9.5
        // points instead of 5.5.
        score -= costRatio * (context.targetRealm() > context.selfRealm() ? 95.0D : 55.0D);
        if (context.selfQiRatio() < 0.35F && costRatio > 0.05D) {
            score -= 60.0D;
        }
        if (context.targetHealthRatio() < 0.20F && profile.fast()) {
            score += 20.0D;
        }
        return score + mob.getRandom().nextDouble() * 8.0D;
    }

    private boolean tryCast(LivingEntity target, String spellId, ActionKind action) {
        return tryCast(target, spellId, action, MovementFollowup.NONE);
    }

    /**
     * Commits a wind-up only. The spell itself runs at release in tickPendingCast(), which is also
     * where its cooldown starts, so a cancelled wind-up leaves the spell ready.
     */
    private boolean tryCast(LivingEntity target, String spellId, ActionKind action,
            MovementFollowup movementFollowup) {
        String normalized = ModSpells.normalizeId(spellId);
        long now = mob.level().getGameTime();
        if (pendingCast != null || readyTick("Spell." + normalized) > now
                || !NpcSpellcasting.canCast(mob, target, normalized)) {
            return false;
        }

        int cost = NpcSpellcasting.qiCost(mob, normalized);
        int maxQi = Math.max(1, NpcProfile.maxQi(mob, archetype()));
        // Below 15% qi, non-survival casts costing more than 3% of max qi are refused; with 300
        // max qi that limit is 9. Regeneration and cleanse are exempt.
        if (action != ActionKind.SURVIVAL
                && qiRatio() < LOW_QI_RATIO
                && cost > maxQi * 0.03D
                && !"regeneration".equals(normalized)
                && !"cleanse".equals(normalized)) {
            return false;
        }

        // Wind-up gets 0 to 2 random extra ticks. The lock runs 5 ticks past release so no other
        // decision starts during the cast.
        int windup = NpcSpellcasting.windupTicks(normalized)
                + mob.getRandom().nextInt(3);
        long releaseTick = now + windup;
        // The target is kept by UUID and looked up again on every wind-up tick, so a despawned
        // target cancels the cast instead of being held.
        pendingCast = new PendingCast(normalized, target == null ? null : target.getUUID(), action,
                releaseTick, movementFollowup);
        mob.getNavigation().stop();
        clearFlightIntent();
        if (target != null) {
            mob.lookAt(target, 55.0F, 55.0F);
        }
        // The pose lasts one tick longer than the wind-up to cover the release tick.
        beginCastPose(windup + 1);
        remember(action, normalized);
        actionLockUntil = Math.max(actionLockUntil, releaseTick + 5L);
        return true;
    }

    /**
     * Movement spells are tried from cheapest to dearest qi, except that "yufeng_jue" goes first
     * against a flying target. A spell is tried only if its destination resolves now, and the
     * followup makes release resolve it again.
     */
    private boolean tryMovementSpell(Context context, boolean escaping, ActionKind action) {
        MovementFollowup followup = escaping ? MovementFollowup.ESCAPE : MovementFollowup.APPROACH;
        List<String> learned = new ArrayList<>(NpcProfile.learnedSpellIds(mob, archetype()));
        learned.sort((left, right) -> {
            if (context.targetFlying()) {
                if ("yufeng_jue".equals(left)) {
                    return -1;
                }
                if ("yufeng_jue".equals(right)) {
                    return 1;
                }
            }
            return Integer.compare(NpcSpellcasting.qiCost(mob, left),
                    NpcSpellcasting.qiCost(mob, right));
        });
        for (String spellId : learned) {
            NpcSpellcasting.SpellProfile profile = NpcSpellcasting.profile(spellId);
            if (profile == null || profile.role() != NpcSpellcasting.Role.MOVEMENT) {
                continue;
            }
            if (resolveMovementDestination(followup, context.target(), spellId) != null
                    && tryCast(context.target(), spellId, action, followup)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true whenever it acted, including a fan form change or a swing that missed; the
     * caller cannot tell a hit from a whiff.
     */
    private boolean weaponAttack(Context context, boolean forceHeavy) {
        if (!context.lineOfSight() || context.distance() > weaponRange(context.weaponStyle())) {
            return false;
        }
        mob.lookAt(context.target(), 55.0F, 55.0F);
        // Heavy is chosen when forced, for a saber on steps not divisible by 3, for a staff facing
        // more than one enemy, or on any step with remainder 3 mod 4. A sword is heavy on steps 3,
        // 7 and 11; a saber is light only on steps 0 and 6.
        boolean heavy = forceHeavy || (context.weaponStyle() == WeaponStyle.SABER && comboStep % 3 != 0)
                || (context.weaponStyle() == WeaponStyle.STAFF && context.nearbyEnemies() > 1)
                || comboStep % 4 == 3;

        ItemStack weapon = mob.getMainHandItem();
        // The iron fan is open for light attacks and closed for heavy ones. A mismatch costs the
        // whole action to switch form, with a 3-tick lock and no damage.
        if (weapon.getItem() instanceof TieguShanItem) {
            boolean shouldOpen = !heavy;
            if (TieguShanItem.isClosed(weapon) == shouldOpen) {
                TieguShanItem.setOpen(weapon, shouldOpen);
                mob.swing(InteractionHand.MAIN_HAND, true);
                remember(ActionKind.WEAPON_FORM, shouldOpen ? "fan_open" : "fan_closed");
                actionLockUntil = Math.max(actionLockUntil, mob.level().getGameTime() + 3L);
                return true;
            }
        }

        // The whisk spin has its own 70-to-100-tick cooldown, and the lock holds for the full spin
        // duration.
        if (heavy && context.weaponStyle() == WeaponStyle.STAFF
                && weapon.getItem() instanceof FuchenItem
                && readyTick("FuchenSpin") <= mob.level().getGameTime()
                && FuchenItem.startHeavyAttack(mob)) {
            mob.getNavigation().stop();
            clearFlightIntent();
            mob.swing(InteractionHand.MAIN_HAND, true);
            comboStep = (comboStep + 1) % 12;
            setReadyTick("FuchenSpin", mob.level().getGameTime() + 70L + mob.getRandom().nextInt(31));
            actionLockUntil = Math.max(actionLockUntil,
                    mob.level().getGameTime() + FuchenItem.heavyAttackDurationTicks());
            remember(ActionKind.WEAPON_HEAVY, "fuchen_spin");
            return true;
        }

        // The bracer punch plays its own animation, which is why only the other paths swing here.
        boolean hit = HeavyIronBracerItem.isRealStack(weapon)
                ? HeavyIronBracerItem.punchNpc(mob, context.target(), heavy)
                : heavy
                ? CombatStateManager.performNpcHeavyAttack(mob, context.target())
                : mob.doHurtTarget(context.target());
        if (!HeavyIronBracerItem.isRealStack(weapon)) {
            mob.swing(InteractionHand.MAIN_HAND, true);
        }
        comboStep = (comboStep + 1) % 12;
        if (hit && context.weaponStyle() == WeaponStyle.STAFF) {
            // Vanilla knockback pushes opposite to the given x and z, so negating the
            // mob-to-target vector drives the target away from the NPC.
            Vec3 away = context.target().position().subtract(mob.position());
            context.target().knockback(0.8D, -away.x, -away.z);
        }
        remember(heavy ? ActionKind.WEAPON_HEAVY : ActionKind.WEAPON_LIGHT, "");
        return true;
    }

    /**
     * Fires a ranged qi slash from the weapon. Qi is spent before release and refunded if the
     * slash cannot be released, and the cooldown is 30 to 50 ticks.
     */
    private boolean tryExternalQi(Context context, boolean interrupt) {
        long now = mob.level().getGameTime();
        if (now < readyTick("ExternalQi")
                || context.weaponStyle() == WeaponStyle.UNARMED
                || mob.getMainHandItem().isEmpty()
                || !context.lineOfSight()) {
            return false;
        }
        ExternalQiTier tier = externalQiTier();
        if (tier == null || context.selfQiRatio() < LOW_QI_RATIO) {
            return false;
        }

        ItemStack weapon = mob.getMainHandItem();
        double weaponRange = weaponRange(context.weaponStyle());
        double totalRange = weaponRange + tier.additionalRange();
        // Outside interrupts and chasing, the slash is purposeful only in the band just past
        // reach. With a sword (3.25) and a +4 tier, that band runs from 3.0 to 7.25, and anything
        // past 8.0 is refused in every case.
        boolean purposeful = interrupt
                || context.targetRetreating()
                || context.targetFlying()
                || context.targetHealthRatio() <= 0.15F
                || context.distance() > weaponRange - 0.25D && context.distance() <= totalRange;
        if (!purposeful || context.distance() > totalRange + 0.75D) {
            return false;
        }

        int maxQi = Math.max(1, NpcProfile.maxQi(mob, archetype()));
        // Cost is a fraction of max qi, rounded up with a minimum of 1; for example 250 max qi at
        // 0.04 costs 10.
        int cost = Math.max(1, (int) Math.ceil(maxQi * tier.costRatio()));
        if (NpcProfile.qi(mob, archetype()) < cost) {
            return false;
        }

        // A closed fan must open first; that uses the action, and no qi is spent until the next
        // attempt.
        if (weapon.getItem() instanceof TieguShanItem && TieguShanItem.isClosed(weapon)) {
            TieguShanItem.setOpen(weapon, true);
            mob.swing(InteractionHand.MAIN_HAND, true);
            remember(ActionKind.WEAPON_FORM, "fan_open");
            actionLockUntil = Math.max(actionLockUntil, now + 3L);
            return true;
        }

        if (!NpcProfile.spendQi(mob, archetype(), cost)) {
            return false;
        }
        float damage = (float) Math.max(1.0D, mob.getAttributeValue(Attributes.ATTACK_DAMAGE));
        double radius = switch (context.weaponStyle()) {
            case SABER, STAFF -> 1.25D;
            case SPEAR -> 0.60D;
            case FAN -> 1.45D;
            case FIST -> 1.80D;
            default -> 0.95D;
        };
        // The slash takes the first listed spirit root as its element, or an empty id when there
        // is none.
        String element = NpcProfile.spiritRootIds(mob, archetype()).stream().findFirst().orElse("");
        // UNARMED is already refused above, so only OTHER can yield false here, and even then a
        // blocking target forces the heavy cone.
        boolean heavyCone = context.weaponStyle() == WeaponStyle.SABER
                || context.weaponStyle() == WeaponStyle.SPEAR
                || context.weaponStyle() == WeaponStyle.FAN
                || context.weaponStyle() == WeaponStyle.STAFF
                || context.weaponStyle() == WeaponStyle.FIST
                || context.targetBlocking();
        boolean released = WeaponQiSlashEntity.releaseNpc(mob, context.target(), totalRange,
                damage, radius, element, comboStep, heavyCone);
        if (!released) {
            NpcProfile.restoreQi(mob, archetype(), cost);
            return false;
        }
        comboStep = (comboStep + 1) % 12;
        setReadyTick("ExternalQi", now + 30L + mob.getRandom().nextInt(21));
        mob.swing(InteractionHand.MAIN_HAND, true);
        remember(ActionKind.EXTERNAL_QI, "");
        return true;
    }

    private boolean moveToSafety(Context context, boolean retreat, boolean seekCover,
            ActionKind action) {
        return moveToSafety(context, retreat, seekCover, action, false);
    }

    /**
     * The cached escape spot is reused only when retreating and, if cover is sought, only if it
     * still has cover; otherwise a fresh search runs. With beginCoverHold, a spot without cover is
     * refused outright.
     */
    private boolean moveToSafety(Context context, boolean retreat, boolean seekCover,
            ActionKind action, boolean beginCoverHold) {
        Vec3 destination = context.escapeDestination();
        if (!retreat || destination == null || seekCover && !hasCover(context.target(), destination)) {
            destination = findSafeDestination(context.target(), retreat, seekCover);
        }
        if (destination == null || beginCoverHold && !hasCover(context.target(), destination)) {
            return false;
        }
        double speed = (NpcSpellcasting.hasMovementEffect(mob) ? 1.40D : 1.05D)
                * NpcProfile.chaseSpeedMultiplier(mob);
        boolean issued = issueMovement(destination, speed, action);
        // A cover hold lasts 32 to 66 ticks from when the move was issued.
        if (issued && beginCoverHold) {
            coverTarget = context.target().getUUID();
            coverHoldUntil = mob.level().getGameTime() + 32L + mob.getRandom().nextInt(35);
        }
        return issued;
    }

    /**
     * Ends the plan when the target changes, the time runs out, the target is no longer stronger,
     * or it is no longer ranged. Until the NPC breaks line of sight it keeps travelling; once
     * hidden it uses the lull to heal, gather qi or shield, and otherwise holds still.
     */
    private boolean continueCoverPlan(Context context) {
        long now = mob.level().getGameTime();
        if (coverTarget == null) {
            return false;
        }
        if (!coverTarget.equals(context.target().getUUID())
                || now >= coverHoldUntil
                || context.targetRealm() <= context.selfRealm()
                || !context.targetRanged()) {
            clearCoverPlan();
            return false;
        }
        if (context.lineOfSight()) {
            // Still visible but no longer moving means the cover spot was never reached, so the
            // plan is dropped.
            if (!mob.getNavigation().isInProgress() && flightDestination == null) {
                clearCoverPlan();
                return false;
            }
            actionLockUntil = Math.max(actionLockUntil, now + 4L);
            return true;
        }
        // Being found at close range, or hit while hidden, means the cover failed, so a new hiding
        // spot is sought.
        if (context.distance() <= 5.0D || mob.hurtTime > 0) {
            clearCoverPlan();
            return moveToSafety(context, true, true, ActionKind.MOVEMENT, true);
        }

        if (context.selfHealthRatio() < COVER_HEAL_RATIO && tryCast(null, "regeneration", ActionKind.DEFENSE)) {
            return true;
        }
        if (context.selfQiRatio() < COVER_QI_RATIO && hasStableRecoveryFooting()
                && !hasImmediateRecoveryThreat()
                && tryCast(null, "qi_gathering", ActionKind.RECOVER_QI)) {
            return true;
        }
        if (shieldUseful(context) && DielangShield.remaining(mob) < 12.0F
                && tryCast(context.target(), "dielang_shield", ActionKind.DEFENSE)) {
            return true;
        }
        mob.getNavigation().stop();
        clearFlightIntent();
        holdForAction();
        mob.lookAt(context.target(), 35.0F, 35.0F);
        remember(ActionKind.COVER_HOLD, "");
        // Hold lock of 6 to 12 ticks, after which the plan is checked again.
        actionLockUntil = Math.max(actionLockUntil, now + 6L + mob.getRandom().nextInt(7));
        return true;
    }

    private void clearCoverPlan() {
        coverTarget = null;
        coverHoldUntil = 0L;
    }

    /**
     * When the NPC is already flying, the "yufeng_jue" id makes the destination check use flight
     * rules instead of walking rules.
     */
    private boolean approachPredicted(Context context) {
        Vec3 predicted = resolveMovementDestination(MovementFollowup.APPROACH, context.target(),
                NpcSpellcasting.hasFlightEffect(mob) ? "yufeng_jue" : "");
        if (predicted == null) {
            return false;
        }
        double speed = (NpcSpellcasting.hasMovementEffect(mob) ? 1.40D : 1.00D)
                * NpcProfile.chaseSpeedMultiplier(mob);
        return issueMovement(predicted, speed, ActionKind.MOVEMENT);
    }

    /**
     * ESCAPE reuses the retreat search without cover. APPROACH aims at where the target will be
     * and stops at weapon distance from it. The result is checked against flight or walking rules,
     * and null means unusable.
     */
    private Vec3 resolveMovementDestination(MovementFollowup followup, LivingEntity target,
            String movementSpellId) {
        if (followup == MovementFollowup.NONE || target == null || !validTarget(target)) {
            return null;
        }
        Vec3 destination;
        if (followup == MovementFollowup.ESCAPE) {
            destination = findSafeDestination(target, true, false);
        } else {
            double distance = Math.sqrt(mob.distanceToSqr(target));
            // Lead time grows with distance up to 1.5 ticks. At 20 blocks the lead is 0.8, so a
            // target moving 0.3 per tick is aimed 0.24 blocks ahead.
            double lead = Math.min(1.5D, distance * 0.04D);
            Vec3 predicted = target.position().add(target.getDeltaMovement().scale(lead));
            Vec3 towardMob = mob.position().subtract(predicted).multiply(1.0D, 0.0D, 1.0D);
            // When the mob stands on the predicted point there is no direction back to it, so it
            // backs off behind its own look direction.
            if (towardMob.lengthSqr() < 0.01D) {
                towardMob = mob.getLookAngle().reverse().multiply(1.0D, 0.0D, 1.0D);
            }
            // Stops short of the target: a sword's 3.25 reach gives a 2.8-block stand-off, and no
            // style goes below 1.35.
            double stoppingRange = Math.max(1.35D,
                    weaponRange(weaponStyle(mob.getMainHandItem())) - 0.45D);
            destination = predicted.add(towardMob.normalize().scale(stoppingRange));
        }
        if (destination == null) {
            return null;
        }
        boolean willFly = NpcSpellcasting.hasFlightEffect(mob)
                || "yufeng_jue".equals(ModSpells.normalizeId(movementSpellId));
        return willFly
                ? canFlyTo(destination) ? destination : null
                : isSafe(destination) && canWalkTo(destination) ? destination : null;
    }

    /**
     * Flying NPCs store a flight intent for tickFlightMotion() instead of a navigation path. A
     * null action leaves the remembered history alone, which the cast-release path relies on.
     */
    private boolean issueMovement(Vec3 destination, double speed, ActionKind action) {
        if (destination == null || !isSafe(destination) || !canTravelTo(destination)) {
            return false;
        }
        boolean issued;
        if (NpcSpellcasting.hasFlightEffect(mob)) {
            mob.getNavigation().stop();
            flightDestination = destination;
            flightRequiresGround = action == ActionKind.RECOVER_QI;
            double distance = Math.sqrt(mob.position().distanceToSqr(destination));
            // The intent window is three times the estimated travel time, clamped to 30 to 120
            // ticks. For example, 12 blocks at speed 1.05 gives 12 ticks, so the window is 36.
            long travelTicks = (long) Math.ceil(distance / Math.max(0.10D, speed));
            flightIntentUntil = mob.level().getGameTime()
                    + Math.max(30L, Math.min(120L, travelTicks * 3L));
            issued = true;
        } else {
            clearFlightIntent();
            issued = mob.getNavigation().moveTo(destination.x, destination.y, destination.z, speed);
        }
        if (issued && action != null) {
            remember(action, "");
        }
        return issued;
    }

    /**
     * Meant to be driven every tick by the owning entity with its flight speed. It drops flight
     * when support is gone, freezes during casts and qi gathering, and otherwise steers toward the
     * intent or hovers with a null destination.
     */
    public void tickFlightMotion(double speed) {
        if (!NpcSpellcasting.hasFlightEffect(mob)) {
            clearFlightIntent();
            return;
        }
        if (!YufengJue.hasFlightSupport(mob)) {
            mob.removeEffect(ModEffects.YUFENG_JUE);
            clearFlightIntent();
            mob.setNoGravity(false);
            return;
        }
        long now = mob.level().getGameTime();
        if (mob.isNoAi() || NpcProfile.isInteracting(mob)
                || mob.hasEffect(ModEffects.QI_GATHERING)
                || pendingCast != null) {
            holdForAction();
            return;
        }
        // 1.5625 is 1.25 squared. A landing intent ends on safe footing rather than on the exact
        // point.
        boolean reachedDestination = flightRequiresGround
                ? hasStableRecoveryFooting()
                : flightDestination != null
                && mob.position().distanceToSqr(flightDestination) <= 1.5625D;
        // A landing that has not found footing when its window ends is finished by removing flight
        // and restoring gravity, so the NPC drops.
        if (flightRequiresGround && now >= flightIntentUntil && !reachedDestination) {
            mob.removeEffect(ModEffects.YUFENG_JUE);
            mob.setNoGravity(false);
            clearFlightIntent();
            return;
        }
        if (flightDestination != null
                && now < flightIntentUntil
                && !reachedDestination) {
            NpcSpellcasting.tickYufengFlight(mob, flightDestination, speed);
            return;
        }
        clearFlightIntent();
        NpcSpellcasting.tickYufengFlight(mob, null, speed);
    }

    public void clearFlightIntent() {
        flightDestination = null;
        flightIntentUntil = 0L;
        flightRequiresGround = false;
    }

    /**
     * A flyer is stopped dead; a walker keeps 20% of its horizontal speed and all vertical speed,
     * so gravity still applies. hurtMarked has the new velocity sent to clients.
     */
    private void holdForAction() {
        Vec3 movement = mob.getDeltaMovement();
        if (NpcSpellcasting.hasFlightEffect(mob)) {
            mob.setDeltaMovement(Vec3.ZERO);
        } else {
            mob.setDeltaMovement(movement.x * 0.20D, movement.y, movement.z * 0.20D);
        }
        mob.hurtMarked = true;
    }

    /**
     * Circles the target 3.5 blocks sideways while correcting the radius. It pushes 2.5 outward
     * when inside the preferred gap, 1.5 inward when more than 2 beyond it, and makes no
     * correction in between.
     */
    private boolean reposition(Context context, ActionKind action) {
        long now = mob.level().getGameTime();
        // Every 24 to 61 ticks the strafe side has an even chance to flip.
        if (now >= strafeChangeTick) {
            if (mob.getRandom().nextBoolean()) {
                strafeSign *= -1;
            }
            strafeChangeTick = now + 24L + mob.getRandom().nextInt(38);
        }
        Vec3 radial = mob.position().subtract(context.target().position()).multiply(1.0D, 0.0D, 1.0D);
        if (radial.lengthSqr() < 0.01D) {
            radial = new Vec3(1.0D, 0.0D, 0.0D);
        }
        radial = radial.normalize();
        Vec3 tangent = new Vec3(-radial.z, 0.0D, radial.x).scale(strafeSign);
        double radialCorrection = context.distance() < context.preferredDistance()
                ? 2.5D
                : context.distance() > context.preferredDistance() + 2.0D ? -1.5D : 0.0D;
        Vec3 destination = mob.position()
                .add(tangent.scale(3.5D))
                .add(radial.scale(radialCorrection));
        if (isSafe(destination) && canTravelTo(destination)) {
            return issueMovement(destination, 1.00D, action);
        }
        // If the strafe point is unsafe or unreachable, it falls back to a safety move that
        // retreats only when too close.
        return moveToSafety(context, context.distance() < context.preferredDistance(), false, action);
    }

    /**
     * Samples 8 points, 6, 8 or 10 blocks out, across the half circle facing away from the target.
     * It returns the best-scoring safe, reachable point, or null if none is.
     */
    private Vec3 findSafeDestination(LivingEntity target, boolean retreat, boolean seekCover) {
        Vec3 away = mob.position().subtract(target.position()).multiply(1.0D, 0.0D, 1.0D);
        if (away.lengthSqr() < 0.01D) {
            away = new Vec3(mob.getRandom().nextDouble() - 0.5D, 0.0D,
                    mob.getRandom().nextDouble() - 0.5D);
        }
        away = away.normalize();
        List<LivingEntity> threats = mob.level().getEntitiesOfClass(LivingEntity.class,
                mob.getBoundingBox().inflate(16.0D),
                living -> living != mob && living.isAlive()
                        && !NpcProfile.areCombatAllies(mob, living)
                        && (living == target || isHostileCandidate(living)));
        Vec3 best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (int index = 0; index < 8; index++) {
            // Angles run from -π/2 for index 0 to +π/2 for index 7 around the away direction.
            double angle = (index - 3.5D) * Math.PI / 7.0D;
            Vec3 direction = rotateHorizontal(away, angle);
            if (!retreat) {
                // Without retreat, the fan is rotated sideways: ±0.55 radians around the
                // perpendicular, for circling rather than fleeing.
                direction = rotateHorizontal(away, Math.PI / 2.0D + angle * 0.35D);
            }
            double distance = 6.0D + (index % 3) * 2.0D;
            Vec3 candidate = mob.position().add(direction.scale(distance));
            if (!isSafe(candidate) || !canTravelTo(candidate)) {
                continue;
            }
            double targetDistance = candidate.distanceTo(target.position());
            // Retreating prefers distance from the target; otherwise it prefers a point 7 blocks
            // from it, so a point 9 blocks away scores -2.
            double score = retreat ? targetDistance : -Math.abs(targetDistance - 7.0D);
            if (retreat && !threats.isEmpty()) {
                double nearestThreat = threats.stream()
                        .mapToDouble(threat -> candidate.distanceTo(threat.position()))
                        .min()
                        .orElse(targetDistance);
                long crowdingThreats = threats.stream()
                        .filter(threat -> candidate.distanceToSqr(threat.position()) < 25.0D)
                        .count();
                // Each threat within 5 blocks of the point costs 30, outweighing most distance
                // gains.
                score += nearestThreat * 1.35D - crowdingThreats * 30.0D;
            }
            boolean cover = hasCover(target, candidate);
            if (cover) {
                score += seekCover ? 18.0D : 4.0D;
            }
            if (seekCover && !cover) {
                score -= 12.0D;
            }
            // Each block of height difference costs 2, favouring level ground.
            score -= Math.abs(candidate.y - mob.getY()) * 2.0D;
            if (score > bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    private boolean canTravelTo(Vec3 destination) {
        return NpcSpellcasting.hasFlightEffect(mob) ? canFlyTo(destination) : canWalkTo(destination);
    }

    /**
     * The mob may walk out of a danger zone it starts in, but once a node is outside it, entering
     * any danger again rejects the path. Every step must also avoid forcefield crossings, and the
     * end point itself must not be dangerous.
     */
    private boolean canWalkTo(Vec3 destination) {
        Path path = mob.getNavigation().createPath(BlockPos.containing(destination), 0);
        if (path == null || !path.canReach()) {
            return false;
        }
        Vec3 previous = mob.position();
        boolean leavingExistingDanger = CenterEffectSupport.isDangerousPosition(mob, previous);
        for (int index = 0; index < path.getNodeCount(); index++) {
            Vec3 node = path.getEntityPosAtNode(mob, index);
            if (CenterEffectSupport.isForcefieldRouteBlocked(mob, previous, node)) {
                return false;
            }
            boolean nodeDangerous = CenterEffectSupport.isDangerousPosition(mob, node);
            if (!leavingExistingDanger && nodeDangerous) {
                return false;
            }
            if (leavingExistingDanger && !nodeDangerous) {
                leavingExistingDanger = false;
            }
            previous = node;
        }
        return !CenterEffectSupport.isForcefieldRouteBlocked(mob, previous, destination)
                && !CenterEffectSupport.isDangerousPosition(mob, destination);
    }

    /**
     * Checks the straight line in steps of at most 1.5 blocks; 10 blocks gives 7 samples. Each
     * sample needs open space for body and head and safe ground within 20 blocks below, with the
     * same leave-danger rule as walking.
     */
    private boolean canFlyTo(Vec3 destination) {
        Vec3 delta = destination.subtract(mob.position());
        int samples = Math.max(1, (int) Math.ceil(delta.length() / 1.5D));
        Vec3 previous = mob.position();
        boolean leavingExistingDanger = CenterEffectSupport.isDangerousPosition(mob, previous);
        for (int sample = 1; sample <= samples; sample++) {
            Vec3 point = mob.position().add(delta.scale((double) sample / samples));
            if (CenterEffectSupport.isForcefieldRouteBlocked(mob, previous, point)) {
                return false;
            }
            if (!isClearTravelSpace(point) || !hasSafeSupportBelow(point, 20)) {
                return false;
            }
            boolean pointDangerous = CenterEffectSupport.isDangerousPosition(mob, point);
            if (!leavingExistingDanger && pointDangerous) {
                return false;
            }
            if (leavingExistingDanger && !pointDangerous) {
                leavingExistingDanger = false;
            }
            previous = point;
        }
        return true;
    }

    private boolean isClearTravelSpace(Vec3 position) {
        BlockPos feet = BlockPos.containing(position);
        BlockState feetState = mob.level().getBlockState(feet);
        BlockState headState = mob.level().getBlockState(feet.above());
        return !isDangerous(feetState)
                && !feetState.getFluidState().is(FluidTags.LAVA)
                && feetState.getCollisionShape(mob.level(), feet).isEmpty()
                && headState.getCollisionShape(mob.level(), feet.above()).isEmpty();
    }

    /**
     * The first colliding block within maxDepth below decides the result; void or no ground within
     * range counts as unsafe.
     */
    private boolean hasSafeSupportBelow(Vec3 position, int maxDepth) {
        BlockPos feet = BlockPos.containing(position);
        for (int depth = 1; depth <= maxDepth; depth++) {
            BlockPos below = feet.below(depth);
            if (below.getY() < mob.level().getMinBuildHeight()) {
                return false;
            }
            BlockState state = mob.level().getBlockState(below);
            if (!state.getCollisionShape(mob.level(), below).isEmpty()) {
                return !isDangerous(state) && !state.getFluidState().is(FluidTags.LAVA);
            }
        }
        return false;
    }

    /**
     * Requires being on the ground, on a solid, non-dangerous block without lava, at a spot
     * isSafe() accepts.
     */
    private boolean hasStableRecoveryFooting() {
        BlockPos feet = mob.blockPosition();
        BlockPos support = feet.below();
        BlockState state = mob.level().getBlockState(support);
        return mob.onGround()
                && !state.getCollisionShape(mob.level(), support).isEmpty()
                && !state.getFluidState().is(FluidTags.LAVA)
                && !isDangerous(state)
                && isSafe(mob.position());
    }

    /**
     * Searches 25 columns: the mob's own column plus rings at radius 2, 4 and 6, each sampled at
     * its 4 corners and 4 edge midpoints. It returns the nearest safe landing point, or null.
     */
    private Vec3 findRecoveryLanding() {
        BlockPos origin = mob.blockPosition();
        Vec3 best = null;
        double bestScore = Double.POSITIVE_INFINITY;
        for (int radius = 0; radius <= 6; radius += 2) {
            for (int x = -radius; x <= radius; x += Math.max(1, radius)) {
                for (int z = -radius; z <= radius; z += Math.max(1, radius)) {
                    if (radius > 0 && Math.abs(x) != radius && Math.abs(z) != radius) {
                        continue;
                    }
                    // The first solid block down each column is the only candidate; if it is
                    // hazardous or the spot above is unsafe, the column is abandoned.
                    for (int depth = 1; depth <= 20; depth++) {
                        BlockPos support = origin.offset(x, -depth, z);
                        BlockState supportState = mob.level().getBlockState(support);
                        if (supportState.getCollisionShape(mob.level(), support).isEmpty()) {
                            continue;
                        }
                        BlockPos feet = support.above();
                        Vec3 candidate = Vec3.atBottomCenterOf(feet);
                        if (isDangerous(supportState) || supportState.getFluidState().is(FluidTags.LAVA)
                                || !isSafe(candidate)) {
                            break;
                        }
                        double score = mob.position().distanceToSqr(candidate);
                        if (score < bestScore) {
                            bestScore = score;
                            best = candidate;
                        }
                        break;
                    }
                }
            }
        }
        return best;
    }

    /**
     * A spot needs free space for feet and head, no hazard or lava within 3 blocks below, and
     * ground at most 2 blocks down; ground first found at depth 3 is a fall and is rejected. With
     * no ground within 3, only a flyer with safe support within 20 blocks passes.
     */
    private boolean isSafe(Vec3 position) {
        if (CenterEffectSupport.isDangerousPosition(mob, position)) {
            return false;
        }
        BlockPos feet = BlockPos.containing(position);
        BlockState feetState = mob.level().getBlockState(feet);
        if (isDangerous(feetState) || feetState.getFluidState().is(FluidTags.LAVA)) {
            return false;
        }
        if (!feetState.getCollisionShape(mob.level(), feet).isEmpty()
                || !mob.level().getBlockState(feet.above()).getCollisionShape(mob.level(), feet.above()).isEmpty()) {
            return false;
        }
        for (int depth = 1; depth <= 3; depth++) {
            BlockPos below = feet.below(depth);
            BlockState state = mob.level().getBlockState(below);
            if (state.getFluidState().is(FluidTags.LAVA) || isDangerous(state)) {
                return false;
            }
            if (!state.getCollisionShape(mob.level(), below).isEmpty()) {
                return depth <= 2;
            }
        }
        return NpcSpellcasting.hasFlightEffect(mob) && hasSafeSupportBelow(position, 20);
    }

    private boolean isDangerous(BlockState state) {
        return state.is(Blocks.FIRE)
                || state.is(Blocks.SOUL_FIRE)
                || state.is(Blocks.LAVA)
                || state.is(Blocks.MAGMA_BLOCK)
                || state.is(Blocks.CACTUS)
                || state.is(Blocks.SWEET_BERRY_BUSH)
                || state.is(Blocks.POWDER_SNOW)
                || state.is(Blocks.CAMPFIRE)
                || state.is(Blocks.SOUL_CAMPFIRE);
    }

    /**
     * Casts a block-collider ray from the target's eyes to where the mob's eyes would be at the
     * destination; fluids do not count as cover.
     */
    private boolean hasCover(LivingEntity target, Vec3 destination) {
        HitResult hit = mob.level().clip(new ClipContext(
                target.getEyePosition(),
                destination.add(0.0D, mob.getEyeHeight(), 0.0D),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                mob));
        return hit.getType() == HitResult.Type.BLOCK;
    }

    /**
     * Runs the full selectSpell() pass, including cooldown and canCast, so it reflects what could
     * actually be cast now.
     */
    private boolean hasUsableRangedSpell(Context context) {
        return !selectSpell(context, id -> {
            NpcSpellcasting.SpellProfile profile = NpcSpellcasting.profile(id);
            return profile != null
                    && (profile.role() == NpcSpellcasting.Role.ATTACK
                    || profile.role() == NpcSpellcasting.Role.CONTROL);
        }, false).isBlank();
    }

    private boolean isThreatenedDuringRecovery(Context context) {
        return mob.hurtTime > 0 || hasImmediateRecoveryThreat();
    }

    private boolean isCasting(LivingEntity entity) {
        // An NPC mid-cast, any entity using an item, and players preparing a heavy attack, a spell
        // or a queued combo all count as casting.
        if (entity instanceof CultivationNpc npc && npc.npcCastingTicks() > 0) {
            return true;
        }
        return entity.isUsingItem()
                || entity instanceof ServerPlayer player
                && (CombatStateManager.isPreparingHeavyAttack(player)
                || CombatStateManager.isPreparingSpell(player)
                || ModPayloads.ModPayloadsHandler.isQueuedComboCasting(player));
    }

    private boolean isRecovering(LivingEntity entity) {
        // The vanilla regeneration effect counts as recovering as well as qi gathering.
        return entity.hasEffect(ModEffects.QI_GATHERING) || entity.hasEffect(MobEffects.REGENERATION);
    }

    private boolean isBlocking(LivingEntity entity) {
        return entity instanceof ServerPlayer player && CombatStateManager.isBlocking(player)
                || entity.isBlocking();
    }

    private boolean isFlying(LivingEntity entity) {
        // Airborne targets count as flying only when more than 1.5 blocks above the mob.
        return entity.hasEffect(ModEffects.YUFENG_JUE)
                || !entity.onGround() && entity.getY() > mob.getY() + 1.5D;
    }

    /**
     * Each observe() call advances the stored position, so the distance comparison is between
     * consecutive observations of the same target.
     */
    private boolean isRetreating(LivingEntity entity) {
        if (!entity.getUUID().equals(trackedRetreatTarget)) {
            trackedRetreatTarget = entity.getUUID();
            lastTargetPosition = null;
        }
        Vec3 away = entity.position().subtract(mob.position()).multiply(1.0D, 0.0D, 1.0D);
        Vec3 velocity = entity.getDeltaMovement().multiply(1.0D, 0.0D, 1.0D);
        // Horizontal speed below 0.05 per tick, or a target in the same spot, is not retreating;
        // the stored position is then left unchanged.
        if (away.lengthSqr() < 0.01D || velocity.lengthSqr() < 0.0025D) {
            return false;
        }
        // Moving within about 63 degrees of directly away (cosine above 0.45), or increasing the
        // squared distance by more than 0.5 since last time, both count.
        boolean retreating = away.normalize().dot(velocity.normalize()) > 0.45D;
        if (lastTargetPosition != null) {
            retreating |= entity.position().distanceToSqr(mob.position())
                    > lastTargetPosition.distanceToSqr(mob.position()) + 0.50D;
        }
        lastTargetPosition = entity.position();
        return retreating;
    }

    private boolean isControlled(LivingEntity entity) {
        return entity.hasEffect(ModEffects.DAZE)
                || entity.hasEffect(ModEffects.DINGSHEN)
                || entity.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)
                || entity.hasEffect(MobEffects.WEAKNESS);
    }

    private boolean isDistracted(LivingEntity entity) {
        return entity instanceof Mob other
                && other.getTarget() != null && other.getTarget() != mob;
    }

    /**
     * Checks, in order: close in sight, ranged in sight, a real path for pathfinding mobs, then
     * close in sight within 4.5. A pathfinder's answer comes from its path alone.
     */
    private boolean canTargetReach(LivingEntity target) {
        double distance = Math.sqrt(mob.distanceToSqr(target));
        if (distance <= 3.25D && target.hasLineOfSight(mob)) {
            return true;
        }
        if (isRangedCombatant(target) && target.hasLineOfSight(mob)
                && distance <= TARGET_SEARCH_RANGE) {
            return true;
        }
        if (target instanceof PathfinderMob pathfinder) {
            Path path = pathfinder.getNavigation().createPath(mob.blockPosition(), 0);
            return path != null && path.canReach();
        }
        return target.hasLineOfSight(mob) && distance <= 4.5D;
    }

    /**
     * Cheaper check without pathfinding, used for target scoring and threat checks.
     */
    private boolean canTargetReachQuick(LivingEntity target) {
        double distance = Math.sqrt(mob.distanceToSqr(target));
        return isRangedCombatant(target) && target.hasLineOfSight(mob)
                && distance <= TARGET_SEARCH_RANGE
                || target.hasLineOfSight(mob) && distance <= 5.0D
                || target instanceof Mob other
                && other.getTarget() == mob && distance <= 10.0D;
    }

    /**
     * Ranged means an NPC knowing an attack spell reaching 8 or more, a held item whose registry
     * path contains "bow", "crossbow", "trident" or "fan", or a target currently casting.
     */
    private boolean isRangedCombatant(LivingEntity target) {
        ItemStack weapon = target.getMainHandItem();
        String path = weapon.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(weapon.getItem()).getPath();
        return target instanceof CultivationNpc npc
                && NpcProfile.learnedSpellIds((PathfinderMob) target, npc.npcArchetype()).stream()
                .anyMatch(id -> {
                    NpcSpellcasting.SpellProfile profile = NpcSpellcasting.profile(id);
                    return profile != null && NpcSpellcasting.isAttackSpell(id)
                            && profile.maxRange() >= 8.0D;
                })
                || path.contains("bow") || path.contains("crossbow")
                || path.contains("trident") || path.contains("fan") || isCasting(target);
    }

    /**
     * Qi gathering is abandoned when footing is unstable, the mob was just hurt, or a threat is
     * watching.
     */
    private boolean shouldCancelRecoveryImmediately() {
        if (!hasStableRecoveryFooting()) {
            return true;
        }
        if (mob.hurtTime > 0) {
            return true;
        }
        return hasImmediateRecoveryThreat();
    }

    /**
     * Within 15 blocks, any visible hostile that is neither controlled nor busy elsewhere is a
     * threat. Further out, up to the 24-block box, it must also be casting or able to reach
     * quickly.
     */
    private boolean hasImmediateRecoveryThreat() {
        return mob.level().getEntitiesOfClass(LivingEntity.class,
                        mob.getBoundingBox().inflate(24.0D),
                        entity -> entity != mob && entity.isAlive()
                                && validTarget(entity) && isHostileCandidate(entity))
                .stream().anyMatch(threat -> {
                    double distance = Math.sqrt(mob.distanceToSqr(threat));
                    if (distance < 15.0D) {
                        return mob.hasLineOfSight(threat)
                                && !isControlled(threat) && !isDistracted(threat);
                    }
                    return mob.hasLineOfSight(threat) && !isControlled(threat)
                            && !isDistracted(threat)
                            && (isCasting(threat) || canTargetReachQuick(threat));
                });
    }

    private int harmfulEffectCount(LivingEntity entity) {
        return (int) entity.getActiveEffects().stream()
                .filter(effect -> effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL)
                .count();
    }

    /**
     * Each wind-up tick rechecks the target and the mob's own status effects, holding the mob
     * still and facing the target. At release it rechecks usefulness and the movement destination,
     * then casts.
     */
    private void tickPendingCast(long now) {
        PendingCast cast = pendingCast;
        if (cast == null) {
            return;
        }

        LivingEntity target = resolvePendingTarget(cast.targetId());
        // A cast whose target vanished is cancelled, while a cast made without a target continues;
        // being dazed, held in place or frozen also cancels it.
        if (cast.targetId() != null && target == null
                || target != null && !validTarget(target)
                || mob.hasEffect(ModEffects.DAZE)
                || mob.hasEffect(ModEffects.DINGSHEN)
                || mob.hasEffect(ModEffects.FROZEN)
                || mob.hasEffect(ModEffects.FROZEN_QI)
                || "qi_gathering".equals(cast.spellId())
                && shouldCancelRecoveryImmediately()
                || !NpcSpellcasting.canCast(mob, target, cast.spellId())) {
            cancelPendingCast(now);
            return;
        }

        mob.getNavigation().stop();
        holdForAction();
        if (target != null) {
            mob.lookAt(target, 55.0F, 55.0F);
        }
        if (now < cast.releaseTick()) {
            return;
        }
        if (target != null && !pendingCastStillUseful(cast, target)) {
            cancelPendingCast(now);
            return;
        }

        Vec3 movementDestination = resolveMovementDestination(cast.movementFollowup(), target,
                cast.spellId());
        if (cast.movementFollowup() != MovementFollowup.NONE && movementDestination == null) {
            cancelPendingCast(now);
            return;
        }

        // Cleared before casting so that any re-entry during the cast sees no pending cast.
        pendingCast = null;
        endCastPose();
        // Prior speed effect and gravity are copied so a movement spell can be undone if no
        // movement follows.
        MobEffectInstance previousSpeed = mob.getEffect(MobEffects.MOVEMENT_SPEED);
        MobEffectInstance speedSnapshot = previousSpeed == null ? null : new MobEffectInstance(previousSpeed);
        boolean noGravitySnapshot = mob.isNoGravity();
        // A failed cast sets no cooldown and retries after 2 ticks.
        if (!NpcSpellcasting.cast(mob, target, cast.spellId())) {
            actionLockUntil = now + 2L;
            nextDecisionTick = now + 2L;
            return;
        }

        // Qi gathering anchors at the current position and stops all motion so the anchor check
        // does not cancel it at once.
        if ("qi_gathering".equals(cast.spellId())) {
            recoveryAnchor = mob.position();
            mob.getNavigation().stop();
            clearFlightIntent();
            mob.setDeltaMovement(Vec3.ZERO);
            mob.hurtMarked = true;
        } else if (movementDestination != null) {
            double speed = 1.40D * NpcProfile.chaseSpeedMultiplier(mob);
            // Null action keeps the cast's own action as the remembered one; if the move cannot be
            // issued, the spell's effects are rolled back.
            if (!issueMovement(movementDestination, speed, null)) {
                rollbackMovementCast(cast.spellId(), now, speedSnapshot, noGravitySnapshot);
                return;
            }
        }
        // The cooldown starts at release and is at least 1 tick.
        setReadyTick("Spell." + cast.spellId(),
                now + Math.max(1, ModSpells.cooldownTicks(cast.spellId())));
        actionLockUntil = Math.max(actionLockUntil, now + 5L);
        nextDecisionTick = Math.max(nextDecisionTick, now + 2L);
    }

    /**
     * Shields are recast only if still needed. Interrupts are dropped once the target stops
     * casting, recovering or preparing. Area spells rerun the ally and cluster checks on a fresh
     * observation.
     */
    private boolean pendingCastStillUseful(PendingCast cast, LivingEntity target) {
        if ("dielang_shield".equals(cast.spellId())) {
            Context current = observe(target);
            return DielangShield.remaining(mob) < 12.0F && shieldUseful(current);
        }
        if (cast.action() == ActionKind.INTERRUPT && !isCasting(target) && !isRecovering(target)
                && !(target instanceof ServerPlayer player
                && CombatStateManager.isPreparingHeavyAttack(player))) {
            return false;
        }
        NpcSpellcasting.SpellProfile profile = NpcSpellcasting.profile(cast.spellId());
        if (profile != null && profile.area()) {
            Context current = observe(target);
            return areaAlliesAtRisk(current, cast.spellId()) == 0
                    && (cast.action() == ActionKind.INTERRUPT
                    || areaTargetCount(current, cast.spellId()) >= 2
                    || current.targetHealthRatio() >= 0.45F
                    && current.targetRealm() >= current.selfRealm());
        }
        return true;
    }

    /**
     * "liuguang_jianying" hits around the caster within 10 blocks; other area spells use the
     * cluster around the target from the snapshot.
     */
    private int areaTargetCount(Context context, String spellId) {
        return "liuguang_jianying".equals(ModSpells.normalizeId(spellId))
                ? combatantsAround(mob.position(), 10.0D, false)
                : context.clusteredEnemies();
    }

    private int areaAlliesAtRisk(Context context, String spellId) {
        return "liuguang_jianying".equals(ModSpells.normalizeId(spellId))
                ? combatantsAround(mob.position(), 10.0D, true)
                : context.alliesNearTarget();
    }

    /**
     * Box query followed by a true sphere test, so box corners beyond the radius are excluded.
     */
    private int combatantsAround(Vec3 center, double radius, boolean allies) {
        AABB bounds = new AABB(center, center).inflate(radius);
        double radiusSqr = radius * radius;
        return mob.level().getEntitiesOfClass(LivingEntity.class, bounds,
                entity -> entity != mob && entity.isAlive()
                        && entity.position().distanceToSqr(center) <= radiusSqr
                        && (allies
                        ? NpcProfile.areCombatAllies(mob, entity)
                        : NpcProfile.isCombatEnemy(mob, entity))).size();
    }

    /**
     * Undoes only the two known movement spells' effects, then refunds that spell's current qi
     * cost and retries in 2 ticks.
     */
    private void rollbackMovementCast(String spellId, long now, MobEffectInstance speedSnapshot,
            boolean noGravitySnapshot) {
        if ("wind_step".equals(spellId)) {
            mob.removeEffect(ModEffects.WIND_STEP);
            mob.removeEffect(MobEffects.MOVEMENT_SPEED);
            if (speedSnapshot != null) {
                mob.addEffect(speedSnapshot);
            }
        } else if ("yufeng_jue".equals(spellId)) {
            mob.removeEffect(ModEffects.YUFENG_JUE);
            clearFlightIntent();
            mob.setNoGravity(noGravitySnapshot);
        }
        NpcProfile.restoreQi(mob, archetype(), NpcSpellcasting.qiCost(mob, spellId));
        actionLockUntil = now + 2L;
        nextDecisionTick = now + 2L;
    }

    /**
     * Returns null for a missing id, a non-living or dead entity, or one in another level.
     */
    private LivingEntity resolvePendingTarget(UUID targetId) {
        if (targetId == null) {
            return null;
        }
        if (mob.level() instanceof ServerLevel serverLevel
                && serverLevel.getEntity(targetId) instanceof LivingEntity target
                && target.isAlive() && target.level() == mob.level()) {
            return target;
        }
        return null;
    }

    /**
     * Clears the lock so a new decision can happen 2 ticks later; no cooldown is set.
     */
    private void cancelPendingCast(long now) {
        if (pendingCast == null) {
            return;
        }
        pendingCast = null;
        endCastPose();
        actionLockUntil = now;
        nextDecisionTick = now + 2L;
    }

    /**
     * Any drift past 0.1 block (0.01 squared) from the anchor cancels gathering; otherwise
     * horizontal motion is zeroed, and vertical motion too while flying.
     */
    private void tickRecoveryAnchor() {
        if (!mob.hasEffect(ModEffects.QI_GATHERING)) {
            recoveryAnchor = null;
            return;
        }
        if (recoveryAnchor == null) {
            recoveryAnchor = mob.position();
        } else if (mob.distanceToSqr(recoveryAnchor) > 0.01D) {
            cancelQiRecovery(mob.level().getGameTime());
            return;
        }
        mob.getNavigation().stop();
        clearFlightIntent();
        Vec3 movement = mob.getDeltaMovement();
        mob.setDeltaMovement(0.0D, NpcSpellcasting.hasFlightEffect(mob) ? 0.0D : movement.y, 0.0D);
        mob.hurtMarked = true;
    }

    /**
     * Clears both timers so the next decision can happen on this very tick.
     */
    private void cancelQiRecovery(long now) {
        mob.removeEffect(ModEffects.QI_GATHERING);
        recoveryAnchor = null;
        mob.getNavigation().stop();
        clearFlightIntent();
        actionLockUntil = now;
        nextDecisionTick = now;
    }

    private void beginCastPose(int ticks) {
        if (mob instanceof CultivationNpc npc) {
            npc.beginNpcCast(ticks);
        }
    }

    private void endCastPose() {
        if (mob instanceof CultivationNpc npc) {
            npc.endNpcCast();
        }
    }

    /**
     * Non-spell abilities get a fixed 18-tick lock.
     */
    private void finishCastAction(ActionKind action, String actionId) {
        remember(action, actionId);
        actionLockUntil = Math.max(actionLockUntil, mob.level().getGameTime() + 18L);
    }

    /**
     * A missing key reads as 0, so an unused cooldown is ready at once.
     */
    private long readyTick(String key) {
        CompoundTag state = mob.getPersistentData().getCompound(COMBAT_STATE_TAG);
        return state.getLong(key);
    }

    /**
     * The tag is put back after writing because getCompound returns a new detached tag when the
     * key is absent.
     */
    private void setReadyTick(String key, long readyTick) {
        CompoundTag state = mob.getPersistentData().getCompound(COMBAT_STATE_TAG);
        state.putLong(key, readyTick);
        mob.getPersistentData().put(COMBAT_STATE_TAG, state);
    }

    private static boolean isMovementAction(ActionKind action) {
        return action == ActionKind.MOVEMENT
                || action == ActionKind.REPOSITION
                || action == ActionKind.FEINT;
    }

    /**
     * A repeated action in the same tick is recorded once. The lock still extends by the action's
     * duration, and any non-blank id becomes lastSpell.
     */
    private void remember(ActionKind action, String spellId) {
        long now = mob.level().getGameTime();
        if (lastRememberTick != now || lastRememberedAction != action) {
            recentActions.addLast(action);
            while (recentActions.size() > ACTION_MEMORY) {
                recentActions.removeFirst();
            }
            lastRememberedAction = action;
            lastRememberTick = now;
        }
        actionLockUntil = Math.max(actionLockUntil, now + actionDuration(action));
        if (!spellId.isBlank()) {
            lastSpell = spellId;
        }
    }

    private boolean lastActionWasWeaponAttack() {
        return lastRememberedAction == ActionKind.WEAPON_LIGHT
                || lastRememberedAction == ActionKind.WEAPON_HEAVY;
    }

    /**
     * Minimum lock per action: 12 ticks for spells and qi slashes, 18 for heavy hits, 8 for light
     * hits and qi recovery, 6 for cover holds, 4 for moves and 3 for fan form changes.
     */
    private static int actionDuration(ActionKind action) {
        return switch (action) {
            case SURVIVAL,
                    INTERRUPT,
                    DEFENSE,
                    CONTROL,
                    SPELL_ATTACK,
                    EXTERNAL_QI -> 12;
            case RECOVER_QI -> 8;
            case MOVEMENT,
                    REPOSITION,
                    FEINT -> 4;
            case WEAPON_LIGHT -> 8;
            case WEAPON_HEAVY -> 18;
            case WEAPON_FORM -> 3;
            case COVER_HOLD -> 6;
        };
    }

    /**
     * True when the action makes up at least two of the last six recorded actions.
     */
    private boolean recent(ActionKind action) {
        int count = 0;
        for (ActionKind remembered : recentActions) {
            if (remembered == action) {
                count++;
            }
        }
        return count >= 2;
    }

    /**
     * Divides by at least 1, so a max qi of zero gives 0 rather than an error.
     */
    private float qiRatio() {
        return (float) NpcProfile.qi(mob, archetype())
                / Math.max(1, NpcProfile.maxQi(mob, archetype()));
    }

    private boolean qiFullyRecovered() {
        return NpcProfile.qi(mob, archetype())
                >= NpcProfile.maxQi(mob, archetype());
    }

    private String archetype() {
        return mob instanceof CultivationNpc npc ? npc.npcArchetype() : "fanren";
    }

    /**
     * Realm names map to tiers: the first listed gives +2 range at 5% of max qi, the second +4 at
     * 4%, and the six in the last case +6 at 3%. Any other realm disables the qi slash.
     */
    private ExternalQiTier externalQiTier() {
        String realm = CultivationLevels.getLevelDef(NpcProfile.realm(mob, archetype())).realm();
        return switch (realm) {
            case "筑基" -> new ExternalQiTier(2.0D, 0.05D);
            case "金丹" -> new ExternalQiTier(4.0D, 0.04D);
            case "元婴", "化神", "炼虚", "合体", "大乘", "渡劫" ->
                    new ExternalQiTier(6.0D, 0.03D);
            default -> null;
        };
    }

    private static int realmIndex(LivingEntity entity) {
        return CultivationLevels.getRealmIndex(CenterEffectSupport.realmName(entity));
    }

    /**
     * Zero or negative max health yields 0, which callers read as near death.
     */
    private static float healthRatio(LivingEntity entity) {
        return entity.getMaxHealth() <= 0.0F ? 0.0F : entity.getHealth() / entity.getMaxHealth();
    }

    /**
     * Checks run in this order, so an item matching several rules takes the first match. A
     * registry path "blade_staff" is SABER, and only an exact "dao" counts as a saber by that
     * name.
     */
    private static WeaponStyle weaponStyle(ItemStack stack) {
        if (stack.isEmpty()) {
            return WeaponStyle.UNARMED;
        }
        if (HeavyIronBracerItem.isRealStack(stack)) {
            return WeaponStyle.FIST;
        }
        if (QiInfusedWeapon.isSpear(stack)) {
            return WeaponStyle.SPEAR;
        }
        if (stack.getItem() instanceof TieguShanItem) {
            return WeaponStyle.FAN;
        }
        if (stack.getItem() instanceof FuchenItem) {
            return WeaponStyle.STAFF;
        }
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        if (path.equals("dao") || path.contains("saber") || path.contains("blade")) {
            return WeaponStyle.SABER;
        }
        if (path.contains("staff") || path.contains("rod") || path.contains("fuchen")) {
            return WeaponStyle.STAFF;
        }
        if (QiInfusedWeapon.isSwordOrDao(stack) || path.contains("sword") || path.contains("jian")) {
            return WeaponStyle.SWORD;
        }
        return WeaponStyle.OTHER;
    }

    /**
     * The fan's preferred gap of 9 is far beyond its 3.0 reach, so a fan fights mainly with spells
     * and qi slashes.
     */
    private static double preferredDistance(WeaponStyle style) {
        return switch (style) {
            case SWORD -> 2.7D;
            case SABER -> 2.4D;
            case SPEAR -> 4.2D;
            case FAN -> 9.0D;
            case STAFF -> 3.5D;
            case FIST -> 2.2D;
            case UNARMED -> 1.8D;
            case OTHER -> 3.0D;
        };
    }

    private static double weaponRange(WeaponStyle style) {
        return switch (style) {
            case SWORD, SABER -> 3.25D;
            case SPEAR -> 4.75D;
            case FAN -> 3.0D;
            case STAFF -> 3.90D;
            case FIST -> 2.80D;
            case UNARMED -> 2.50D;
            case OTHER -> 3.0D;
        };
    }

    /**
     * Rotates in the horizontal plane by the angle and drops any vertical part.
     */
    private static Vec3 rotateHorizontal(Vec3 vector, double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new Vec3(vector.x * cos - vector.z * sin, 0.0D, vector.x * sin + vector.z * cos);
    }

    /**
     * Kinds of committed action, recorded by remember() and mapped to lock lengths by
     * actionDuration().
     */
    private enum ActionKind {
        SURVIVAL,
        INTERRUPT,
        RECOVER_QI,
        MOVEMENT,
        DEFENSE,
        CONTROL,
        SPELL_ATTACK,
        WEAPON_LIGHT,
        WEAPON_HEAVY,
        WEAPON_FORM,
        EXTERNAL_QI,
        COVER_HOLD,
        REPOSITION,
        FEINT
    }

    /**
     * What a movement spell should do at release: nothing, flee, or approach the target.
     */
    private enum MovementFollowup {
        NONE,
        ESCAPE,
        APPROACH
    }

    private enum WeaponStyle {
        SWORD,
        SABER,
        SPEAR,
        FAN,
        STAFF,
        FIST,
        UNARMED,
        OTHER;

        /**
         * Every style except FAN counts as melee.
         */
        private boolean isMelee() {
            return this != FAN;
        }
    }

    /**
     * Extra range beyond weapon reach, and qi cost as a fraction of max qi.
     */
    private record ExternalQiTier(double additionalRange, double costRatio) {
    }

    /**
     * Summed damage from one attacker and the tick at which the entry lapses.
     */
    private record RecentDamage(float amount, long expiresAt) {
    }

    /**
     * A spell in wind-up: normalized id, target UUID or null, the action kind, the release tick
     * and the movement to issue on release.
     */
    private record PendingCast(String spellId, UUID targetId, ActionKind action, long releaseTick,
            MovementFollowup movementFollowup) {
    }

    /**
     * Snapshot from one observe() call; values do not track later changes within the same
     * decision.
     */
    private record Context(
            LivingEntity target,
            double distance,
            boolean lineOfSight,
            float selfHealthRatio,
            float selfQiRatio,
            float targetHealthRatio,
            int selfRealm,
            int targetRealm,
            WeaponStyle weaponStyle,
            double preferredDistance,
            boolean targetBlocking,
            boolean targetCasting,
            boolean targetFlying,
            boolean targetRetreating,
            boolean targetRecovering,
            boolean targetDangerousAction,
            int nearbyAllies,
            int nearbyEnemies,
            int closeEnemies,
            int clusteredEnemies,
            int alliesNearTarget,
            int negativeEffects,
            Vec3 escapeDestination,
            boolean canTargetReach,
            boolean targetRanged
    ) {
    }
}
