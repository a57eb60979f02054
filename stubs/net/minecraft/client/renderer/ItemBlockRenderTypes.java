// Stand-in for Minecraft: which chunk layers a block is drawn in; solid unless a layer was set for the block.
package net.minecraft.client.renderer;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;

public final class ItemBlockRenderTypes {
    private static final Map<Block, ChunkRenderTypeSet> LAYERS = new IdentityHashMap<>();

    private ItemBlockRenderTypes() {}

    public static void setRenderLayer(Block block, RenderType renderType) {
        LAYERS.put(block, ChunkRenderTypeSet.of(renderType));
    }

    public static ChunkRenderTypeSet getRenderLayers(BlockState state) {
        ChunkRenderTypeSet set = LAYERS.get(state.getBlock());
        return set != null ? set : ChunkRenderTypeSet.of(RenderType.solid());
    }
}
