// Stand-in for Minecraft: makes the renderer for a block entity type.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** What a renderer may take from the game when it is made; the stand-in offers nothing. */
    class Context {
        public Context() {
        }
    }
}
