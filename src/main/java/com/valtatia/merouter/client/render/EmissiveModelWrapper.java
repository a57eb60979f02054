/*
 * Wraps a baked model so that every quad list it hands out first has its glow quads made full
 * bright by GlowQuads and, when enabled, coplanar overlaps pushed apart by CoplanarQuadResolver.
 * When the glow layer is split, getRenderTypes announces two layers so the renderer asks getQuads
 * once per layer, and getQuads filters the transformed quads to match. The glow layer is then
 * drawn without ambient occlusion. Everything else is passed straight to the wrapped model.
 */
package com.valtatia.merouter.client.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Model wrapper that runs the quads through the glow and optionally puts
 * the glow pieces on a render layer of their own.
 */
public final class EmissiveModelWrapper implements IDynamicBakedModel {

    private static final RenderType BASE_RENDER_TYPE = RenderType.cutout();

    /**
     * The glow layer is told apart by reference comparison with this constant, so both getQuads
     * and useAmbientOcclusion depend on this exact instance.
     */
    private static final RenderType GLOW_RENDER_TYPE = RenderType.cutoutMipped();

    private static final ChunkRenderTypeSet SPLIT_RENDER_TYPES =
            ChunkRenderTypeSet.of(BASE_RENDER_TYPE, GLOW_RENDER_TYPE);

    private final BakedModel wrapped;

    private final boolean resolveCoplanar;

    /** Emit the glow pieces on their own render layer, drawn without ambient occlusion. */
    private final boolean splitGlowLayer;

    /**
     * Keyed by list identity, so a cached result is only reused when the wrapped model returns the
     * very same list instance again. The synchronized wrapper lets the map be shared by several
     * threads calling getQuads at once.
     */
    private final Map<List<BakedQuad>, List<BakedQuad>> cache =
            Collections.synchronizedMap(new IdentityHashMap<>());

    public EmissiveModelWrapper(BakedModel wrapped, boolean resolveCoplanar, boolean splitGlowLayer) {
        this.wrapped = wrapped;
        this.resolveCoplanar = resolveCoplanar;
        this.splitGlowLayer = splitGlowLayer;
    }

    private List<BakedQuad> transform(List<BakedQuad> quads) {
        if (!resolveCoplanar) {
            // GlowQuads caches per quad, so skipping this map here still reuses the full-bright
            // copies.
            return GlowQuads.apply(quads);
        }
        return this.cache.computeIfAbsent(quads,
                in -> CoplanarQuadResolver.resolve(GlowQuads.apply(in)));
    }

    private static List<BakedQuad> filter(List<BakedQuad> quads, boolean glow) {
        List<BakedQuad> out = new ArrayList<>(quads.size());
        for (BakedQuad quad : quads) {
            // Both emissive copies and originals keep their sprite and shade flag, so filtering
            // after transform sorts quads the same way it would before.
            if (GlowQuads.isGlow(quad) == glow) {
                out.add(quad);
            }
        }
        return out;
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
                                    RandomSource rand, ModelData extraData, @Nullable RenderType renderType) {
        List<BakedQuad> quads = transform(this.wrapped.getQuads(state, side, rand, extraData, renderType));
        // A null render type means no layer was requested, so the full list comes back unfiltered.
        if (this.splitGlowLayer && renderType != null) {
            // Any layer other than the glow layer, including the base cutout layer, gets only the
            // non-glow quads.
            return filter(quads, renderType == GLOW_RENDER_TYPE);
        }
        return quads;
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        // Without the split, the block keeps whatever layers are registered for its state.
        return this.splitGlowLayer ? SPLIT_RENDER_TYPES : ItemBlockRenderTypes.getRenderLayers(state);
    }

    @Override
    public boolean useAmbientOcclusion(BlockState state, RenderType renderType) {
        // Ambient occlusion would darken the corners of quads that are meant to look full bright.
        if (this.splitGlowLayer && renderType == GLOW_RENDER_TYPE) {
            return false;
        }
        return this.wrapped.useAmbientOcclusion(state, renderType);
    }

    @Override
    public boolean useAmbientOcclusion(BlockState state) {
        return this.wrapped.useAmbientOcclusion(state);
    }

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData modelData) {
        return this.wrapped.getModelData(level, pos, state, modelData);
    }

    @Override
    public boolean useAmbientOcclusion() {
        return this.wrapped.useAmbientOcclusion();
    }

    @Override
    public boolean isGui3d() {
        return this.wrapped.isGui3d();
    }

    @Override
    public boolean usesBlockLight() {
        return this.wrapped.usesBlockLight();
    }

    @Override
    public boolean isCustomRenderer() {
        return this.wrapped.isCustomRenderer();
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return this.wrapped.getParticleIcon();
    }

    @Override
    public TextureAtlasSprite getParticleIcon(ModelData data) {
        return this.wrapped.getParticleIcon(data);
    }

    @Override
    public ItemTransforms getTransforms() {
        return this.wrapped.getTransforms();
    }

    @Override
    public ItemOverrides getOverrides() {
        return this.wrapped.getOverrides();
    }
}
