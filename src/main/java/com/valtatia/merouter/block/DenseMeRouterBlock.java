/*
 * Dense tier of the router block. It fills in the hooks of AbstractMeRouterBlock with this tier's
 * tooltip values, its block entity and its block entity type.
 */
package com.valtatia.merouter.block;

import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.blockentity.DenseMeRouterBlockEntity;
import com.valtatia.merouter.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class DenseMeRouterBlock extends AbstractMeRouterBlock {

    public DenseMeRouterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected Component tooltipChannels() {
        // The count is a plain literal rather than a translation key, so it reads the same in
        // every language.
        return Component.literal("32");
    }

    @Override
    protected int tooltipRange() {
        // Read from the block entity's constant, so the tooltip follows any change to the dense
        // range.
        return DenseMeRouterBlockEntity.RANGE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DenseMeRouterBlockEntity(pos, state);
    }

    @Override
    protected BlockEntityType<? extends AbstractMeRouterBlockEntity> ownBlockEntityType() {
        return ModBlockEntities.DENSE_ME_ROUTER.get();
    }
}
