// Stand-in for playerAnimator's PlayerAnimationRegistry: the animations loaded from the resource packs; none are loaded here.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.IPlayable;
import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationRegistry {
    private PlayerAnimationRegistry() {
    }

    /** Null for an animation that no pack holds. */
    public static IPlayable getAnimation(ResourceLocation id) {
        return null;
    }
}
