// Stand-in for Minecraft: which chunk layers a block is drawn in; the stand-in's blocks all draw solid.
package net.minecraft.client.renderer;

import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;

public final class ItemBlockRenderTypes {
    private ItemBlockRenderTypes() {}

    public static ChunkRenderTypeSet getRenderLayers(BlockState state) {
        return ChunkRenderTypeSet.of(RenderType.solid());
    }
}
