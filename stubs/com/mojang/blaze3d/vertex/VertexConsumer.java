// Stand-in for Minecraft (Blaze3D): where a renderer writes its vertices.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /** Starts a vertex at this position. */
    VertexConsumer addVertex(float x, float y, float z);

    /** Colour of the vertex last added. */
    VertexConsumer setColor(float r, float g, float b, float a);

    /** Starts a vertex at this position as seen through the pose. */
    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        org.joml.Vector3f p = pose.pose().transformPosition(x, y, z, new org.joml.Vector3f());
        return addVertex(p.x(), p.y(), p.z());
    }

    /** Normal of the vertex last added; the stand-in draws no lighting, so it is not kept. */
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        return this;
    }
}
