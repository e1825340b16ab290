// Stand-in for GeckoLib's GeoModel: where an animatable's model, texture and animations are found. The model and
// animation files are read from the client's resources, and a missing one fails as in GeckoLib.
package software.bernie.geckolib.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import standin.Assets;

public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** The model file's first geometry with all its bones. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        JsonObject geometry = read(location, "model").getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        List<GeoBone> bones = new ArrayList<>();
        // Every bone in the file becomes top-level here, parents ignored; GeckoLib nests a bone
        // under its parent.
        geometry.getAsJsonArray("bones").forEach(bone -> bones.add(new GeoBone(bone.getAsJsonObject().get("name").getAsString())));
        return new BakedGeoModel(bones);
    }

    /** The named animation of the animatable's animation file, or null when the file has none by that name. */
    public Animation getAnimation(T animatable, String name) {
        return read(getAnimationResource(animatable), "animation file").getAsJsonObject("animations").has(name) ? new Animation(name) : null;
    }

    /** Each of the animatable's controllers picks its animation for the frame. */
    @SuppressWarnings("unchecked")
    public void handleAnimations(T animatable, AnimationState<T> state) {
        for (AnimationController<?> controller : animatable.getAnimatableInstanceCache().controllers()) {
            ((AnimationController<T>) controller).process(this, state);
        }
    }

    /** Reads the model, animates it for the frame and puts its origin into the buffer; nothing more is drawn here. */
    public void draw(T animatable, AnimationState<T> state, PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        getBakedModel(getModelResource(animatable));
        handleAnimations(animatable, state);
        buffer.addVertex(poseStack.last().pose(), 0.0F, 0.0F, 0.0F).setLight(packedLight).setOverlay(packedOverlay);
    }

    private static JsonObject read(ResourceLocation location, String kind) {
        return Assets.readJson(location).orElseThrow(() -> new IllegalStateException(location + ": Unable to find " + kind));
    }
}
