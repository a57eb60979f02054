// Stand-in for AE2: adds the faces of boxes, given in sixteenths of a block, as baked quads.
package appeng.client.render.cablebus;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public class CubeBuilder {
    private static final int FULL_BRIGHT = 0xF000F0;

    private final List<BakedQuad> output;
    private TextureAtlasSprite texture;
    private EnumSet<Direction> drawFaces = EnumSet.allOf(Direction.class);
    private boolean emissiveMaterial;
    private int colorRGB = 0xFFFFFF;

    /** Quads are appended to this list. */
    public CubeBuilder(List<BakedQuad> output) {
        this.output = output;
    }

    public void setTexture(TextureAtlasSprite texture) {
        this.texture = texture;
    }

    /** The faces later cubes get; all six until set. */
    public void setDrawFaces(EnumSet<Direction> drawFaces) {
        this.drawFaces = EnumSet.copyOf(drawFaces);
    }

    /** Emissive faces are full bright (packed light 0xF000F0) whatever the light around. */
    public void setEmissiveMaterial(boolean emissiveMaterial) {
        this.emissiveMaterial = emissiveMaterial;
    }

    /** Vertex colour of later cubes, 0xRRGGBB; white until set. */
    public void setColorRGB(int colorRGB) {
        this.colorRGB = colorRGB & 0xFFFFFF;
    }

    /** One quad per face to draw, corners counter-clockwise as seen from outside, in block units. */
    public void addCube(float x0, float y0, float z0, float x1, float y1, float z1) {
        float ax = x0 / 16f, ay = y0 / 16f, az = z0 / 16f;
        float bx = x1 / 16f, by = y1 / 16f, bz = z1 / 16f;
        for (Direction face : drawFaces) {
            float[][] c = switch (face) {
                case DOWN -> new float[][] {{ax, ay, bz}, {ax, ay, az}, {bx, ay, az}, {bx, ay, bz}};
                case UP -> new float[][] {{ax, by, az}, {ax, by, bz}, {bx, by, bz}, {bx, by, az}};
                case NORTH -> new float[][] {{bx, by, az}, {bx, ay, az}, {ax, ay, az}, {ax, by, az}};
                case SOUTH -> new float[][] {{ax, by, bz}, {ax, ay, bz}, {bx, ay, bz}, {bx, by, bz}};
                case WEST -> new float[][] {{ax, by, az}, {ax, ay, az}, {ax, ay, bz}, {ax, by, bz}};
                case EAST -> new float[][] {{bx, by, bz}, {bx, ay, bz}, {bx, ay, az}, {bx, by, az}};
            };
            output.add(quad(face, c));
        }
    }

    private BakedQuad quad(Direction face, float[][] corners) {
        int stride = BakedQuad.VERTEX_STRIDE;
        int[] v = new int[4 * stride];
        for (int i = 0; i < 4; i++) {
            int o = i * stride;
            v[o] = Float.floatToRawIntBits(corners[i][0]);
            v[o + 1] = Float.floatToRawIntBits(corners[i][1]);
            v[o + 2] = Float.floatToRawIntBits(corners[i][2]);
            v[o + 3] = 0xFF000000 | colorRGB;
            v[o + BakedQuad.LIGHT_OFFSET] = emissiveMaterial ? FULL_BRIGHT : 0;
        }
        return new BakedQuad(v, -1, face, texture, true);
    }
}
