// Stand-in for playerAnimator's FirstPersonModifier: which parts of an animation show in first person.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;

/**
 * Here it only stores the chosen mode and config; nothing reads them back to change how the
 * layer's animation shows in first person.
 */
public class FirstPersonModifier extends AbstractModifier {
    private FirstPersonMode mode = FirstPersonMode.NONE;
    private FirstPersonConfigEnum config = FirstPersonConfigEnum.DEFAULT;

    public void setCurrentFirstPersonMode(FirstPersonMode mode) {
        this.mode = mode;
    }

    public FirstPersonMode getCurrentFirstPersonMode() {
        return mode;
    }

    public void setCurrentFirstPersonConfig(FirstPersonConfigEnum config) {
        this.config = config;
    }

    public FirstPersonConfigEnum getCurrentFirstPersonConfig() {
        return config;
    }

    public enum FirstPersonConfigEnum {
        DEFAULT,
        ENABLE_BOTH_ARMS,
        ONLY_RIGHT_ARM_AND_ITEM,
        ONLY_LEFT_ARM_AND_ITEM
    }
}
