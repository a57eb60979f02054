/*
 * Router variant with an 11-block range and the dense router energy settings; per-connection
 * energy is passed as a supplier, so it is read whenever the base class asks rather than fixed at
 * construction.
 */
package com.valtatia.merouter.blockentity;

import com.valtatia.merouter.MERouterConfig;
import com.valtatia.merouter.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Dense ME Router: 範囲11ブロック */
public class DenseMeRouterBlockEntity extends AbstractMeRouterBlockEntity {

    /** Dense ME Router の稼働範囲。 */
    public static final int RANGE = 11;

    public DenseMeRouterBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.DENSE_ME_ROUTER.get(), pos, blockState,
                RANGE, () -> MERouterConfig.DENSE_ME_ROUTER_ENERGY_PER_CONNECTION.get(), true, false, false, true);
    }

    @Override
    protected double getBaseEnergy() {
        return MERouterConfig.DENSE_ME_ROUTER_BASE_ENERGY.get();
    }
}
