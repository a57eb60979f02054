// Stand-in for AE2: a block position together with its level.
package appeng.api.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public record DimensionalBlockPos(Level level, BlockPos pos) {
    public DimensionalBlockPos(BlockEntity be) {
        this(be.getLevel(), be.getBlockPos());
    }
}
