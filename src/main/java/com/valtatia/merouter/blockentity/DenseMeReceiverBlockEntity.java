/*
 * Receiver variant whose centre slot holds the dense receiver cable part and whose power figures
 * come from the dense receiver config entries; everything else is inherited.
 */
package com.valtatia.merouter.blockentity;

import appeng.api.parts.IPartItem;

import com.valtatia.merouter.MERouterConfig;
import com.valtatia.merouter.registry.ModBlockEntities;
import com.valtatia.merouter.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class DenseMeReceiverBlockEntity extends AbstractMeReceiverBlockEntity {

    public DenseMeReceiverBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.DENSE_ME_RECEIVER.get(), pos, blockState);
    }

    @Override
    protected IPartItem<?> getBuiltinCablePartItem() {
        return ModItems.DENSE_ME_RECEIVER_CABLE.get();
    }

    @Override
    protected double receiverBaseEnergy() {
        // Read on each call, so each serverTick check uses the value current at that time.
        return MERouterConfig.DENSE_ME_RECEIVER_BASE_ENERGY.get();
    }

    @Override
    protected double receiverEnergyPerChannel() {
        return MERouterConfig.DENSE_ME_RECEIVER_ENERGY_PER_CHANNEL.get();
    }
}
