/*
 * Runs the server side of a combat mode for each player: a combat timer, a posture meter that
 * breaks and freezes movement, weapon blocking, charged heavy attacks, spell preparation, a
 * three-step slash combo and delayed teleport items. Timer, manual flag and posture live in the
 * player's persistent data tag, while the short-lived state sits in static maps keyed by player
 * UUID. Those maps are cleared by clear and onLogout. tick is meant to run once per player per
 * server tick: it expires or regenerates state and calls sync, which sends a combat state payload
 * to the client only when its values have changed unless forced. Heavy attacks are marked through
 * a thread-local that is set around the damage call, so damage handlers reached during that call
 * can ask isHeavyAttack.
 */
package com.example.immortal_cultivation_mod.combat;

import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.effect.ModEffects;
import com.example.immortal_cultivation_mod.entity.ModelBonePartEntity;
import com.example.immortal_cultivation_mod.entity.WeaponQiSlashEntity;
import com.example.immortal_cultivation_mod.item.FuchenItem;
import com.example.immortal_cultivation_mod.item.HeavyIronBracerItem;
import com.example.immortal_cultivation_mod.item.QiInfusedWeapon;
import com.example.immortal_cultivation_mod.item.ThrowingKnifeItem;
import com.example.immortal_cultivation_mod.item.TieguShanItem;
import com.example.immortal_cultivation_mod.item.WhipItem;
import com.example.immortal_cultivation_mod.item.XiujianItem;
import com.example.immortal_cultivation_mod.network.CombatPayloads;
import com.example.immortal_cultivation_mod.network.ModPayloads;
import com.example.immortal_cultivation_mod.particle.MethodQiParticleEffects;
import com.example.immortal_cultivation_mod.spell.ModSpells;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Static-only utility: every entry point takes the player, and all state is either in that
 * player's persistent data or in the UUID-keyed maps below.
 */
public final class CombatStateManager {
    /**
     * Combat length at 20 ticks per second is 15 seconds; each hostile action moves the end time
     * to the current game time plus this value.
     */
    public static final int COMBAT_DURATION_TICKS = 300;
    /**
     * Length of a posture break (1.5 seconds), during which lockMovement cancels the player's
     * movement input and spellcasting is blocked.
     */
    public static final int POSTURE_BREAK_TICKS = 30;
    /**
     * Minimum ticks between beginHeavyCharge and performHeavyAttack; a release after fewer ticks
     * is dropped.
     */
    public static final int HEAVY_CHARGE_TICKS = 10;
    /**
     * Delay before a tagged teleport item used in combat actually runs (3 seconds).
     */
    public static final int TELEPORT_CHANNEL_TICKS = 60;

