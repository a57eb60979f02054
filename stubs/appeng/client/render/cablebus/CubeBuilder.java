// Stand-in for AE2: adds the faces of boxes, given in sixteenths of a block, as baked quads.
package appeng.client.render.cablebus;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.FaceBakery;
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

    /** One quad per face to draw, in 1/16 block units. */
    public void addCube(float x0, float y0, float z0, float x1, float y1, float z1) {
        for (Direction face : drawFaces) {
            output.add(FaceBakery.bakeQuad(x0 / 16f, y0 / 16f, z0 / 16f, x1 / 16f, y1 / 16f, z1 / 16f, face, texture,
                    colorRGB, emissiveMaterial ? FULL_BRIGHT : 0, true));
        }
    }
}
