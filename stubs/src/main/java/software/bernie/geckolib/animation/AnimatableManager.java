// Stand-in for GeckoLib's AnimatableManager: the controllers registered for an animatable.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public class AnimatableManager {
    public static class ControllerRegistrar {
        private final List<AnimationController<?>> controllers = new ArrayList<>();

        public ControllerRegistrar add(AnimationController<?>... added) {
            controllers.addAll(List.of(added));
            return this;
        }

        public List<AnimationController<?>> controllers() {
            return List.copyOf(controllers);
        }
    }
}
