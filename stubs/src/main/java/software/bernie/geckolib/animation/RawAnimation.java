// Stand-in for GeckoLib's RawAnimation: a queue of named animations, each played once, looped or held, and waits.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenLoop(String animation) {
        stages.add(new Stage(animation, "loop", 0));
        return this;
    }

    public RawAnimation thenWait(int ticks) {
        stages.add(new Stage(Stage.WAIT, "play once", ticks));
        return this;
    }

    public RawAnimation thenPlayAndHold(String animation) {
        stages.add(new Stage(animation, "hold on last frame", 0));
        return this;
    }

    public RawAnimation thenPlay(String animation) {
        stages.add(new Stage(animation, "play once", 0));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return List.copyOf(stages);
    }

    /**
     * The loop type here is a plain string such as "loop" or "play once", where GeckoLib's Stage
     * holds a LoopType.
     */
    public record Stage(String animationName, String loopType, int additionalTicks) {
        public static final String WAIT = "internal.wait";
    }
}
