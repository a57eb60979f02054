// Stand-in for AE2: the block that holds cables and parts.
package appeng.block.networking;

import appeng.block.AEBaseEntityBlock;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.definitions.AEBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CableBusBlock extends AEBaseEntityBlock<CableBusBlockEntity> {
    public CableBusBlock(Properties properties) {
        super(properties, AEBlockEntities.CABLE_BUS);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
            boolean movedByPiston) {
        if (level.getBlockEntity(pos) instanceof CableBusBlockEntity be) {
            be.getCableBus().onNeighborChanged(level, pos, neighborPos);
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return level.getBlockEntity(pos) instanceof CableBusBlockEntity be ? be.getCableBus().getShape()
                : super.getShape(state, level, pos, context);
    }
}
