// Stand-in for Minecraft: a named render layer; each one is a single shared instance.
package net.minecraft.client.renderer;

import java.util.List;

public final class RenderType {
    private static final RenderType SOLID = new RenderType("solid");
    private static final RenderType CUTOUT_MIPPED = new RenderType("cutout_mipped");
    private static final RenderType CUTOUT = new RenderType("cutout");
    private static final RenderType TRANSLUCENT = new RenderType("translucent");
    private static final RenderType LINES = new RenderType("lines");

    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    public static RenderType solid() { return SOLID; }

    public static RenderType cutoutMipped() { return CUTOUT_MIPPED; }

    public static RenderType cutout() { return CUTOUT; }

    public static RenderType translucent() { return TRANSLUCENT; }

    public static RenderType lines() { return LINES; }

    /** The layers a chunk's blocks are drawn in. */
    public static List<RenderType> chunkBufferLayers() {
        // Minecraft's list also ends with the tripwire layer, which this stub lacks.
        return List.of(SOLID, CUTOUT_MIPPED, CUTOUT, TRANSLUCENT);
    }

    public String name() { return name; }

    @Override
    public String toString() { return name; }
}
