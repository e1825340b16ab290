// Stand-in for Mojang's PoseStack: the stack of translations, turns and scales that drawing goes through.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Matrix4f> poses = new ArrayDeque<>();
    private Matrix4f pose = new Matrix4f();

    public void pushPose() {
        poses.push(new Matrix4f(pose));
    }

    public void popPose() {
        pose = poses.pop();
    }

    public void translate(float x, float y, float z) {
        pose.translate(x, y, z);
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        pose.scale(x, y, z);
    }

    public void mulPose(Quaternionf rotation) {
        pose.rotate(rotation);
    }

    /** The current pose, for vertices. */
    public Pose last() {
        // Returns a copy, whereas Minecraft's last() returns the live top pose.
        return new Pose(new Matrix4f(pose));
    }

    public record Pose(Matrix4f pose) {
    }

    /** The current scale along x. */
    public float scale() {
        return pose.getScale(new Vector3f()).x;
    }

    /** Where a point of the current pose lands on the screen. */
    public float screenX(float x) {
        return pose.transformPosition(new Vector3f(x, 0.0F, 0.0F)).x;
    }

    public float screenY(float y) {
        return pose.transformPosition(new Vector3f(0.0F, y, 0.0F)).y;
    }
}
