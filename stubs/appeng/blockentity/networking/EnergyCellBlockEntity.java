// Stand-in for AE2: a power store; it holds only what was put in (nothing in the stand-in world feeds it).
package appeng.blockentity.networking;

import appeng.api.config.AccessRestriction;
import appeng.api.networking.energy.IAEPowerStorage;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.core.definitions.AEBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class EnergyCellBlockEntity extends AENetworkedBlockEntity implements IAEPowerStorage {
    private double storedPower;

    public EnergyCellBlockEntity(BlockPos pos, BlockState state) {
        super(AEBlockEntities.ENERGY_CELL.get(), pos, state);
        getMainNode().setIdlePowerUsage(0).addService(IAEPowerStorage.class, this);
    }

    @Override
    public double getAECurrentPower() { return storedPower; }

    @Override
    public boolean isAEPublicPowerStorage() { return true; }

    @Override
    public AccessRestriction getPowerFlow() { return AccessRestriction.READ_WRITE; }
}
