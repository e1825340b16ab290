// Stand-in for GeckoLib's GeoEntity: an entity drawn with a GeckoLib model.
package software.bernie.geckolib.animatable;

public interface GeoEntity extends GeoAnimatable {
}
