package com.valtatia.merouter.client.render;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

/**
 * Push quads that lie flat and coplanar on the same face as smaller quads
 * they overlap out along their outward normal, so the two never rely on GPU
 * depth rounding to avoid flickering.
 *
 * Each quad moves out one step per smaller overlapping coplanar quad. Quads
 * that touch but do not overlap (two cutout sides meeting at an edge)
 * are left alone, so they stay in their real place and touch.
 */
public final class CoplanarQuadResolver {

    /**
     * Tolerance for float compares: planes within EPS count as the same plane, and a shared span
     * of EPS or less counts as no overlap, so quads that only meet at an edge are skipped.
     */
    private static final float EPS = 0.0001F;

    /** How far out a quad is pushed per smaller coplanar quad it overlaps. */
    private static final float STEP = 0.002F;

    private CoplanarQuadResolver() {}

    /** Return the quads with coplanar overlaps resolved, or the same list when nothing needs moving. */
    public static List<BakedQuad> resolve(List<BakedQuad> quads) {
        int n = quads.size();
        // Fewer than two quads cannot overlap, so the input list comes back unchanged.
        if (n < 2) {
            return quads;
        }

        // Bounds are computed once per quad because the pair loop below reads each one up to n - 1
        // times.
        float[][] bounds = new float[n][];
        for (int i = 0; i < n; i++) {
            bounds[i] = bounds(quads.get(i));
        }

        // rank is how many smaller planar coplanar quads on the same face overlap this one. Allocated only once a quad needs moving.
        int[] rank = null;

        for (int i = 0; i < n; i++) {
            BakedQuad a = quads.get(i);
            int r = 0;
            for (int j = 0; j < n; j++) {
                if (i == j) continue;
                BakedQuad b = quads.get(j);
                // Only quads on the same face are compared, so opposite faces sharing a plane
                // never push each other.
                if (a.getDirection() != b.getDirection()) continue;

                int axis = a.getDirection().getAxis().ordinal();
                if (!isPlanar(bounds[i], axis) || !isPlanar(bounds[j], axis)) continue;
                // Both boxes are flat here, so index axis holds each quad's plane position on that
                // axis.
                if (Math.abs(bounds[i][axis] - bounds[j][axis]) > EPS) continue;
                if (!overlaps(bounds[i], bounds[j], axis)) continue;

                // Only strictly smaller quads count. Two overlapping quads of equal area both keep
                // rank 0 and stay put, and the smaller quad of a pair never moves.
                if (area(bounds[j], axis) < area(bounds[i], axis) - EPS) {
                    r++;
                }
            }
            if (r > 0) {
                if (rank == null) {
                    rank = new int[n];
                }
                rank[i] = r;
            }
        }

        // No quad needs moving, so the input list is returned without a copy.
        if (rank == null) {
            return quads;
        }

        List<BakedQuad> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            BakedQuad q = quads.get(i);
            // For example, a 1 x 1 quad overlapping two smaller coplanar quads has rank 2 and
            // moves 2 * 0.002 = 0.004 outward.
            out.add(rank[i] == 0 ? q : offset(q, rank[i] * STEP));
        }
        return out;
    }

    private static boolean isPlanar(float[] box, int axis) {
        // Index axis holds the minimum and index axis + 3 the maximum.
        return box[axis + 3] - box[axis] <= EPS;
    }

    /** True when the two quads cover a common area on the plane off `axis`. */
    private static boolean overlaps(float[] a, float[] b, int axis) {
        for (int i = 0; i < 3; i++) {
            if (i == axis) continue;
            // Width is 0 for quads that touch at an edge and negative for a gap, so both return
            // false.
            float width = Math.min(a[i + 3], b[i + 3]) - Math.max(a[i], b[i]);
            if (width <= EPS) {
                return false;
            }
        }
        return true;
    }

    private static float area(float[] box, int axis) {
        float area = 1F;
        for (int i = 0; i < 3; i++) {
            if (i != axis) {
                area *= box[i + 3] - box[i];
            }
        }
        return area;
    }

    /** Min then max xyz, read back from the packed vertex data. */
    private static float[] bounds(BakedQuad quad) {
        int[] v = quad.getVertices();
        // Each quad has four vertices. The first three ints of each vertex are the x, y and z
        // float bits.
        int stride = v.length / 4;
        float[] b = {
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE
        };
        for (int i = 0; i < 4; i++) {
            for (int a = 0; a < 3; a++) {
                float val = Float.intBitsToFloat(v[i * stride + a]);
                if (val < b[a]) b[a] = val;
                if (val > b[a + 3]) b[a + 3] = val;
            }
        }
        return b;
    }

    private static BakedQuad offset(BakedQuad quad, float dist) {
        Direction face = quad.getDirection();
        float dx = face.getStepX() * dist;
        float dy = face.getStepY() * dist;
        float dz = face.getStepZ() * dist;

        // Works on a copy, so the input quad's vertex data is left unchanged.
        int[] v = quad.getVertices().clone();
        int stride = v.length / 4;
        for (int i = 0; i < 4; i++) {
            int o = i * stride;
            v[o] = Float.floatToRawIntBits(Float.intBitsToFloat(v[o]) + dx);
            v[o + 1] = Float.floatToRawIntBits(Float.intBitsToFloat(v[o + 1]) + dy);
            v[o + 2] = Float.floatToRawIntBits(Float.intBitsToFloat(v[o + 2]) + dz);
        }
        // The sprite and the other fields are carried over, so GlowQuads.isGlow gives the same
        // result for the moved quad.
        return new BakedQuad(v, quad.getTintIndex(), face, quad.getSprite(), quad.isShade());
    }
}
