// Stand-in for playerAnimator's PlayerAnimationAccess: each client player's animation stack, and the event that fills a new one.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import net.minecraft.client.player.AbstractClientPlayer;

public final class PlayerAnimationAccess {
    public static final RegisterAnimationEvent REGISTER_ANIMATION_EVENT = new RegisterAnimationEvent();
    private static final Map<AbstractClientPlayer, AnimationStack> STACKS = new WeakHashMap<>();

    private PlayerAnimationAccess() {
    }

    /** A player's stack is made, and the event's listeners fill it, the first time it is asked for. */
    public static AnimationStack getPlayerAnimLayer(AbstractClientPlayer player) {
        return STACKS.computeIfAbsent(player, created -> {
            AnimationStack stack = new AnimationStack();
            REGISTER_ANIMATION_EVENT.listeners.forEach(listener -> listener.registerAnimation(created, stack));
            return stack;
        });
    }

    public static final class RegisterAnimationEvent {
        private final List<AnimationRegister> listeners = new ArrayList<>();

        public void register(AnimationRegister listener) {
            listeners.add(listener);
        }
    }

    @FunctionalInterface
    public interface AnimationRegister {
        void registerAnimation(AbstractClientPlayer player, AnimationStack animationStack);
    }
}
