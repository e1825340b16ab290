// Stand-in for GeckoLib's AnimationController: a named controller whose handler picks the animation to play, looked up in
// the model's animation file.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerableAnimations = new LinkedHashMap<>();
    private Animation currentAnimation;

    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.handler = handler;
    }

    /** An animation the server may start on this controller by name. */
    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public Map<String, RawAnimation> triggerableAnimations() {
        return Map.copyOf(triggerableAnimations);
    }

    public String getName() {
        return name;
    }

    /**
     * Asks the handler for this frame's animation and looks up each of its stages; when the file lacks one, the
     * controller plays nothing.
     */
    public void process(GeoModel<T> model, AnimationState<T> state) {
        currentAnimation = null;
        if (handler.handle(state) == PlayState.STOP || state.getAnimation() == null) {
            return;
        }
        List<Animation> queue = new ArrayList<>();
        for (RawAnimation.Stage stage : state.getAnimation().getAnimationStages()) {
            if (!stage.animationName().equals(RawAnimation.Stage.WAIT)) {
                queue.add(model.getAnimation(animatable, stage.animationName()));
            }
        }
        // Only the first stage is kept, so later stages never play, unlike GeckoLib, which plays
        // the stages in turn.
        currentAnimation = queue.contains(null) || queue.isEmpty() ? null : queue.getFirst();
    }

    /** The animation the controller plays, or null. */
    public Animation getCurrentAnimation() {
        return currentAnimation;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
