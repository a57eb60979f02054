// Stand-in for Minecraft: delivers a neighbour change to one block.
package net.minecraft.world.level.redstone;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public interface NeighborUpdater {
    static void executeUpdate(Level level, BlockState state, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
            boolean movedByPiston) {
        // Exceptions propagate here, while Minecraft wraps them in a crash report.
        state.handleNeighborChanged(level, pos, neighborBlock, neighborPos, movedByPiston);
    }
}
