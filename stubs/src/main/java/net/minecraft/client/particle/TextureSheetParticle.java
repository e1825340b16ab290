// Stand-in for Minecraft's TextureSheetParticle: a particle drawn as one square of the size quadSize, facing the
// camera unless turned, with an image from its sprite set.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class TextureSheetParticle extends Particle {
    protected float quadSize = 0.1F;
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    public void setSpriteFromAge(SpriteSet sprites) {
        if (!removed) {
            sprite = sprites.get(age, lifetime);
        }
    }

    public TextureAtlasSprite getSprite() {
        return sprite;
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        // Turns only by roll and not with the camera as in the game, so the square stays in the
        // world's xy plane.
        renderRotatedQuad(buffer, camera, new Quaternionf().rotationZ(Mth.lerp(partialTicks, oRoll, roll)), partialTicks);
    }

    /** The square's four corners, turned and placed relative to the camera, go to the buffer with the light. */
    protected void renderRotatedQuad(VertexConsumer buffer, Camera camera, Quaternionf rotation, float partialTicks) {
        Vec3 eye = camera.getPosition();
        float px = (float) (Mth.lerp(partialTicks, xo, x) - eye.x);
        float py = (float) (Mth.lerp(partialTicks, yo, y) - eye.y);
        float pz = (float) (Mth.lerp(partialTicks, zo, z) - eye.z);
        for (float[] corner : new float[][] {{1, -1}, {1, 1}, {-1, 1}, {-1, -1}}) {
            Vector3f vertex = new Vector3f(corner[0], corner[1], 0.0F).rotate(rotation).mul(quadSize).add(px, py, pz);
            buffer.addVertex(new Matrix4f(), vertex.x(), vertex.y(), vertex.z())
                    .setColor((int) (rCol * 255), (int) (gCol * 255), (int) (bCol * 255), (int) (alpha * 255))
                    .setLight(getLightColor(partialTicks));
        }
    }
}
