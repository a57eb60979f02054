/*
 * Base tier of the router block. It supplies the abstract router block's hooks with an
 * eight-channel tooltip, a range taken from MeRouterBlockEntity, and a new MeRouterBlockEntity for
 * each placed block.
 */
package com.valtatia.merouter.block;

import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.blockentity.MeRouterBlockEntity;
import com.valtatia.merouter.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class MeRouterBlock extends AbstractMeRouterBlock {

    public MeRouterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected Component tooltipChannels() {
        return Component.literal("8");
    }

    @Override
    protected int tooltipRange() {
        return MeRouterBlockEntity.RANGE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Builds a new entity for the given position and state, of the same tier that
        // ownBlockEntityType reports.
        return new MeRouterBlockEntity(pos, state);
    }

    @Override
    protected BlockEntityType<? extends AbstractMeRouterBlockEntity> ownBlockEntityType() {
        // Resolved from the deferred registry on each call, so it can only be used after
        // registration has run.
        return ModBlockEntities.ME_ROUTER.get();
    }
}
