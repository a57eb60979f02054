// Stand-in for Minecraft (Blaze3D), host-only class (none such in the game): a vertex consumer that keeps what it was given.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class RecordingVertexConsumer implements VertexConsumer {
    /** One vertex: position and colour (white until setColor). */
    public record Vertex(float x, float y, float z, float r, float g, float b, float a) {
    }

    /** Two consecutive vertices of a lines buffer. */
    public record Line(Vertex from, Vertex to) {
    }

    private final List<Vertex> vertices = new ArrayList<>();

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new Vertex(x, y, z, 1.0f, 1.0f, 1.0f, 1.0f));
        return this;
    }

    @Override
    public VertexConsumer setColor(float r, float g, float b, float a) {
        if (vertices.isEmpty()) throw new IllegalStateException("No vertex to colour");
        Vertex v = vertices.remove(vertices.size() - 1);
        vertices.add(new Vertex(v.x(), v.y(), v.z(), r, g, b, a));
        return this;
    }

    public List<Vertex> vertices() {
        return List.copyOf(vertices);
    }

    /** The vertices taken two by two, as a lines render type draws them. */
    public List<Line> lines() {
        List<Line> lines = new ArrayList<>();
        for (int i = 0; i + 1 < vertices.size(); i += 2) {
            lines.add(new Line(vertices.get(i), vertices.get(i + 1)));
        }
        return lines;
    }
}
