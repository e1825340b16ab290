// Stand-in for playerAnimator's IAnimation: an animation playing on a player.
package dev.kosmx.playerAnim.api.layered;

public interface IAnimation {
    boolean isActive();
}
