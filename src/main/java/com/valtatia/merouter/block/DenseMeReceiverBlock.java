/*
 * Dense receiver block: all of its behaviour comes from the receiver block, with only the block
 * entity type and the created block entity swapped for the dense ones.
 */
package com.valtatia.merouter.block;

import com.valtatia.merouter.blockentity.AbstractMeReceiverBlockEntity;
import com.valtatia.merouter.blockentity.DenseMeReceiverBlockEntity;
import com.valtatia.merouter.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Dense ME Receiver block: the receiver block with the dense receiver's block entity. */
public class DenseMeReceiverBlock extends MeReceiverBlock {

    public DenseMeReceiverBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * The inherited getTicker compares against this type, so only dense receiver entities get the
     * server ticker from this block.
     */
    @Override
    protected BlockEntityType<? extends AbstractMeReceiverBlockEntity> ownBlockEntityType() {
        return ModBlockEntities.DENSE_ME_RECEIVER.get();
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Must create an entity of the same type that ownBlockEntityType returns, or the ticker
        // check would never match.
        return new DenseMeReceiverBlockEntity(pos, state);
    }
}
