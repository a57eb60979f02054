/*
 * Top tier of the router block. It supplies the abstract router block's hooks with this tier's
 * tooltip values, its block entity and its registered block entity type.
 */
package com.valtatia.merouter.block;

import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.blockentity.MysticMeRouterBlockEntity;
import com.valtatia.merouter.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class MysticMeRouterBlock extends AbstractMeRouterBlock {

    public MysticMeRouterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected Component tooltipChannels() {
        // Unlike the numeric literals of the other tiers, the channel text here is a translation
        // key, so the "unlimited" wording can be localised.
        return Component.translatable("tooltip.merouter.router.channels.unlimited");
    }

    @Override
    protected int tooltipRange() {
        // Taken from MysticMeRouterBlockEntity.RANGE, which keeps the tooltip and the entity on
        // one value.
        return MysticMeRouterBlockEntity.RANGE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MysticMeRouterBlockEntity(pos, state);
    }

    @Override
    protected BlockEntityType<? extends AbstractMeRouterBlockEntity> ownBlockEntityType() {
        return ModBlockEntities.MYSTIC_ME_ROUTER.get();
    }
}
