// Stand-in for Minecraft: the world renderer's line-box helper.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class LevelRenderer {
    private LevelRenderer() {}

    /** Writes the twelve edges of the box as lines (two vertices each), placed by the pose. */
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, double minX, double minY,
            double minZ, double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
        Matrix4f pose = poseStack.last().pose();
        double[] xs = {minX, maxX};
        double[] ys = {minY, maxY};
        double[] zs = {minZ, maxZ};
        for (int a = 0; a < 2; a++) {
            for (int b = 0; b < 2; b++) {
                line(pose, consumer, xs[0], ys[a], zs[b], xs[1], ys[a], zs[b], red, green, blue, alpha);
                line(pose, consumer, xs[a], ys[0], zs[b], xs[a], ys[1], zs[b], red, green, blue, alpha);
                line(pose, consumer, xs[a], ys[b], zs[0], xs[a], ys[b], zs[1], red, green, blue, alpha);
            }
        }
    }

    private static void line(Matrix4f pose, VertexConsumer consumer, double x0, double y0, double z0,
            double x1, double y1, double z1, float r, float g, float b, float a) {
        vertex(pose, consumer, x0, y0, z0, r, g, b, a);
        vertex(pose, consumer, x1, y1, z1, r, g, b, a);
    }

    private static void vertex(Matrix4f pose, VertexConsumer consumer, double x, double y, double z,
            float r, float g, float b, float a) {
        Vector3f p = pose.transformPosition((float) x, (float) y, (float) z, new Vector3f());
        consumer.addVertex(p.x(), p.y(), p.z()).setColor(r, g, b, a);
    }
}
