/*
 * Drives client-side player animations for weapon combos, blocking and the fuchen binding pose
 * through the playerAnimator library. Each player gets two layers in their animation stack: a
 * combo layer at priority 1000 and a binding layer at 990, added when the library fires its
 * registration event or created lazily on first use. play(UUID, int) turns an index or signal code
 * into an animation or a binding start or stop, while tickBindingPoses, run each client tick,
 * keeps binding poses alive from visible plume entities. Layers and modifiers live in weak maps
 * keyed by player objects; binding bookkeeping is keyed by UUID so it holds even while the player
 * entity is absent.
 */
package com.example.immortal_cultivation_mod.client;

import com.example.immortal_cultivation_mod.entity.FuchenBindingPlumeEntity;
import com.example.immortal_cultivation_mod.network.CombatPayloads;

import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.FirstPersonModifier;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class SwordComboAnimations {
    /**
     * Ordinary combo animations; any index that matches no special code is wrapped onto this
     * array.
     */
    private static final ResourceLocation[] ANIMATION_IDS = new ResourceLocation[] {
            ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "sword_1"),
            ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "sword_2"),
            ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "sword_3")
    };
    private static final ResourceLocation SPEAR_HEAVY_THRUST_ID =
            ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "spear_heavy_thrust");
    private static final ResourceLocation WEAPON_BLOCK_ID =
            ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "weapon_block");
    private static final ResourceLocation FUCHEN_HEAVY_SPIN_ID =
            ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "fuchen_heavy_spin");
    private static final ResourceLocation FUCHEN_BIND_ID =
            ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "fuchen_bind");
    private static final ResourceLocation XIUJIAN_FIRE_RIGHT_ID =
            ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "xiujian_fire_right");
    private static final ResourceLocation XIUJIAN_FIRE_LEFT_ID =
            ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "xiujian_fire_left");
    private static final ResourceLocation WHIP_HEAVY_ID =
            ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", "whip_heavy");
    /**
     * The binding layer uses a lower priority than the combo layer, so both can hold animations at
     * once in the same stack.
     */
    private static final int BIND_LAYER_PRIORITY = 990;
    private static final int LAYER_PRIORITY = 1000;
    /**
     * Weak keys let entries for discarded player objects be dropped without explicit cleanup.
     */
    private static final Map<AbstractClientPlayer, ModifierLayer<IAnimation>> LAYERS = new WeakHashMap<>();
    private static final Map<AbstractClientPlayer, ModifierLayer<IAnimation>> BIND_LAYERS = new WeakHashMap<>();
    private static final Map<AbstractClientPlayer, Boolean> BIND_POSE_APPLIED = new WeakHashMap<>();
    /**
     * Only the combo layer's modifier is stored here, so block-mode switching never touches the
     * binding layer's first-person setup.
     */
    private static final Map<AbstractClientPlayer, FirstPersonModifier> FIRST_PERSON_MODIFIERS = new WeakHashMap<>();
    private static final Set<UUID> BINDING_PLAYERS = new HashSet<>();
    /**
     * Consecutive ticks each binding player has gone without a visible plume; reset to 0 by start
     * signals and by a plume being seen.
     */
    private static final Map<UUID, Integer> BINDING_MISSING_TICKS = new HashMap<>();
    private static boolean registered;

    private SwordComboAnimations() {
    }

    /**
     * Idempotent: the flag makes repeated calls add the listener only once, so each new stack gets
     * exactly one pair of layers from here.
     */
    public static void register() {
        if (registered) {
            return;
        }

        registered = true;
        PlayerAnimationAccess.REGISTER_ANIMATION_EVENT.register((player, animationStack) -> {
            ModifierLayer<IAnimation> bindLayer = createBindingLayer();
            animationStack.addAnimLayer(BIND_LAYER_PRIORITY, bindLayer);
            BIND_LAYERS.put(player, bindLayer);
            ModifierLayer<IAnimation> layer = createLayer(player);
            animationStack.addAnimLayer(LAYER_PRIORITY, layer);
            LAYERS.put(player, layer);
        });
    }

    // Negative indices are special signals: the binding codes start and stop the binding pose, the rest select named animations.
    public static void play(UUID playerId, int slashIndex) {
        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.level == null) {
            return;
        }

        // May be null if the player isn't loaded; binding signals still update the UUID
        // bookkeeping so tickBindingPoses can act on it later.
        Player player = minecraft.level.getPlayerByUUID(playerId);

        // A start with no plume ever seen still gets the grace period: the counter starts at 0,
        // and the pose stops on the eleventh tick.
        if (slashIndex == CombatPayloads.FUCHEN_BIND_ANIMATION_START) {
            BINDING_PLAYERS.add(playerId);
            BINDING_MISSING_TICKS.put(playerId, 0);
            if (player instanceof AbstractClientPlayer clientPlayer) {
                ensureBindingPose(clientPlayer);
            }
            return;
        }
        if (slashIndex == CombatPayloads.FUCHEN_BIND_ANIMATION_STOP) {
            BINDING_PLAYERS.remove(playerId);
            BINDING_MISSING_TICKS.remove(playerId);
            if (player instanceof AbstractClientPlayer clientPlayer) {
                stopBindingPose(clientPlayer);
            }
            return;
        }

        if (player instanceof AbstractClientPlayer clientPlayer) {
            play(clientPlayer, slashIndex);
        }
    }

    private static void play(AbstractClientPlayer player, int slashIndex) {
        // Created lazily for players whose stack existed before the registration listener added
        // layers.
        ModifierLayer<IAnimation> layer = getOrCreateLayer(player);

        // Block stop clears the combo animation and restores the right-arm-only first-person view.
        if (slashIndex == CombatPayloads.BLOCK_ANIMATION_STOP) {
            layer.setAnimation(null);
            setFirstPersonBlockMode(player, false);
            return;
        }

        // Block start plays the block animation with both arms shown in first person. If the
        // animation is missing, only the view changes.
        if (slashIndex == CombatPayloads.BLOCK_ANIMATION_START) {
            setFirstPersonBlockMode(player, true);
            IPlayable animation = PlayerAnimationRegistry.getAnimation(WEAPON_BLOCK_ID);

            if (animation != null) {
                layer.setAnimation(animation.playAnimation());
            }
            return;
        }

        // Every remaining code resets first person to right arm only; the left fire animation then
        // switches back to both arms.
        setFirstPersonBlockMode(player, false);
        ResourceLocation animationId;

        if (slashIndex == CombatPayloads.SPEAR_HEAVY_THRUST_ANIMATION) {
            animationId = SPEAR_HEAVY_THRUST_ID;
        } else if (slashIndex == CombatPayloads.FUCHEN_HEAVY_SPIN_ANIMATION) {
            animationId = FUCHEN_HEAVY_SPIN_ID;
        } else if (slashIndex == CombatPayloads.XIUJIAN_FIRE_RIGHT_ANIMATION) {
            animationId = XIUJIAN_FIRE_RIGHT_ID;
        } else if (slashIndex == CombatPayloads.XIUJIAN_FIRE_LEFT_ANIMATION) {
            setFirstPersonBlockMode(player, true);
            animationId = XIUJIAN_FIRE_LEFT_ID;
        } else if (slashIndex == CombatPayloads.WHIP_HEAVY_ANIMATION) {
            animationId = WHIP_HEAVY_ID;
        } else {
            // floorMod keeps the index in range for any int: 4 gives 1 (sword_2), -4 gives 2
            // (sword_3).
            animationId = ANIMATION_IDS[Math.floorMod(slashIndex, ANIMATION_IDS.length)];
        }

        // An unregistered animation leaves whatever the layer was already playing untouched.
        IPlayable animation = PlayerAnimationRegistry.getAnimation(animationId);

        if (animation != null) {
            layer.setAnimation(animation.playAnimation());
        }
    }

    /**
     * Call this once per client tick. A visible plume owned by a player keeps that player's
     * binding pose on, even without a binding start signal.
     */
    public static void tickBindingPoses() {
        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.level == null) {
            clearBindingPoses();
            return;
        }

        Set<UUID> visibleBindings = new HashSet<>();

        // A plume counts only when its owner resolves to a client player; seeing it resets that
        // owner's missing counter and reapplies the pose.
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity instanceof FuchenBindingPlumeEntity plume
                    && plume.getOwnerEntity() instanceof AbstractClientPlayer owner) {
                UUID ownerId = owner.getUUID();
                visibleBindings.add(ownerId);
                BINDING_PLAYERS.add(ownerId);
                BINDING_MISSING_TICKS.put(ownerId, 0);
                ensureBindingPose(owner);
            }
        }

        // Keep the pose for a short grace period after the plume disappears before stopping it.
        for (UUID playerId : new HashSet<>(BINDING_PLAYERS)) {
            if (visibleBindings.contains(playerId)) {
                continue;
            }

            // merge stores 1 when no count exists, otherwise adds 1, so the value counts
            // consecutive ticks without a plume.
            int missingTicks = BINDING_MISSING_TICKS.merge(playerId, 1, Integer::sum);
            Player player = minecraft.level.getPlayerByUUID(playerId);

            // Counts 1 to 10 keep the pose; the eleventh straight tick without a plume clears the
            // bookkeeping and stops it.
            if (missingTicks <= 10) {
                if (player instanceof AbstractClientPlayer clientPlayer) {
                    ensureBindingPose(clientPlayer);
                }
                continue;
            }

            BINDING_PLAYERS.remove(playerId);
            BINDING_MISSING_TICKS.remove(playerId);
            if (player instanceof AbstractClientPlayer clientPlayer) {
                stopBindingPose(clientPlayer);
            }
        }
    }

    /**
     * Skips only when the pose was applied and the animation is still active; a finished or
     * replaced animation is restarted, so repeated calls keep the pose looping.
     */
    private static void ensureBindingPose(AbstractClientPlayer player) {
        ModifierLayer<IAnimation> layer = getOrCreateBindingLayer(player);
        IAnimation current = layer.getAnimation();

        if (Boolean.TRUE.equals(BIND_POSE_APPLIED.get(player)) && current != null && current.isActive()) {
            return;
        }

        IPlayable animation = PlayerAnimationRegistry.getAnimation(FUCHEN_BIND_ID);

        // The applied flag stays unset here, so the next call tries the lookup again.
        if (animation == null) {
            return;
        }

        layer.setAnimation(animation.playAnimation());
        BIND_POSE_APPLIED.put(player, true);
    }

    /**
     * Looks the layer up without creating it, so stopping never adds a layer to a player who never
     * had one.
     */
    private static void stopBindingPose(AbstractClientPlayer player) {
        ModifierLayer<IAnimation> layer = BIND_LAYERS.get(player);

        if (layer != null) {
            layer.setAnimation(null);
        }

        BIND_POSE_APPLIED.remove(player);
    }

    /**
     * Used when no level is loaded; layers stay in BIND_LAYERS and are only emptied of animations.
     */
    private static void clearBindingPoses() {
        for (ModifierLayer<IAnimation> layer : BIND_LAYERS.values()) {
            layer.setAnimation(null);
        }

        BIND_POSE_APPLIED.clear();
        BINDING_PLAYERS.clear();
        BINDING_MISSING_TICKS.clear();
    }

    private static ModifierLayer<IAnimation> getOrCreateLayer(AbstractClientPlayer player) {
        ModifierLayer<IAnimation> layer = LAYERS.get(player);

        if (layer != null) {
            return layer;
        }

        layer = createLayer(player);

        // Attaches the new layer to the player's existing stack at the combo priority, as the
        // registration listener would have.
        PlayerAnimationAccess.getPlayerAnimLayer(player).addAnimLayer(LAYER_PRIORITY, layer);
        LAYERS.put(player, layer);

        return layer;
    }

    private static ModifierLayer<IAnimation> getOrCreateBindingLayer(AbstractClientPlayer player) {
        ModifierLayer<IAnimation> layer = BIND_LAYERS.get(player);

        if (layer != null) {
            return layer;
        }

        layer = createBindingLayer();

        PlayerAnimationAccess.getPlayerAnimLayer(player).addAnimLayer(BIND_LAYER_PRIORITY, layer);
        BIND_LAYERS.put(player, layer);

        return layer;
    }

    /**
     * Its modifier is not kept, so the binding layer's first-person view stays right arm and item
     * only.
     */
    private static ModifierLayer<IAnimation> createBindingLayer() {
        ModifierLayer<IAnimation> layer = new ModifierLayer<>();
        FirstPersonModifier firstPerson = new FirstPersonModifier();
        firstPerson.setCurrentFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL);
        firstPerson.setCurrentFirstPersonConfig(FirstPersonModifier.FirstPersonConfigEnum.ONLY_RIGHT_ARM_AND_ITEM);
        layer.addModifierLast(firstPerson);
        return layer;
    }

    /**
     * Recording the modifier per player is what lets setFirstPersonBlockMode switch this layer's
     * first-person view later.
     */
    private static ModifierLayer<IAnimation> createLayer(AbstractClientPlayer player) {
        ModifierLayer<IAnimation> layer = new ModifierLayer<>();
        FirstPersonModifier firstPerson = new FirstPersonModifier();
        firstPerson.setCurrentFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL);
        firstPerson.setCurrentFirstPersonConfig(FirstPersonModifier.FirstPersonConfigEnum.ONLY_RIGHT_ARM_AND_ITEM);
        layer.addModifierLast(firstPerson);
        FIRST_PERSON_MODIFIERS.put(player, firstPerson);
        return layer;
    }

    /**
     * Does nothing for a player with no combo layer yet; play avoids that by getting or creating
     * the layer first.
     */
    private static void setFirstPersonBlockMode(AbstractClientPlayer player, boolean blocking) {
        FirstPersonModifier modifier = FIRST_PERSON_MODIFIERS.get(player);

        if (modifier != null) {
            modifier.setCurrentFirstPersonConfig(blocking
                    ? FirstPersonModifier.FirstPersonConfigEnum.ENABLE_BOTH_ARMS
                    : FirstPersonModifier.FirstPersonConfigEnum.ONLY_RIGHT_ARM_AND_ITEM);
        }
    }
}
