// Stand-in for Minecraft's KeyMapping: a named key, whether it is down, and its clicks not yet handled.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private boolean isDown;
    private int clickCount;

    /** The default key and the category only show in the host's controls screen, so they are not kept. */
    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isDown() {
        return isDown;
    }

    /** The keyboard or mouse presses or releases the key; a press counts one click. */
    public void setDown(boolean value) {
        // Minecraft's setDown counts no click; here a press does.
        if (value && !isDown) {
            clickCount++;
        }
        isDown = value;
    }

    /** Takes one click that was not handled yet; false when there is none. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }
}
