// Stand-in for GeckoLib's AnimatableInstanceCache: the animation state kept for an animatable, with its controllers.
package software.bernie.geckolib.animatable.instance;

import java.util.List;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;

public class AnimatableInstanceCache {
    private final GeoAnimatable animatable;
    private List<AnimationController<?>> controllers;

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    public GeoAnimatable getAnimatable() {
        return animatable;
    }

    /** The animatable's controllers, registered the first time they are asked for. */
    public List<AnimationController<?>> controllers() {
        if (controllers == null) {
            AnimatableManager.ControllerRegistrar registrar = new AnimatableManager.ControllerRegistrar();
            animatable.registerControllers(registrar);
            controllers = registrar.controllers();
        }
        return controllers;
    }
}
