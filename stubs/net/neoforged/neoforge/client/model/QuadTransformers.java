// Stand-in for NeoForge: ready-made quad transformers.
package net.neoforged.neoforge.client.model;

import com.mojang.math.Transformation;

import net.minecraft.client.renderer.block.model.BakedQuad;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class QuadTransformers {
    /** Full block light and full sky light. */
    private static final int MAX_LIGHT = 0xF000F0;

    private QuadTransformers() {}

    /** Moves every vertex position by the transformation's matrix. */
    public static IQuadTransformer applying(Transformation transformation) {
        Matrix4f matrix = transformation.getMatrix();
        return quad -> {
            int[] v = quad.getVertices();
            int stride = v.length / 4;
            Vector3f p = new Vector3f();
            for (int i = 0; i < 4; i++) {
                int o = i * stride;
                p.set(Float.intBitsToFloat(v[o]), Float.intBitsToFloat(v[o + 1]), Float.intBitsToFloat(v[o + 2]));
                matrix.transformPosition(p);
                v[o] = Float.floatToRawIntBits(p.x());
                v[o + 1] = Float.floatToRawIntBits(p.y());
                v[o + 2] = Float.floatToRawIntBits(p.z());
            }
        };
    }

    /** Sets every vertex's packed light to full bright. */
    public static IQuadTransformer settingMaxEmissivity() {
        return quad -> {
            int[] v = quad.getVertices();
            int stride = v.length / 4;
            for (int i = 0; i < 4; i++) v[i * stride + BakedQuad.LIGHT_OFFSET] = MAX_LIGHT;
        };
    }
}
