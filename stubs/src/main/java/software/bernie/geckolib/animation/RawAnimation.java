// Stand-in for GeckoLib's RawAnimation: a queue of named animations, each played once or looped.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<String> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenLoop(String animation) {
        stages.add(animation + " (loop)");
        return this;
    }

    public RawAnimation thenWait(int ticks) {
        stages.add("wait " + ticks);
        return this;
    }

    public RawAnimation thenPlayAndHold(String animation) {
        stages.add(animation + " (hold)");
        return this;
    }

    public RawAnimation thenPlay(String animation) {
        stages.add(animation);
        return this;
    }

    public List<String> stages() {
        return List.copyOf(stages);
    }
}
