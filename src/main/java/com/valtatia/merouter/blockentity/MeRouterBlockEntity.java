/*
 * Standard router variant with a 7-block range; base energy and per-connection energy come from
 * the normal router config, the latter through a supplier evaluated by the base class.
 */
package com.valtatia.merouter.blockentity;

import com.valtatia.merouter.MERouterConfig;
import com.valtatia.merouter.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** ME Router (Normal): 範囲7ブロック */
public class MeRouterBlockEntity extends AbstractMeRouterBlockEntity {

    /** ME Router の稼働範囲。 */
    public static final int RANGE = 7;

    public MeRouterBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.ME_ROUTER.get(), pos, blockState,
                RANGE, () -> MERouterConfig.ME_ROUTER_ENERGY_PER_CONNECTION.get(), false, false, false, false);
    }

    @Override
    protected double getBaseEnergy() {
        return MERouterConfig.ME_ROUTER_BASE_ENERGY.get();
    }
}
