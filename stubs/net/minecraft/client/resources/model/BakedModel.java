// Stand-in for Minecraft (with NeoForge's extensions): a model ready to draw, as lists of quads.
package net.minecraft.client.resources.model;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BakedModel {
    /** The quads culled with face {@code side}, or the unculled ones when side is null. */
    List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random);

    /** NeoForge: the quads for this model data and render type (null: every type). */
    default List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random,
            ModelData data, @Nullable RenderType renderType) {
        return getQuads(state, side, random);
    }

    boolean useAmbientOcclusion();

    boolean isGui3d();

    boolean usesBlockLight();

    boolean isCustomRenderer();

    TextureAtlasSprite getParticleIcon();

    ItemTransforms getTransforms();

    ItemOverrides getOverrides();

    /** NeoForge. */
    default boolean useAmbientOcclusion(BlockState state) {
        return useAmbientOcclusion();
    }

    /** NeoForge. */
    default boolean useAmbientOcclusion(BlockState state, RenderType renderType) {
        return useAmbientOcclusion(state);
    }

    /** NeoForge: the data the model draws from at a position, starting from what the block entity gave. */
    default ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData modelData) {
        return modelData;
    }

    /** NeoForge. */
    default TextureAtlasSprite getParticleIcon(ModelData data) {
        return getParticleIcon();
    }

    /** NeoForge: the chunk layers the block is drawn in. */
    default ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        return ItemBlockRenderTypes.getRenderLayers(state);
    }

    /** NeoForge: the layers an item is drawn in; a block item takes its block's. */
    default List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) {
        if (stack.getItem() instanceof BlockItem blockItem) {
            return ItemBlockRenderTypes.getRenderLayers(blockItem.getBlock().defaultBlockState()).asList();
        }
        return List.of(RenderType.translucent());
    }
}
