// Stand-in for Minecraft (Blaze3D): a stack of transformation matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        poses.addLast(new Pose(new Matrix4f(last().pose())));
    }

    public void popPose() {
        poses.removeLast();
    }

    public Pose last() {
        return poses.getLast();
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        last().pose().translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        last().pose().scale(x, y, z);
    }

    /** Maps a point through the current pose. */
    public Vector3f transform(float x, float y, float z) {
        return last().pose().transformPosition(x, y, z, new Vector3f());
    }

    /**
     * Holds only the position matrix, unlike Minecraft, whose Pose also keeps a normal matrix that
     * scale updates.
     */
    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f pose() { return pose; }
    }
}
