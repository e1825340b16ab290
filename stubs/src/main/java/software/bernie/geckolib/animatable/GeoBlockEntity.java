// Stand-in for GeckoLib's GeoBlockEntity: a block entity drawn with a GeckoLib model.
package software.bernie.geckolib.animatable;

public interface GeoBlockEntity extends GeoAnimatable {
}
