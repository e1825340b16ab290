// Stand-in for playerAnimator's AbstractModifier: something that changes how a layer's animation plays.
package dev.kosmx.playerAnim.api.layered.modifier;

public abstract class AbstractModifier {
}
