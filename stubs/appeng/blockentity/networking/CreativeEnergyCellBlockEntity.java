// Stand-in for AE2: a power source that never runs out.
package appeng.blockentity.networking;

import appeng.api.config.AccessRestriction;
import appeng.api.networking.energy.IAEPowerStorage;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.core.definitions.AEBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class CreativeEnergyCellBlockEntity extends AENetworkedBlockEntity implements IAEPowerStorage {
    public CreativeEnergyCellBlockEntity(BlockPos pos, BlockState state) {
        super(AEBlockEntities.CREATIVE_ENERGY_CELL.get(), pos, state);
        getMainNode().setIdlePowerUsage(0).addService(IAEPowerStorage.class, this);
    }

    @Override
    public double getAECurrentPower() { return Double.MAX_VALUE / 1000; }

    @Override
    public boolean isAEPublicPowerStorage() { return true; }

    @Override
    public AccessRestriction getPowerFlow() { return AccessRestriction.READ_WRITE; }
}
