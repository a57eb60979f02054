// Stand-in for Minecraft: one baked four-vertex face of a block model.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/**
 * Vertex data: four vertices of {@link #VERTEX_STRIDE} ints each. Per vertex: 0-2 x, y, z in block units
 * (float bits), 3 colour (0xAARRGGBB), 4-5 u, v (float bits), 6 packed light, 7 normal (unused).
 */
public class BakedQuad {
    public static final int VERTEX_STRIDE = 8;
    public static final int LIGHT_OFFSET = 6;

    protected final int[] vertices;
    protected final int tintIndex;
    protected final Direction direction;
    protected final TextureAtlasSprite sprite;
    private final boolean shade;

    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) {
        this.vertices = vertices;
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.sprite = sprite;
        this.shade = shade;
    }

    /** The quad's own array, not a copy. */
    public int[] getVertices() { return vertices; }

    public int getTintIndex() { return tintIndex; }

    public Direction getDirection() { return direction; }

    public TextureAtlasSprite getSprite() { return sprite; }

    public boolean isShade() { return shade; }
}
