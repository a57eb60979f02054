// Stand-in for AE2: takes power from outside the grid; nothing outside feeds it in the stand-in world.
package appeng.blockentity.networking;

import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.blockentity.powersink.IExternalPowerSink;
import appeng.core.definitions.AEBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class EnergyAcceptorBlockEntity extends AENetworkedBlockEntity implements IExternalPowerSink {
    public EnergyAcceptorBlockEntity(BlockPos pos, BlockState state) {
        super(AEBlockEntities.ENERGY_ACCEPTOR.get(), pos, state);
        getMainNode().setIdlePowerUsage(0);
    }
}
