/*
 * Router variant with a 17-block range and the mystic router energy settings; its flag arguments
 * differ from the dense router's only in the second value.
 */
package com.valtatia.merouter.blockentity;

import com.valtatia.merouter.MERouterConfig;
import com.valtatia.merouter.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Mystic ME Router: 範囲17ブロック */
public class MysticMeRouterBlockEntity extends AbstractMeRouterBlockEntity {

    /** Mystic ME Router の稼働範囲。 */
    public static final int RANGE = 17;

    public MysticMeRouterBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.MYSTIC_ME_ROUTER.get(), pos, blockState,
                RANGE, () -> MERouterConfig.MYSTIC_ME_ROUTER_ENERGY_PER_CONNECTION.get(), true, true, false, true);
    }

    @Override
    protected double getBaseEnergy() {
        return MERouterConfig.MYSTIC_ME_ROUTER_BASE_ENERGY.get();
    }
}
