// Stand-in for Minecraft: makes the quad of one face of a box, corners counter-clockwise as seen from outside.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public final class FaceBakery {
    private FaceBakery() {}

    /** The box is in block units; colour is 0xRRGGBB, light the packed light of all four vertices. */
    public static BakedQuad bakeQuad(float ax, float ay, float az, float bx, float by, float bz, Direction face,
            TextureAtlasSprite sprite, int color, int light, boolean shade) {
        float[][] c = switch (face) {
            case DOWN -> new float[][] {{ax, ay, bz}, {ax, ay, az}, {bx, ay, az}, {bx, ay, bz}};
            case UP -> new float[][] {{ax, by, az}, {ax, by, bz}, {bx, by, bz}, {bx, by, az}};
            case NORTH -> new float[][] {{bx, by, az}, {bx, ay, az}, {ax, ay, az}, {ax, by, az}};
            case SOUTH -> new float[][] {{ax, by, bz}, {ax, ay, bz}, {bx, ay, bz}, {bx, by, bz}};
            case WEST -> new float[][] {{ax, by, az}, {ax, ay, az}, {ax, ay, bz}, {ax, by, bz}};
            case EAST -> new float[][] {{bx, by, bz}, {bx, ay, bz}, {bx, ay, az}, {bx, by, az}};
        };
        int stride = BakedQuad.VERTEX_STRIDE;
        int[] v = new int[4 * stride];
        for (int i = 0; i < 4; i++) {
            int o = i * stride;
            v[o] = Float.floatToRawIntBits(c[i][0]);
            v[o + 1] = Float.floatToRawIntBits(c[i][1]);
            v[o + 2] = Float.floatToRawIntBits(c[i][2]);
            v[o + 3] = 0xFF000000 | color;
            v[o + BakedQuad.LIGHT_OFFSET] = light;
        }
        return new BakedQuad(v, -1, face, sprite, shade);
    }
}