    /**
     * If more than this many ticks pass between combo broadcasts, the slash index starts again at
     * 0.
     */
    private static final int COMBO_RESET_TICKS = 24;
    /**
     * Combo broadcasts within this many ticks of the previous one are ignored, so several attack
     * events from one click advance the combo once.
     */
    private static final int DUPLICATE_ATTACK_WINDOW_TICKS = 3;
    /**
     * The idle blocking ring is emitted on every third player tick.
     */
    private static final int BLOCK_VFX_INTERVAL_TICKS = 3;
    /**
     * When this tag is absent the system counts as enabled; only an explicit false turns it off.
     */
    private static final String ENABLED_TAG = "ImmortalCultivationCombatStateEnabled";
    private static final String COMBAT_UNTIL_TAG = "ImmortalCultivationCombatUntil";
    private static final String MANUAL_COMBAT_TAG = "ImmortalCultivationManualCombat";
    private static final String POSTURE_TAG = "ImmortalCultivationPosture";
    private static final String POSTURE_BROKEN_UNTIL_TAG = "ImmortalCultivationPostureBrokenUntil";
    /**
     * Items with this tag are not used at once during combat but queued through
     * interceptTeleportUse.
     */
    private static final TagKey<Item> COMBAT_DELAYED_TELEPORT_ITEMS = TagKey.create(
            Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "combat_delayed_teleport")
    );

    /**
     * Keyed by the target's UUID: the last living attacker and the tick of its hit, used for the
     * repeated-hit posture bonus.
     */
    private static final Map<UUID, RecentHit> RECENT_HITS = new ConcurrentHashMap<>();
    /**
     * Game tick at which each player began charging a heavy attack; its presence means a charge is
     * in progress.
     */
    private static final Map<UUID, Long> HEAVY_CHARGE_STARTS = new ConcurrentHashMap<>();
    /**
     * Spells a player is preparing, checked against the finish request for ids, order, mode and
     * elapsed time.
     */
    private static final Map<UUID, SpellPreparation> SPELL_PREPARATIONS = new ConcurrentHashMap<>();
    /**
     * At most one queued teleport per player, run by tickPendingTeleport when its tick arrives.
     */
    private static final Map<UUID, PendingTeleport> PENDING_TELEPORTS = new ConcurrentHashMap<>();
    /**
     * Last values sent to each client, so unforced syncs are skipped when nothing changed.
     */
    private static final Map<UUID, SyncState> LAST_SYNC = new ConcurrentHashMap<>();
    private static final Map<UUID, ComboState> COMBO_STATES = new ConcurrentHashMap<>();
    /**
     * Players who have asked to block; membership alone is not enough, see isBlocking and
     * canMaintainBlock.
     */
    private static final Set<UUID> BLOCKING_PLAYERS = ConcurrentHashMap.newKeySet();
    /**
     * Holds the attacker's UUID only for the length of one attack call on the current thread, and
     * a finally block clears it afterwards, so only damage handled inside that call sees the
     * attack as heavy.
     */
    private static final ThreadLocal<UUID> HEAVY_ATTACKER = new ThreadLocal<>();

    private CombatStateManager() {
    }

    public static boolean isEnabled(ServerPlayer player) {
        // getBoolean on a missing key would read false, so the contains check is what makes
        // enabled the default.
        return !player.getPersistentData().contains(ENABLED_TAG)
                || player.getPersistentData().getBoolean(ENABLED_TAG);
    }

    /**
     * Disabling runs a full clear, which also cancels blocking, charges and spell preparation;
     * enabling only forces a sync so the client shows the current state.
     */
    public static void setEnabled(ServerPlayer player, boolean enabled) {
        player.getPersistentData().putBoolean(ENABLED_TAG, enabled);
        if (!enabled) {
            clear(player);
        } else {
            sync(player, true);
        }
    }

    /**
     * Manual combat keeps the player in combat without a timer. Otherwise the stored end tick is
     * compared with the game time, and a missing tag reads as 0, so a player who has never fought
     * is not in combat.
     */
    public static boolean isInCombat(ServerPlayer player) {
        return isEnabled(player) && (isManualCombat(player)
                || player.getPersistentData().getLong(COMBAT_UNTIL_TAG) > player.serverLevel().getGameTime());
    }

    public static boolean isManualCombat(ServerPlayer player) {
        return player.getPersistentData().getBoolean(MANUAL_COMBAT_TAG);
    }

    /**
     * Turning manual combat off goes through clear, which also ends any timed combat still
     * running. Turning it on keeps the current posture if combat was already active and otherwise
     * fills it to max.
     */
    public static void toggleManualCombat(ServerPlayer player) {
        if (!isEnabled(player)) {
            player.displayClientMessage(Component.translatable(
                    "message.immortal_cultivation_mod.manual_combat_system_disabled"), true);
            return;
        }
        if (isManualCombat(player)) {
            clear(player);
            player.displayClientMessage(Component.translatable(
                    "message.immortal_cultivation_mod.manual_combat_disabled"), true);
            return;
        }

        // Read before the flag is written, because once it is set isInCombat always returns true.
        boolean wasActive = isInCombat(player);
        player.getPersistentData().putBoolean(MANUAL_COMBAT_TAG, true);
        float max = maxPosture(player);
        // A posture kept from the ongoing fight is only lowered to the current maximum; for
        // example 180 with a new max of 150 becomes 150, while 90 stays 90.
        if (wasActive && player.getPersistentData().contains(POSTURE_TAG)) {
            if (player.getPersistentData().getFloat(POSTURE_TAG) > max) {
                player.getPersistentData().putFloat(POSTURE_TAG, max);
            }
        } else {
            player.getPersistentData().putFloat(POSTURE_TAG, max);
        }
        sync(player, true);
        player.displayClientMessage(Component.translatable(
                "message.immortal_cultivation_mod.manual_combat_enabled"), true);
    }

    public static boolean isPostureBroken(ServerPlayer player) {
        // The break end tick only counts while in combat, so a stale tag left after combat has
        // ended has no effect.
        return isInCombat(player)
                && player.getPersistentData().getLong(POSTURE_BROKEN_UNTIL_TAG) > player.serverLevel().getGameTime();
    }

    /**
     * Starts or extends timed combat. A player who is disabled, dead or a spectator is ignored.
     * Posture carries over from an ongoing fight and is refilled for a new one.
     */
    public static void enterCombat(ServerPlayer player) {
        if (!isEnabled(player) || !player.isAlive() || player.isSpectator()) {
            return;
        }
        long gameTime = player.serverLevel().getGameTime();
        // Read before the timer is written, both to decide whether posture is refilled and so that
        // only the start of combat forces a sync.
        boolean wasActive = isInCombat(player);
        player.getPersistentData().putLong(COMBAT_UNTIL_TAG, gameTime + COMBAT_DURATION_TICKS);
        float max = maxPosture(player);
        if (wasActive && player.getPersistentData().contains(POSTURE_TAG)) {
            if (player.getPersistentData().getFloat(POSTURE_TAG) > max) {
                player.getPersistentData().putFloat(POSTURE_TAG, max);
            }
        } else {
            player.getPersistentData().putFloat(POSTURE_TAG, max);
        }
        sync(player, !wasActive);
    }

    /**
     * Both sides enter combat if they are players, so a player who is hit can block right away.
     * Self-harm and dead attackers are ignored.
     */
    public static void recordHostileAction(LivingEntity attacker, LivingEntity target) {
        if (attacker == target || !attacker.isAlive()) {
            return;
        }
        if (attacker instanceof ServerPlayer player) {
            enterCombat(player);
        }
        if (target instanceof ServerPlayer player) {
            enterCombat(player);
        }
    }

    /**
     * Whip combo ticking and the spell preparation check run even when the system is disabled. A
     * disabled player is cleared on every tick without interrupting spell preparation, so that
     * clear also forces a sync each tick.
     */
    public static void tick(ServerPlayer player) {
        WhipItem.tickCombo(player);
        if (SPELL_PREPARATIONS.containsKey(player.getUUID()) && isSpellPreparationBlocked(player)) {
            interruptSpellPreparation(player);
        }
        if (!isEnabled(player)) {
            clear(player, false);
            return;
        }
        // Ends a block once its conditions lapse, for example after a weapon swap, a posture break
        // or the end of combat.
        if (BLOCKING_PLAYERS.contains(player.getUUID()) && !canMaintainBlock(player)) {
            setBlocking(player, false);
        }

        tickBlockingVfx(player);
        // Runs before the in-combat check, so a teleport queued during combat still fires if
        // combat ends while it channels.
        tickPendingTeleport(player);
        if (!isInCombat(player)) {
            // The end tag still being present marks combat that has just lapsed, so this reset and
            // its forced sync happen once and not on every later tick.
            if (player.getPersistentData().contains(COMBAT_UNTIL_TAG)) {
                player.getPersistentData().remove(COMBAT_UNTIL_TAG);
                player.getPersistentData().remove(POSTURE_BROKEN_UNTIL_TAG);
                player.getPersistentData().putFloat(POSTURE_TAG, maxPosture(player));
                HEAVY_CHARGE_STARTS.remove(player.getUUID());
                sync(player, true);
            }
            return;
        }

        long gameTime = player.serverLevel().getGameTime();
        // Drops the break tag once its tick has passed, leaving no stale break end in persistent
        // data.
        if (!isPostureBroken(player)
                && player.getPersistentData().contains(POSTURE_BROKEN_UNTIL_TAG)) {
            player.getPersistentData().remove(POSTURE_BROKEN_UNTIL_TAG);
        }
        // Regenerates 1% of max posture once a second, and not during a break. With max 250 that
        // is +2.5 per second, so an empty meter refills in 100 seconds.
        if (!isPostureBroken(player) && gameTime % 20 == 0L) {
            float max = maxPosture(player);
            float current = currentPosture(player);
            setPosture(player, Math.min(max, current + max * 0.01F));
        }
        // Runs every 5 ticks, and sync still sends nothing unless a value differs from the last
        // payload.
        if (gameTime % 5L == 0L) {
            sync(player, false);
        }
    }

    /**
     * Does nothing unless posture is broken. It zeroes the movement inputs, stops sprinting and
     * removes horizontal and upward velocity while keeping any fall. hurtMarked makes the server
     * send the new velocity to the client.
     */
    public static void lockMovement(ServerPlayer player) {
        if (!isPostureBroken(player)) {
            return;
        }
        player.xxa = 0.0F;
        player.yya = 0.0F;
        player.zza = 0.0F;
        player.setSprinting(false);
        Vec3 movement = player.getDeltaMovement();
        player.setDeltaMovement(0.0, Math.min(0.0, movement.y), 0.0);
        player.hurtMarked = true;
    }

    /**
     * Base 100 plus 100 per point of physicalAttack plus half of max health. For example
     * physicalAttack 0.5 and 20 health give 100 + 50 + 10 = 160. The floor of 1 keeps the maximum
     * positive.
     */
    public static float maxPosture(ServerPlayer player) {
        ModAttachments.CultivationData data = ModAttachments.getData(player);
        return Math.max(1.0F, 100.0F + data.physicalAttack() * 100.0F + player.getMaxHealth() * 0.5F);
    }

    /**
     * Writes max into the tag the first time it is read, and clamps the stored value to 0..max in
     * case the maximum has dropped since it was written.
     */
    public static float currentPosture(ServerPlayer player) {
        float max = maxPosture(player);
        if (!player.getPersistentData().contains(POSTURE_TAG)) {
            player.getPersistentData().putFloat(POSTURE_TAG, max);
            return max;
        }
        return Math.max(0.0F, Math.min(max, player.getPersistentData().getFloat(POSTURE_TAG)));
    }

    /**
     * Ignored outside combat, during a break, or for amounts of zero or less, so a broken player
     * cannot be knocked further. Reaching 0 starts a 30-tick break, stops item use, drops the
     * block and forces a sync. For example posture 12 hit for 20 becomes 0 and breaks.
     */
    public static void damagePosture(ServerPlayer player, float amount) {
        if (!isInCombat(player) || isPostureBroken(player) || amount <= 0.0F) {
            return;
        }
        float remaining = Math.max(0.0F, currentPosture(player) - amount);
        setPosture(player, remaining);
        if (remaining <= 0.0F) {
            player.getPersistentData().putLong(
                    POSTURE_BROKEN_UNTIL_TAG,
                    player.serverLevel().getGameTime() + POSTURE_BREAK_TICKS
            );
            player.stopUsingItem();
            setBlocking(player, false);
            sync(player, true);
        }
    }

    public static void applyPostDamage(ServerPlayer target, DamageSource source, float damageTaken, float blockedDamage) {
        // Any damage taken or blocked interrupts spell preparation and any queued combo, even when
        // the target is not in combat.
        if (damageTaken > 0.0F || blockedDamage > 0.0F) {
            interruptSpellPreparation(target);
            ModPayloads.ModPayloadsHandler.cancelQueuedCombo(target);
        }
        if (!isInCombat(target)) {
            return;
        }

        // Posture damage is half the damage taken plus a third of the damage blocked, plus 30 for
        // explosions. For example 10 taken and 6 blocked by an explosion gives 5 + 2 + 30 = 37.
        // The same attacker within 40 ticks adds 5, a hit from behind adds 10, and a heavy attack
        // adds another 20% of the damage taken, here 2, for a total of 54.
        float postureDamage = Math.max(0.0F, damageTaken) / 2.0F;
        postureDamage += Math.max(0.0F, blockedDamage) / 3.0F;
        if (source.is(DamageTypeTags.IS_EXPLOSION)) {
            postureDamage += 30.0F;
        }

        if (source.getEntity() instanceof LivingEntity attacker) {
            long gameTime = target.serverLevel().getGameTime();
            RecentHit previous = RECENT_HITS.get(target.getUUID());
            if (previous != null
                    && previous.attacker().equals(attacker.getUUID())
                    && gameTime - previous.gameTime() <= 40L) {
                postureDamage += 5.0F;
            }
            // Stored after the comparison, so each hit is compared with the one before it, and a
            // chain of hits 40 ticks apart keeps earning the bonus.
            RECENT_HITS.put(target.getUUID(), new RecentHit(attacker.getUUID(), gameTime));

            if (isBehind(target, attacker)) {
                postureDamage += 10.0F;
            }
            if (isHeavyAttack(source)) {
                postureDamage += Math.max(0.0F, damageTaken) * 0.2F;
            }
        }
        damagePosture(target, postureDamage);
    }

    /**
     * Compares only horizontal directions. A dot product below -0.35 means the attacker is more
     * than about 110 degrees away from where the target faces. Normalizing a near-zero vector,
     * such as looking straight up or sharing a position, gives zero length, and the length checks
     * then reject it.
     */
    private static boolean isBehind(LivingEntity target, LivingEntity attacker) {
        Vec3 facing = target.getLookAngle().multiply(1.0, 0.0, 1.0).normalize();
        Vec3 toAttacker = attacker.position().subtract(target.position()).multiply(1.0, 0.0, 1.0).normalize();
        return facing.lengthSqr() > 0.0 && toAttacker.lengthSqr() > 0.0 && facing.dot(toAttacker) < -0.35;
    }

    /**
     * Uses the same one-third rule as applyPostDamage, for blocked damage handled elsewhere.
     */
    public static void addBlockedPosture(ServerPlayer player, float blockedDamage) {
        damagePosture(player, Math.max(0.0F, blockedDamage) / 3.0F);
    }

    /**
     * True only inside one of the HEAVY_ATTACKER scopes on this thread, and only when the damage
     * source's entity is the attacker that set it.
     */
    public static boolean isHeavyAttack(DamageSource source) {
        UUID heavyAttacker = HEAVY_ATTACKER.get();
        return heavyAttacker != null && source.getEntity() != null
                && heavyAttacker.equals(source.getEntity().getUUID());
    }

    public static boolean isHeavyAttackInProgress(ServerPlayer player) {
        UUID heavyAttacker = HEAVY_ATTACKER.get();
        return heavyAttacker != null && heavyAttacker.equals(player.getUUID());
    }

    public static boolean isPreparingHeavyAttack(ServerPlayer player) {
        return HEAVY_CHARGE_STARTS.containsKey(player.getUUID());
    }

    /**
     * Has a side effect: a preparation that has become blocked is removed and the client is told
     * to interrupt it.
     */
    public static boolean isPreparingSpell(ServerPlayer player) {
        if (!SPELL_PREPARATIONS.containsKey(player.getUUID())) {
            return false;
        }
        if (isSpellPreparationBlocked(player)) {
            interruptSpellPreparation(player);
            return false;
        }
        return true;
    }

    /**
     * If no normalized spell needs preparation, any stored preparation is dropped. A blocked
     * player gets the interrupt packet and nothing is stored. Otherwise heavy charge and blocking
     * are cancelled, because preparing excludes both.
     */
    public static void beginSpellPreparation(ServerPlayer player, List<String> spellIds, boolean sequential) {
        List<String> normalized = normalizeSpellIds(spellIds);
        if (normalized.stream().noneMatch(ModSpells::requiresPreparation)) {
            cancelSpellPreparation(player);
            return;
        }
        if (isSpellPreparationBlocked(player)) {
            sendSpellPreparationInterrupt(player);
            return;
        }
        cancelHeavyCharge(player);
        setBlocking(player, false);
        SPELL_PREPARATIONS.put(player.getUUID(), new SpellPreparation(
                normalized, sequential, player.serverLevel().getGameTime()));
    }

    public static void cancelSpellPreparation(ServerPlayer player) {
        SPELL_PREPARATIONS.remove(player.getUUID());
    }

    /**
     * Always removes the stored preparation, so every finish request consumes it, valid or not.
     * Spells that need no preparation accept only a charge scale of 1 within 0.001. All others
     * must match the stored ids in order and the sequential flag, be unblocked, and stay within
     * the charge reachable in the elapsed time.
     */
    public static boolean finishSpellPreparation(
            ServerPlayer player, List<String> spellIds, boolean sequential, float requestedChargeScale) {
        List<String> normalized = normalizeSpellIds(spellIds);
        SpellPreparation preparation = SPELL_PREPARATIONS.remove(player.getUUID());
        if (normalized.stream().noneMatch(ModSpells::requiresPreparation)) {
            return Float.isFinite(requestedChargeScale) && Math.abs(requestedChargeScale - 1.0F) <= 0.001F;
        }
        if (preparation == null
                || !preparation.spellIds().equals(normalized)
                || preparation.sequential() != sequential
                || isSpellPreparationBlocked(player)
                || !Float.isFinite(requestedChargeScale)
                || requestedChargeScale < 1.0F) {
            return false;
        }
        long elapsed = Math.max(0L, player.serverLevel().getGameTime() - preparation.startedAt());
        // Charge grows from 1 to at most 2 over 40 ticks, with 2 ticks of slack. For example 18
        // elapsed ticks allow 1 + 20/40 = 1.5, and 38 or more allow 2.0.
        float maximumCharge = 1.0F + Math.min(40L, elapsed + 2L) / 40.0F;
        return requestedChargeScale <= maximumCharge + 0.001F;
    }

    public static void interruptSpellPreparation(ServerPlayer player) {
        if (SPELL_PREPARATIONS.remove(player.getUUID()) != null) {
            sendSpellPreparationInterrupt(player);
        }
    }

    private static void sendSpellPreparationInterrupt(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player,
                new ModPayloads.ClientboundInterruptSpellPreparationPayload());
    }

    /**
     * Qi gathering blocks preparing a spell but, unlike the effects in isSpellcastingBlocked, not
     * casting one.
     */
    private static boolean isSpellPreparationBlocked(ServerPlayer player) {
        return isSpellcastingBlocked(player) || player.hasEffect(ModEffects.QI_GATHERING);
    }

    public static boolean isSpellcastingBlocked(ServerPlayer player) {
        return !player.isAlive()
                || player.isSpectator()
                || isPostureBroken(player)
                || player.hasEffect(ModEffects.DAZE)
                || player.hasEffect(ModEffects.DINGSHEN)
                || player.hasEffect(ModEffects.FROZEN)
                || player.hasEffect(ModEffects.FROZEN_QI);
    }

    /**
     * Null becomes an empty list, and blank or unknown ids are dropped while order is kept. An
     * empty result matches no spell, so callers treat it as needing no preparation.
     */
    private static List<String> normalizeSpellIds(List<String> spellIds) {
        if (spellIds == null) {
            return List.of();
        }
        return spellIds.stream()
                .map(ModSpells::normalizeId)
                .filter(spellId -> !spellId.isBlank() && ModSpells.get(spellId) != null)
                .toList();
    }

    public static boolean isBlocking(ServerPlayer player) {
        // Also checks the live conditions, so a stale entry reads as not blocking even before tick
        // removes it.
        return BLOCKING_PLAYERS.contains(player.getUUID()) && canMaintainBlock(player);
    }

    /**
     * Runs the mob's own melee attack inside a heavy-attack scope, so the target's damage handling
     * sees it as heavy.
     */
    public static boolean performNpcHeavyAttack(PathfinderMob attacker, Entity target) {
        if (target == null || target == attacker || !target.isAlive()) {
            return false;
        }
        HEAVY_ATTACKER.set(attacker.getUUID());
        try {
            return attacker.doHurtTarget(target);
        } finally {
            HEAVY_ATTACKER.remove();
        }
    }

    /**
     * Refused while blocking or when no weapon attack is possible. A repeated call overwrites the
     * start tick and so restarts the charge.
     */
    public static void beginHeavyCharge(ServerPlayer player) {
        if (!canPerformWeaponAttack(player)) {
            return;
        }
        interruptSpellPreparation(player);
        HEAVY_CHARGE_STARTS.put(player.getUUID(), player.serverLevel().getGameTime());
    }

    public static void cancelHeavyCharge(ServerPlayer player) {
        HEAVY_CHARGE_STARTS.remove(player.getUUID());
    }

    public static void setBlocking(ServerPlayer player, boolean blocking) {
        // A request to block is only granted while canMaintainBlock holds; Set.add or remove
        // reports whether membership actually changed.
        boolean nextBlocking = blocking && canMaintainBlock(player);
        boolean changed = nextBlocking
                ? BLOCKING_PLAYERS.add(player.getUUID())
                : BLOCKING_PLAYERS.remove(player.getUUID());
        // No change means the player was already in that state, so no animation packet is sent
        // again.
        if (!changed) {
            return;
        }
        // Any change ends a heavy charge, and starting a block also interrupts spell preparation.
        cancelHeavyCharge(player);
        if (nextBlocking) {
            interruptSpellPreparation(player);
        }
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                player,
                new CombatPayloads.ClientboundSwordComboAnimationPayload(player.getUUID(), nextBlocking
                        ? CombatPayloads.BLOCK_ANIMATION_START : CombatPayloads.BLOCK_ANIMATION_STOP)
        );
    }

    /**
     * Returns true when the block absorbs the hit. Self-inflicted, sourceless, shield-bypassing
     * and zero damage never count, and neither do players not blocking or unable to keep a block.
     */
    public static boolean blockIncomingAttack(ServerPlayer player, DamageSource source, float incomingDamage) {
        if (incomingDamage <= 0.0F
                || source.getEntity() == null
                || source.getEntity() == player
                || source.is(DamageTypeTags.BYPASSES_SHIELD)
                || !BLOCKING_PLAYERS.contains(player.getUUID())
                || !canMaintainBlock(player)) {
            return false;
        }

        if (source.getEntity() instanceof LivingEntity attacker) {
            // Refreshes the combat timer for both sides, so an attacker who keeps pressing keeps
            // the blocker in combat.
            recordHostileAction(attacker, player);
        }
        boolean heavy = isHeavyAttack(source);
        // A heavy hit costs at least 15 or 90% of its damage, so 10 damage costs 15 and 40 costs
        // 36. A normal hit costs a third of its damage.
        damagePosture(player, heavy
                ? Math.max(15.0F, incomingDamage * 0.9F)
                : Math.max(0.0F, incomingDamage) / 3.0F);
        ItemStack weapon = player.getMainHandItem();
        // Each blocked hit costs one durability; if the weapon breaks the block ends.
        weapon.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        if (weapon.isEmpty()) {
            setBlocking(player, false);
        }
        emitBlockingVfx(player, true);
        // A heavy hit that breaks posture gets through the block; a normal hit is always absorbed,
        // even if it breaks posture.
        return !heavy || !isPostureBroken(player);
    }

    private static void tickBlockingVfx(ServerPlayer player) {
        if (!BLOCKING_PLAYERS.contains(player.getUUID())
                || player.tickCount % BLOCK_VFX_INTERVAL_TICKS != 0) {
            return;
        }
        emitBlockingVfx(player, false);
    }

    /**
     * Draws an elliptical ring of particles upright in front of the player, at 52% of body height
     * and 0.9 blocks forward. An impact uses 24 larger, faster segments instead of 12 and adds a
     * burst at the center. Particle types cycle through the player's method list.
     */
    private static void emitBlockingVfx(ServerPlayer player, boolean impact) {
        Vec3 forward = player.getLookAngle().multiply(1.0, 0.0, 1.0);
        // Looking almost straight up or down leaves no horizontal direction, so a fixed direction
        // is used.
        if (forward.lengthSqr() < 1.0E-5) {
            forward = new Vec3(0.0, 0.0, 1.0);
        } else {
            forward = forward.normalize();
        }
        // Horizontal perpendicular to forward; for example forward (0, 0, 1) gives right (-1, 0,
        // 0).
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
        Vec3 center = player.position()
                .add(0.0, player.getBbHeight() * 0.52, 0.0)
                .add(forward.scale(0.9));
        List<SimpleParticleType> particleTypes = MethodQiParticleEffects.particlesForPlayer(player);
        int segments = impact ? 24 : 12;
        double horizontalRadius = impact ? 1.05 : 0.78;
        double verticalRadius = impact ? 1.15 : 0.88;
        double speed = impact ? 0.11 : 0.025;

        for (int index = 0; index < segments; index++) {
            double angle = Math.PI * 2.0 * index / segments;
            Vec3 radial = right.scale(Math.cos(angle) * horizontalRadius)
                    .add(0.0, Math.sin(angle) * verticalRadius, 0.0);
            Vec3 point = center.add(radial);
            Vec3 velocity = radial.normalize().scale(speed).add(forward.scale(0.02));
            SimpleParticleType particle = particleTypes.get(index % particleTypes.size());
            // A count of 0 makes sendParticles spawn one particle and use the offset values as its
            // velocity scaled by the last argument, so each particle flies outward from the ring.
            player.serverLevel().sendParticles(
                    particle,
                    point.x, point.y, point.z,
                    0,
                    velocity.x, velocity.y, velocity.z,
                    1.0
            );
        }

        if (impact) {
            for (SimpleParticleType particle : particleTypes) {
                player.serverLevel().sendParticles(
                        particle,
                        center.x, center.y, center.z,
                        14, 0.65, 0.75, 0.12, 0.12
                );
            }
        }
    }

    /**
     * Heavy charge and spell preparation are cancelled before the permission check, so even a
     * refused normal attack ends them. Xiujian, when it can fire, and whips take their own paths;
     * everything else melees the given entity and advances the combo.
     */
    public static void performNormalAttack(ServerPlayer player, int entityId) {
        HEAVY_CHARGE_STARTS.remove(player.getUUID());
        interruptSpellPreparation(player);
        if (!canPerformWeaponAttack(player)) {
            return;
        }
        if (XiujianItem.canFire(player)) {
            // When Xiujian can fire the method returns here even if the item is not held, so no
            // melee hit follows.
            if (XiujianItem.isHeld(player)) {
                XiujianItem.fireNeedle(player, false);
            }
            return;
        }
        if (player.getMainHandItem().getItem() instanceof WhipItem) {
            WhipItem.performNormalAttack(player);
            broadcastSwordCombo(player);
            player.swing(InteractionHand.MAIN_HAND, true);
            return;
        }
        attackEntity(player, entityId, false);
        broadcastSwordCombo(player);
    }

    public static void broadcastSwordCombo(ServerPlayer player) {
        broadcastSwordCombo(player, false);
    }

    /**
     * Only in combat and with a combat weapon. The slash index cycles 0, 1, 2. For example clicks
     * at ticks 100, 102, 110 and 140 give 0, nothing (within 3 ticks), 1, then 0 again, because 30
     * is above 24.
     */
    private static void broadcastSwordCombo(ServerPlayer player, boolean heavyCone) {
        if (!isInCombat(player) || !isCombatWeapon(player.getMainHandItem())) {
            return;
        }

        long gameTime = player.serverLevel().getGameTime();
        ComboState previous = COMBO_STATES.get(player.getUUID());
        if (previous != null && gameTime - previous.lastTick() <= DUPLICATE_ATTACK_WINDOW_TICKS) {
            return;
        }
        int slashIndex = previous != null && gameTime - previous.lastTick() <= COMBO_RESET_TICKS
                ? previous.nextSlash()
                : 0;
        // Stores the following slash index and this tick, which serve as the base for the next
        // duplicate and reset checks.
        COMBO_STATES.put(player.getUUID(), new ComboState((slashIndex + 1) % 3, gameTime));
        // Fist weapons swing and release the slash without the combo animation packet.
        if (QiInfusedWeapon.isFistWeapon(player.getMainHandItem())) {
            player.swing(InteractionHand.MAIN_HAND, true);
            WeaponQiSlashEntity.release(player, slashIndex, heavyCone);
            return;
        }
        if (player.getMainHandItem().getItem() instanceof FuchenItem) {
            FuchenItem.playNormalAttackAnimation(player);
        }

        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                player,
                new CombatPayloads.ClientboundSwordComboAnimationPayload(
                        player.getUUID(), slashIndex)
        );
        WeaponQiSlashEntity.release(player, slashIndex, heavyCone);
    }

    /**
     * The charge entry is removed first, so it is consumed even when the charge is too short or
     * the attack is refused. Weapon types are checked in order: Xiujian, fuchen, throwing knife,
     * whip, then melee.
     */
    public static void performHeavyAttack(ServerPlayer player, int entityId, long packedBlockPos) {
        Long started = HEAVY_CHARGE_STARTS.remove(player.getUUID());
        long gameTime = player.serverLevel().getGameTime();
        if (started == null || gameTime - started < HEAVY_CHARGE_TICKS
                || !canPerformWeaponAttack(player)) {
            return;
        }
        if (XiujianItem.canFire(player)) {
            XiujianItem.fireNeedle(player, true);
            return;
        }
        if (player.getMainHandItem().getItem() instanceof FuchenItem) {
            if (FuchenItem.startHeavyAttack(player)) {
                broadcastFuchenHeavySpin(player);
                player.swing(InteractionHand.MAIN_HAND, true);
            }
            return;
        }
        if (player.getMainHandItem().getItem() instanceof ThrowingKnifeItem) {
            if (ThrowingKnifeItem.throwHeavy(player)) {
                broadcastThrowingKnifeHeavy(player);
                player.swing(InteractionHand.MAIN_HAND, true);
            }
            return;
        }
        if (player.getMainHandItem().getItem() instanceof WhipItem) {
            WhipItem.performHeavyAttack(player);
            broadcastWhipHeavy(player);
            player.swing(InteractionHand.MAIN_HAND, true);
            return;
        }
        // Melee picks its visuals by weapon: fists and a closed tiegu fan release a heavy cone,
        // spears thrust, and others use the normal combo.
        attackEntity(player, entityId, true);
        if (QiInfusedWeapon.isFistWeapon(player.getMainHandItem())) {
            broadcastSwordCombo(player, true);
        } else if (QiInfusedWeapon.isSpear(player.getMainHandItem())) {
            broadcastSpearHeavyThrust(player);
        } else if (TieguShanItem.isClosed(player.getMainHandItem())) {
            broadcastSwordCombo(player, true);
        } else {
            broadcastSwordCombo(player);
        }
        player.swing(InteractionHand.MAIN_HAND, true);
    }

    /**
     * Each heavy broadcast removes the combo state, so the next normal attack starts the cycle
     * again at slash 0.
     */
    private static void broadcastSpearHeavyThrust(ServerPlayer player) {
        COMBO_STATES.remove(player.getUUID());
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                player,
                new CombatPayloads.ClientboundSwordComboAnimationPayload(
                        player.getUUID(), CombatPayloads.SPEAR_HEAVY_THRUST_ANIMATION)
        );
        WeaponQiSlashEntity.release(player, 0, true);
    }

    private static void broadcastFuchenHeavySpin(ServerPlayer player) {
        COMBO_STATES.remove(player.getUUID());
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                player,
                new CombatPayloads.ClientboundSwordComboAnimationPayload(
                        player.getUUID(), CombatPayloads.FUCHEN_HEAVY_SPIN_ANIMATION)
        );
    }

    private static void broadcastThrowingKnifeHeavy(ServerPlayer player) {
        COMBO_STATES.remove(player.getUUID());
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                player,
                new CombatPayloads.ClientboundSwordComboAnimationPayload(
                        player.getUUID(), 2)
        );
    }

    private static void broadcastWhipHeavy(ServerPlayer player) {
        COMBO_STATES.remove(player.getUUID());
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                player,
                new CombatPayloads.ClientboundSwordComboAnimationPayload(
                        player.getUUID(), CombatPayloads.WHIP_HEAVY_ANIMATION)
        );
    }

    /**
     * Blocking players cannot attack. Apart from a Xiujian that can fire, attacks need the block
     * conditions, which include being in combat and holding a combat weapon.
     */
    private static boolean canPerformWeaponAttack(ServerPlayer player) {
        return (canMaintainBlock(player) || XiujianItem.canFire(player))
                && !BLOCKING_PLAYERS.contains(player.getUUID());
    }

    private static boolean canMaintainBlock(ServerPlayer player) {
        return isInCombat(player)
                && !isPostureBroken(player)
                && isCombatWeapon(player.getMainHandItem());
    }

    /**
     * Checks that the target id exists and is alive, not the player, within interaction range plus
     * one and in line of sight; the range is compared squared, so 3 becomes 4 and a limit of 16. A
     * model bone part is replaced by its parent entity before the hit.
     */
    private static boolean attackEntity(ServerPlayer player, int entityId, boolean heavy) {
        if (entityId < 0) {
            return false;
        }
        Entity hitTarget = player.serverLevel().getEntity(entityId);
        double range = player.entityInteractionRange() + 1.0;
        if (hitTarget == null
                || hitTarget == player
                || !hitTarget.isAlive()
                || player.distanceToSqr(hitTarget) > range * range
                || !player.hasLineOfSight(hitTarget)) {
            return false;
        }
        Entity target = ModelBonePartEntity.resolveParent(hitTarget);
        if (target == player || !target.isAlive()) {
            return false;
        }
        if (heavy) {
            HEAVY_ATTACKER.set(player.getUUID());
        }
        // The finally block always clears the thread-local, which also does no harm when no heavy
        // scope was set.
        try {
            player.attack(target);
        } finally {
            HEAVY_ATTACKER.remove();
        }
        return true;
    }

    /**
     * Lets any caller deal damage that isHeavyAttack recognizes as coming from a heavy attack by
     * the given attacker.
     */
    public static boolean hurtAsHeavy(
            LivingEntity attacker, Entity target, DamageSource source, float damage) {
        HEAVY_ATTACKER.set(attacker.getUUID());
        try {
            return target.hurt(source, damage);
        } finally {
            HEAVY_ATTACKER.remove();
        }
    }

    public static boolean isCombatWeapon(ItemStack stack) {
        // Debug bracer stacks never count, even though a real bracer, any sword or a throwing
        // knife does.
        if (stack.isEmpty() || HeavyIronBracerItem.isDebugStack(stack)) {
            return false;
        }
        return HeavyIronBracerItem.isRealStack(stack)
                || stack.getItem() instanceof SwordItem
                || stack.getItem() instanceof ThrowingKnifeItem;
    }

    /**
     * Returns true when the use has been taken over and the caller should not go ahead. A second
     * use while one is channeling only shows a message and leaves the existing timer alone.
     */
    public static boolean interceptTeleportUse(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!isInCombat(player) || !stack.is(COMBAT_DELAYED_TELEPORT_ITEMS)) {
            return false;
        }

        if (PENDING_TELEPORTS.containsKey(player.getUUID())) {
            player.displayClientMessage(
                    Component.translatable("message.immortal_cultivation_mod.teleport_channel_active"),
                    true
            );
            return true;
        }

        // Stores the hand and the item type, not the stack, so the later check accepts any stack
        // of the same item in that hand.
        Holder<Item> item = stack.getItem().builtInRegistryHolder();
        PENDING_TELEPORTS.put(
                player.getUUID(),
                new PendingTeleport(hand, item, player.serverLevel().getGameTime() + TELEPORT_CHANNEL_TICKS)
        );
        player.displayClientMessage(
                Component.translatable("message.immortal_cultivation_mod.teleport_channel_started"),
                true
        );
        return true;
    }

    private static void tickPendingTeleport(ServerPlayer player) {
        PendingTeleport pending = PENDING_TELEPORTS.get(player.getUUID());
        if (pending == null || player.serverLevel().getGameTime() < pending.executeAt()) {
            return;
        }

        // Removed before the use, so each queued teleport runs at most once, even if the checks
        // below cancel it.
        PENDING_TELEPORTS.remove(player.getUUID());
        ItemStack stack = player.getItemInHand(pending.hand());
        // Cancelled silently if the hand no longer holds the same item or the player has died.
        if (!stack.is(pending.item()) || !player.isAlive()) {
            return;
        }

        // Calls ItemStack.use directly, and stores the resulting stack only when the use handed
        // back a different one.
        InteractionResultHolder<ItemStack> result = stack.use(player.serverLevel(), player, pending.hand());
        if (result.getObject() != stack) {
            player.setItemInHand(pending.hand(), result.getObject());
        }
    }

    public static void clear(ServerPlayer player) {
        clear(player, true);
    }

    /**
     * Resets timer, manual flag, break and posture in persistent data and drops the per-player map
     * entries, Fuchen state and blocking, then forces a sync. LAST_SYNC stays, and spell
     * preparation is only dropped when asked.
     */
    private static void clear(ServerPlayer player, boolean clearSpellPreparation) {
        player.getPersistentData().remove(COMBAT_UNTIL_TAG);
        player.getPersistentData().remove(MANUAL_COMBAT_TAG);
        player.getPersistentData().remove(POSTURE_BROKEN_UNTIL_TAG);
        player.getPersistentData().putFloat(POSTURE_TAG, maxPosture(player));
        RECENT_HITS.remove(player.getUUID());
        HEAVY_CHARGE_STARTS.remove(player.getUUID());
        PENDING_TELEPORTS.remove(player.getUUID());
        COMBO_STATES.remove(player.getUUID());
        if (clearSpellPreparation) {
            interruptSpellPreparation(player);
        }
        FuchenItem.clear(player);
        setBlocking(player, false);
        sync(player, true);
    }

    /**
     * Drops only the in-memory entries, including LAST_SYNC, so the first sync after the player
     * returns always sends. Persistent combat tags stay in player data.
     */
    public static void onLogout(ServerPlayer player) {
        RECENT_HITS.remove(player.getUUID());
        HEAVY_CHARGE_STARTS.remove(player.getUUID());
        PENDING_TELEPORTS.remove(player.getUUID());
        LAST_SYNC.remove(player.getUUID());
        COMBO_STATES.remove(player.getUUID());
        BLOCKING_PLAYERS.remove(player.getUUID());
        SPELL_PREPARATIONS.remove(player.getUUID());
        FuchenItem.clear(player);
        WhipItem.clearAnimationState(player);
    }

    /**
     * Outside combat it reports full posture and no break; manual combat reports 0 remaining
     * ticks. For example an end tick of 1200 at time 1000 reports 200. Reading posture may also
     * write its default tag.
     */
    public static void sync(ServerPlayer player, boolean force) {
        boolean active = isInCombat(player);
        float max = maxPosture(player);
        float posture = active ? currentPosture(player) : max;
        boolean broken = active && isPostureBroken(player);
        int remaining = active && !isManualCombat(player)
                ? (int) Math.max(0L,
                        player.getPersistentData().getLong(COMBAT_UNTIL_TAG)
                                - player.serverLevel().getGameTime())
                : 0;
        SyncState next = new SyncState(active, posture, max, remaining, broken);
        // Record equality compares all five fields exactly, so any change in posture, even a
        // fraction, counts and is sent.
        if (!force && next.equals(LAST_SYNC.get(player.getUUID()))) {
            return;
        }
        LAST_SYNC.put(player.getUUID(), next);
        PacketDistributor.sendToPlayer(
                player,
                new CombatPayloads.ClientboundCombatStatePayload(
                        active, posture, max, remaining, broken
                )
        );
    }

    /**
     * All posture writes go through this clamp to 0..max.
     */
    private static void setPosture(ServerPlayer player, float posture) {
        player.getPersistentData().putFloat(
                POSTURE_TAG,
                Math.max(0.0F, Math.min(maxPosture(player), posture))
        );
    }

    private record RecentHit(UUID attacker, long gameTime) {
    }

    private record PendingTeleport(InteractionHand hand, Holder<Item> item, long executeAt) {
    }

    /**
     * The compact constructor copies the id list, so later changes to the caller's list do not
     * affect the stored spell ids.
     */
    private record SpellPreparation(List<String> spellIds, boolean sequential, long startedAt) {
        private SpellPreparation {
            spellIds = List.copyOf(spellIds);
        }
    }

    /**
     * nextSlash is the index the next attack uses if it lands within COMBO_RESET_TICKS of
     * lastTick.
     */
    private record ComboState(int nextSlash, long lastTick) {
    }

    /**
     * Holds the same fields as the combat state payload, so that equal records mean an identical
     * payload.
     */
    private record SyncState(
            boolean active,
            float posture,
            float maxPosture,
            int remainingTicks,
            boolean broken
    ) {
    }
}
