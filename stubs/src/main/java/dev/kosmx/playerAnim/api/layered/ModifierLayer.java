// Stand-in for playerAnimator's ModifierLayer: a layer of a player's animation stack holding one animation and its modifiers.
package dev.kosmx.playerAnim.api.layered;

import java.util.ArrayList;
import java.util.List;

import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;

public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private final List<AbstractModifier> modifiers = new ArrayList<>();
    private T animation;

    public void setAnimation(T animation) {
        this.animation = animation;
    }

    public T getAnimation() {
        return animation;
    }

    public void addModifierLast(AbstractModifier modifier) {
        modifiers.add(modifier);
    }

    public List<AbstractModifier> modifiers() {
        return List.copyOf(modifiers);
    }

    @Override
    public boolean isActive() {
        return animation != null && animation.isActive();
    }
}
