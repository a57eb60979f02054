// Stand-in for Minecraft: a level as block events and shape updates see it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelAccessor extends BlockAndTintGetter {
    boolean isClientSide();

    boolean hasChunkAt(BlockPos pos);
}
