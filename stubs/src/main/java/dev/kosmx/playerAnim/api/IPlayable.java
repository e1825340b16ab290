// Stand-in for playerAnimator's IPlayable: a loaded animation that can be started.
package dev.kosmx.playerAnim.api;

import dev.kosmx.playerAnim.api.layered.IAnimation;

public interface IPlayable {
    IAnimation playAnimation();
}
