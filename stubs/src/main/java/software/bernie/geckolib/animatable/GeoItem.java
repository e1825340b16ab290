// Stand-in for GeckoLib's GeoItem: an item drawn with a GeckoLib model.
package software.bernie.geckolib.animatable;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public interface GeoItem extends GeoAnimatable {
    String ID_TAG = "GeckoLibID";

    /** The id the stack's animations go by, kept on the stack; the first time it is counted up. */
    static long getOrAssignId(ItemStack stack, ServerLevel level) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains(ID_TAG)) {
            // Ids count from 1 and restart every run; GeckoLib keeps its counter in the world's
            // saved data.
            tag.putLong(ID_TAG, NEXT_ID.incrementAndGet());
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return tag.getLong(ID_TAG);
    }

    java.util.concurrent.atomic.AtomicLong NEXT_ID = new java.util.concurrent.atomic.AtomicLong();

    /** Lets the server start the item's triggerable animations; the stand-in starts none, so nothing is kept. */
    static void registerSyncedAnimatable(GeoAnimatable animatable) {
    }

    /** Starts a triggerable animation for the clients around the entity; nothing is drawn here, so nothing starts. */
    default void triggerAnim(Entity relatedEntity, long instanceId, String controllerName, String animName) {
    }

    /** The client asks for the item's renderer here; nothing asks in the stand-in. */
    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
    }
}
