// Stand-in for Minecraft: the world renderer's line-box helper.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public final class LevelRenderer {
    private LevelRenderer() {}

    /** Writes the twelve edges of the box as lines (two vertices each), placed by the pose. */
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, double minX, double minY,
            double minZ, double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
        float[] xs = {(float) minX, (float) maxX};
        float[] ys = {(float) minY, (float) maxY};
        float[] zs = {(float) minZ, (float) maxZ};
        PoseStack.Pose pose = poseStack.last();
        for (int a = 0; a < 2; a++) {
            for (int b = 0; b < 2; b++) {
                float[][] edges = {{xs[0], ys[a], zs[b], xs[1], ys[a], zs[b]}, {xs[a], ys[0], zs[b], xs[a], ys[1], zs[b]},
                        {xs[a], ys[b], zs[0], xs[a], ys[b], zs[1]}};
                for (float[] e : edges) {
                    // No normal is set on these vertices, unlike Minecraft, which gives each
                    // edge's vertices the edge direction as their normal.
                    consumer.addVertex(pose, e[0], e[1], e[2]).setColor(red, green, blue, alpha);
                    consumer.addVertex(pose, e[3], e[4], e[5]).setColor(red, green, blue, alpha);
                }
            }
        }
    }
}
