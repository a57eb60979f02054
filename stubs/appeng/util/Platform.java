// Stand-in for AE2: world helpers.
package appeng.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class Platform {
    private Platform() {}

    public static void notifyBlocksOfNeighbors(Level level, BlockPos pos) {
        if (!level.isClientSide) level.updateNeighborsAt(pos, level.getBlockState(pos).getBlock());
    }
}
