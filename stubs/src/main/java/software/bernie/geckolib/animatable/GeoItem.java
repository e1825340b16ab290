// Stand-in for GeckoLib's GeoItem: an item drawn with a GeckoLib model.
package software.bernie.geckolib.animatable;

import java.util.function.Consumer;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public interface GeoItem extends GeoAnimatable {
    /** The client asks for the item's renderer here; nothing asks in the stand-in. */
    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
    }
}
