/*
 * Grants and manages survival-mode flight for players at realm index 3 or higher who have switched
 * it on, and charges qi while they fly. Server code calls tick for each player. When the
 * YUFENG_JUE effect is active or the player rides a FlyingSwordEntity, tick defers to that source.
 * When flight is disabled, the player is ineligible, the player is in creative or spectator mode,
 * or qi runs low, tick takes back what it granted. Otherwise it grants mayfly and applies the
 * chosen speed. All state lives in persistent-data tags: the enabled flag, a marker that this code
 * granted mayfly, the speed before the grant, the chosen speed, and the last control state sent to
 * the client.
 */
package com.example.immortal_cultivation_mod.spell;

import com.example.immortal_cultivation_mod.attachment.CultivationLevels;
import com.example.immortal_cultivation_mod.attachment.ModAttachments;
import com.example.immortal_cultivation_mod.effect.ModEffects;
import com.example.immortal_cultivation_mod.entity.FlyingSwordEntity;
import com.example.immortal_cultivation_mod.event.ServerEvents;
import com.example.immortal_cultivation_mod.network.ModPayloads;
import com.example.immortal_cultivation_mod.particle.MethodQiParticleEffects;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class JindanCreativeFlight {
    public static final double BASE_TRAVEL_SPEED = 0.54D;
    /**
     * Deducted once every 20 ticks of flying, and tick also requires at least this much qi before
     * it grants flight.
     */
    private static final int QI_PER_SECOND = 100;
    /**
     * Caps one adjustSpeed request at 8 steps, so a single call moves the speed by at most 0.2.
     */
    private static final int MAX_SCROLL_STEPS_PER_PACKET = 8;
    /**
     * The baseline for the multiplier shown by adjustSpeed, so the maximum of 1.0 displays as
     * "20.0".
     */
    private static final float DEFAULT_FLYING_SPEED = 0.05F;
    private static final float MIN_FLYING_SPEED = 0.025F;
    private static final float MAX_FLYING_SPEED = 1.0F;
    private static final float FLYING_SPEED_STEP = 0.025F;
    /**
     * Speeds at or above 0.5, ten times the default, count as fast flight: tick emits a trail and
     * shouldUseElytraPose can return true.
     */
    private static final float ELYTRA_POSE_SPEED = 0.5F;
    private static final int FAST_FLIGHT_TRAIL_POINTS = 6;
    /**
     * Compared against the squared velocity, so movement must be at least 0.1 blocks per tick.
     */
    private static final double FAST_FLIGHT_MIN_MOVEMENT_SQR = 0.01D;
    private static final String ENABLED_TAG = "ImmortalCultivationJindanCreativeFlight";
    /**
     * Marks mayfly as given by this code, so revokeIfOwned only removes flight it granted.
     */
    private static final String GRANTED_TAG = "ImmortalCultivationJindanCreativeFlightGranted";
    private static final String WAS_AIRBORNE_TAG = "ImmortalCultivationJindanCreativeFlightAirborne";
    private static final String SPEED_TAG = "ImmortalCultivationJindanCreativeFlightSpeed";
    private static final String ORIGINAL_SPEED_TAG = "ImmortalCultivationJindanCreativeFlightOriginalSpeed";
    /**
     * Set once per external-flight period so the pre-grant speed is restored only once.
     */
    private static final String EXTERNAL_SPEED_SUSPENDED_TAG = "ImmortalCultivationJindanCreativeFlightSpeedSuspended";
    private static final String CONTROL_SYNC_INITIALIZED_TAG = "ImmortalCultivationJindanFlightControlSyncInitialized";
    private static final String CONTROL_ACTIVE_TAG = "ImmortalCultivationJindanFlightControlActive";

    private JindanCreativeFlight() {
    }

    /**
     * Sends an inactive control state right away. Revocation on disable waits for the next tick
     * while external flight is active.
     */
    public static void setEnabled(ServerPlayer player, boolean enabled) {
        player.getPersistentData().putBoolean(ENABLED_TAG, enabled);
        syncControlActive(player, false);
        if (!enabled && !hasExternalFlight(player)) {
            revokeIfOwned(player);
        }
    }

    public static boolean isEnabled(Player player) {
        return player.getPersistentData().getBoolean(ENABLED_TAG);
    }

    public static void tick(ServerPlayer player) {
        if (hasExternalFlight(player)) {
            suspendSelectedSpeedForExternalFlight(player);
            syncControlActive(player, false);
            return;
        }
        // Clearing this lets the next external-flight period restore the speed again.
        player.getPersistentData().remove(EXTERNAL_SPEED_SUSPENDED_TAG);

        boolean enabled = player.getPersistentData().getBoolean(ENABLED_TAG);
        var data = ModAttachments.getData(player);
        boolean eligible = CultivationLevels.getRealmIndex(data.cultivationLevel()) >= 3;
        if (!enabled || !eligible) {
            revokeIfOwned(player);
            return;
        }
        if (player.isCreative() || player.isSpectator()) {
            revokeIfOwned(player);
            return;
        }

        data = ModAttachments.getData(player);
        if (data.qi() < QI_PER_SECOND) {
            suspendForNoQi(player);
            return;
        }

        boolean ownsFlight = player.getPersistentData().getBoolean(GRANTED_TAG);
        // Another source already gave mayfly, so this code leaves the player's abilities
        // untouched.
        if (!ownsFlight && player.getAbilities().mayfly) {
            syncControlActive(player, false);
            return;
        }

        boolean abilitiesChanged = false;
        if (!ownsFlight) {
            // Records the speed before the grant so revokeIfOwned can put it back.
            player.getPersistentData().putFloat(ORIGINAL_SPEED_TAG, player.getAbilities().getFlyingSpeed());
            player.getAbilities().mayfly = true;
            player.getPersistentData().putBoolean(GRANTED_TAG, true);
            abilitiesChanged = true;
        } else if (!player.getPersistentData().contains(ORIGINAL_SPEED_TAG)) {
            player.getPersistentData().putFloat(ORIGINAL_SPEED_TAG, player.getAbilities().getFlyingSpeed());
        }

        // Re-asserts mayfly if something cleared it while the grant marker remained.
        if (!player.getAbilities().mayfly) {
            player.getAbilities().mayfly = true;
            abilitiesChanged = true;
        }
        syncControlActive(player, true);

        float selectedSpeed = selectedSpeed(player);
        if (Math.abs(player.getAbilities().getFlyingSpeed() - selectedSpeed) > 0.0001F) {
            player.getAbilities().setFlyingSpeed(selectedSpeed);
            abilitiesChanged = true;
        }

        // Flight stops only on landing after having been airborne. A player who starts flying
        // while standing keeps flying, because the airborne tag was cleared on the ground and is
        // only set once they leave it.
        if (player.onGround()) {
            if (player.getPersistentData().getBoolean(WAS_AIRBORNE_TAG) && player.getAbilities().flying) {
                player.getAbilities().flying = false;
                abilitiesChanged = true;
            }
            player.getPersistentData().remove(WAS_AIRBORNE_TAG);
        } else {
            player.getPersistentData().putBoolean(WAS_AIRBORNE_TAG, true);
        }

        if (player.getAbilities().flying && isFastFlightSpeed(selectedSpeed)) {
            emitFastFlightTrail(player);
        }

        // Charges 100 qi every 20 ticks. The check above guarantees at least 100 qi, so this step
        // cannot drive qi negative.
        if (player.getAbilities().flying && player.tickCount % 20 == 0) {
            ModAttachments.setData(player, data.withQi(data.qi() - QI_PER_SECOND));
            ServerEvents.syncPlayerData(player);
        }
        // A single onUpdateAbilities call covers every ability change made in this tick.
        if (abilitiesChanged) {
            player.onUpdateAbilities();
        }
    }

    /**
     * Copies only the enabled flag and the clamped chosen speed. The grant marker and stored
     * speeds are not copied, so tick grants flight again on its next run if the conditions still
     * hold.
     */
    public static void copyPersistentData(Player original, Player copy) {
        if (original.getPersistentData().getBoolean(ENABLED_TAG)) {
            copy.getPersistentData().putBoolean(ENABLED_TAG, true);
        }
        if (original.getPersistentData().contains(SPEED_TAG)) {
            copy.getPersistentData().putFloat(SPEED_TAG, clampSpeed(original.getPersistentData().getFloat(SPEED_TAG)));
        }
    }

    /**
     * Applies only while this code owns the player's flight and the player is actually flying.
     * Example: speed 0.05 with 12 requested steps is clamped to 8 steps, giving 0.05 + 8 × 0.025 =
     * 0.25, which displays as "5.0".
     */
    public static void adjustSpeed(ServerPlayer player, int requestedSteps) {
        var data = ModAttachments.getData(player);
        int realmIndex = CultivationLevels.getRealmIndex(data.cultivationLevel());
        if (requestedSteps == 0
                || !player.getPersistentData().getBoolean(ENABLED_TAG)
                || !player.getPersistentData().getBoolean(GRANTED_TAG)
                || realmIndex < 3
                || !player.getAbilities().flying
                || player.isCreative()
                || player.isSpectator()
                || hasExternalFlight(player)) {
            return;
        }

        int steps = Mth.clamp(requestedSteps, -MAX_SCROLL_STEPS_PER_PACKET, MAX_SCROLL_STEPS_PER_PACKET);
        float currentSpeed = selectedSpeed(player);
        float nextSpeed = clampSpeed(currentSpeed + steps * FLYING_SPEED_STEP);
        if (Math.abs(nextSpeed - currentSpeed) > 0.0001F) {
            player.getPersistentData().putFloat(SPEED_TAG, nextSpeed);
            player.getAbilities().setFlyingSpeed(nextSpeed);
            player.onUpdateAbilities();
        }

        // The message is sent even when the speed is already at a bound, so scrolling up at 1.0
        // still shows "20.0".
        String multiplier = String.format(Locale.ROOT, "%.1f", nextSpeed / DEFAULT_FLYING_SPEED);
        player.displayClientMessage(Component.translatable("message.immortal_cultivation_mod.jindan_flight_speed", multiplier), true);
    }

    /**
     * Makes the next syncControlActive call send its state even if it matches the stored value.
     */
    public static void resetControlSync(ServerPlayer player) {
        player.getPersistentData().remove(CONTROL_SYNC_INITIALIZED_TAG);
    }

    /**
     * Takes a plain Player and tolerates null. It is true only for fast flight that comes from
     * this ability, not from elytra gliding, YUFENG_JUE or a flying sword.
     */
    public static boolean shouldUseElytraPose(Player player) {
        return player != null
                && !player.isFallFlying()
                && player.getAbilities().flying
                && isFastFlightSpeed(player.getAbilities().getFlyingSpeed())
                && !player.hasEffect(ModEffects.YUFENG_JUE)
                && !(player.getVehicle() instanceof FlyingSwordEntity);
    }

    private static boolean isFastFlightSpeed(float speed) {
        // The tolerance lets a speed built from 0.025 steps count as 0.5 despite float rounding.
        return speed + 0.0001F >= ELYTRA_POSE_SPEED;
    }

    /**
     * Places six particles along the reverse of the motion. Example: velocity of length 1.0 gives
     * trailLength 1.5, so the points sit 0.25, 0.55, 0.85, 1.15, 1.45 and 1.75 blocks behind the
     * torso.
     */
    private static void emitFastFlightTrail(ServerPlayer player) {
        Vec3 movement = player.getDeltaMovement();
        if (movement.lengthSqr() < FAST_FLIGHT_MIN_MOVEMENT_SQR) {
            return;
        }

        List<SimpleParticleType> particles = MethodQiParticleEffects.particlesForPlayer(player);
        if (particles.isEmpty()) {
            return;
        }

        Vec3 direction = movement.normalize();
        Vec3 trailOrigin = player.position().add(0.0D, player.getBbHeight() * 0.48D, 0.0D);
        double trailLength = Mth.clamp(movement.length() * 1.5D, 1.2D, 3.0D);
        for (int pointIndex = 0; pointIndex < FAST_FLIGHT_TRAIL_POINTS; pointIndex++) {
            double distanceBehind = 0.25D + trailLength * pointIndex / (FAST_FLIGHT_TRAIL_POINTS - 1);
            Vec3 point = trailOrigin.subtract(direction.scale(distanceBehind));
            // Offsetting the index by tickCount rotates the particle types along the trail from
            // tick to tick.
            SimpleParticleType particle = particles.get(Math.floorMod(player.tickCount + pointIndex, particles.size()));
            player.serverLevel().sendParticles(particle, point.x, point.y, point.z, 1, 0.025D, 0.025D, 0.025D, 0.006D);
        }
    }

    /**
     * Always sends an inactive control state and clears the airborne tag, even when there is no
     * grant to undo.
     */
    private static void revokeIfOwned(ServerPlayer player) {
        syncControlActive(player, false);
        player.getPersistentData().remove(WAS_AIRBORNE_TAG);
        if (!player.getPersistentData().getBoolean(GRANTED_TAG)) {
            return;
        }
        if (hasExternalFlight(player)) {
            return;
        }

        player.getPersistentData().remove(GRANTED_TAG);
        player.getPersistentData().remove(EXTERNAL_SPEED_SUSPENDED_TAG);
        restoreOriginalSpeed(player);
        // Creative and spectator players keep their mayfly and flying flags, while the grant
        // marker and speed are still reset.
        if (!player.isCreative() && !player.isSpectator() && !hasExternalFlight(player)) {
            player.getAbilities().mayfly = false;
            player.getAbilities().flying = false;
        }
        player.onUpdateAbilities();
    }

    /**
     * The enabled flag stays set, so flight returns on a later tick once qi reaches 100 again.
     */
    private static void suspendForNoQi(ServerPlayer player) {
        revokeIfOwned(player);
    }

    /**
     * A missing tag yields the default, and stored values pass through clampSpeed.
     */
    private static float selectedSpeed(ServerPlayer player) {
        if (!player.getPersistentData().contains(SPEED_TAG)) {
            return DEFAULT_FLYING_SPEED;
        }
        return clampSpeed(player.getPersistentData().getFloat(SPEED_TAG));
    }

    private static float clampSpeed(float speed) {
        // NaN or infinite values fall back to the default instead of being clamped.
        if (!Float.isFinite(speed)) {
            return DEFAULT_FLYING_SPEED;
        }
        return Mth.clamp(speed, MIN_FLYING_SPEED, MAX_FLYING_SPEED);
    }

    private static void restoreOriginalSpeed(ServerPlayer player) {
        float originalSpeed = originalSpeed(player);
        // The tag is removed after reading so the next grant records a fresh pre-grant speed.
        player.getPersistentData().remove(ORIGINAL_SPEED_TAG);
        player.getAbilities().setFlyingSpeed(Float.isFinite(originalSpeed) ? originalSpeed : DEFAULT_FLYING_SPEED);
    }

    /**
     * Acts only when this code owns flight and YUFENG_JUE is active while the player is not riding
     * a sword. It sets the flying speed back to the pre-grant value once per external period.
     */
    private static void suspendSelectedSpeedForExternalFlight(ServerPlayer player) {
        if (!player.getPersistentData().getBoolean(GRANTED_TAG)
                || player.getVehicle() instanceof FlyingSwordEntity
                || !player.hasEffect(ModEffects.YUFENG_JUE)
                || player.getPersistentData().getBoolean(EXTERNAL_SPEED_SUSPENDED_TAG)) {
            return;
        }

        player.getPersistentData().putBoolean(EXTERNAL_SPEED_SUSPENDED_TAG, true);
        float originalSpeed = originalSpeed(player);
        if (Math.abs(player.getAbilities().getFlyingSpeed() - originalSpeed) > 0.0001F) {
            player.getAbilities().setFlyingSpeed(originalSpeed);
            player.onUpdateAbilities();
        }
    }

    private static float originalSpeed(ServerPlayer player) {
        float originalSpeed = player.getPersistentData().contains(ORIGINAL_SPEED_TAG)
                ? player.getPersistentData().getFloat(ORIGINAL_SPEED_TAG)
                : DEFAULT_FLYING_SPEED;
        return Float.isFinite(originalSpeed) ? originalSpeed : DEFAULT_FLYING_SPEED;
    }

    private static boolean hasExternalFlight(ServerPlayer player) {
        return player.hasEffect(ModEffects.YUFENG_JUE) || player.getVehicle() instanceof FlyingSwordEntity;
    }

    /**
     * Sends the payload on the first call after a reset and afterwards only when the active state
     * changes.
     */
    private static void syncControlActive(ServerPlayer player, boolean active) {
        boolean initialized = player.getPersistentData().getBoolean(CONTROL_SYNC_INITIALIZED_TAG);
        boolean previous = player.getPersistentData().getBoolean(CONTROL_ACTIVE_TAG);
        if (initialized && previous == active) {
            return;
        }
        player.getPersistentData().putBoolean(CONTROL_SYNC_INITIALIZED_TAG, true);
        player.getPersistentData().putBoolean(CONTROL_ACTIVE_TAG, active);
        ModPayloads.syncJindanFlightControlState(player, active);
    }
}
