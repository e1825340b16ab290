// Stand-in for GeckoLib's Animation: one named animation of an animation file.
package software.bernie.geckolib.animation;

public record Animation(String name) {
}
