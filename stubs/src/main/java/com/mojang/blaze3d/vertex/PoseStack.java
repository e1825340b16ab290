// Stand-in for Mojang's PoseStack: the stack of translations and scales that drawing goes through.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<float[]> poses = new ArrayDeque<>();
    private float[] pose = {0.0F, 0.0F, 1.0F};

    public void pushPose() {
        poses.push(pose.clone());
    }

    public void popPose() {
        pose = poses.pop();
    }

    public void translate(float x, float y, float z) {
        pose[0] += x * pose[2];
        pose[1] += y * pose[2];
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    /** Only uniform scales are kept; x stands for both. */
    public void scale(float x, float y, float z) {
        pose[2] *= x;
    }

    /** Turns are not kept: nothing is drawn. */
    public void mulPose(Quaternionf rotation) {
    }

    /** The current pose, for vertices. */
    public Pose last() {
        return new Pose(new Matrix4f().translate(pose[0], pose[1], 0.0F).scale(pose[2]));
    }

    public record Pose(Matrix4f pose) {
    }

    /** The current scale. */
    public float scale() {
        return pose[2];
    }

    /** Where a point of the current pose lands on the screen. */
    public float screenX(float x) {
        return pose[0] + x * pose[2];
    }

    public float screenY(float y) {
        return pose[1] + y * pose[2];
    }
}
