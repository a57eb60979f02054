package com.valtatia.merouter.client.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.resources.ResourceLocation;

/**
 * Picks out the glow pieces in the block models, read off the sprite each
 * quad uses, and makes them full bright.
 */
public final class GlowQuads {

    /**
     * Matching is by sprite name only, so the _off sprites count as glow as well.
     */
    private static final Set<ResourceLocation> GLOW_SPRITES = Set.of(
            ResourceLocation.fromNamespaceAndPath("merouter", "block/router_antenna_me"),
            ResourceLocation.fromNamespaceAndPath("merouter", "block/router_antenna_dense"),
            ResourceLocation.fromNamespaceAndPath("merouter", "block/router_antenna_mystic"),
            ResourceLocation.fromNamespaceAndPath("merouter", "block/router_side_me"),
            ResourceLocation.fromNamespaceAndPath("merouter", "block/router_side_dense"),
            ResourceLocation.fromNamespaceAndPath("merouter", "block/router_side_mystic"),
            // receiver glow sprites
            ResourceLocation.fromNamespaceAndPath("merouter", "block/receiver_side_me_glow"),
            ResourceLocation.fromNamespaceAndPath("merouter", "block/receiver_side_me_glow_off"),
            ResourceLocation.fromNamespaceAndPath("merouter", "block/receiver_side_dense_glow"),
            ResourceLocation.fromNamespaceAndPath("merouter", "block/receiver_side_dense_glow_off")
    );

    /**
     * One emissive copy per source quad, so repeated calls give back the same instance.
     */
    private static final Map<BakedQuad, BakedQuad> CACHE = new ConcurrentHashMap<>();

    private GlowQuads() {}

    public static boolean isGlow(BakedQuad quad) {
        // Quads where isShade() is true, and quads with no sprite, are never glow.
        return !quad.isShade()
                && quad.getSprite() != null
                && GLOW_SPRITES.contains(quad.getSprite().contents().name());
    }

    /** Full bright only the sprite-matched glow pieces, leaving everything else alone. */
    public static List<BakedQuad> apply(List<BakedQuad> quads) {
        // out stays null until the first glow quad. With no glow quads, the input list itself is
        // returned.
        List<BakedQuad> out = null;
        for (int i = 0; i < quads.size(); i++) {
            BakedQuad quad = quads.get(i);
            if (!isGlow(quad)) {
                if (out != null) {
                    out.add(quad);
                }
                continue;
            }
            if (out == null) {
                out = new ArrayList<>(quads.size());
                // For example, if the first glow quad is at index 2, quads 0 and 1 are copied
                // before it.
                out.addAll(quads.subList(0, i));
            }
            out.add(CACHE.computeIfAbsent(quad, GlowQuads::emissive));
        }
        return out == null ? quads : out;
    }

    private static BakedQuad emissive(BakedQuad quad) {
        int[] v = quad.getVertices().clone();
        int stride = v.length / 4;
        for (int i = 0; i < 4; i++) {
            // packed light: full block and sky light
            v[i * stride + 6] = 15728880;
        }
        // Only the light changes, so isGlow still matches the copy.
        return new BakedQuad(v, quad.getTintIndex(), quad.getDirection(), quad.getSprite(), quad.isShade());
    }
}
