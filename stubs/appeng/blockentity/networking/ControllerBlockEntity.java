// Stand-in for AE2: the ME controller, where channels start.
package appeng.blockentity.networking;

import appeng.api.networking.GridFlags;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.core.definitions.AEBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ControllerBlockEntity extends AENetworkedBlockEntity {
    public ControllerBlockEntity(BlockPos pos, BlockState state) {
        super(AEBlockEntities.CONTROLLER.get(), pos, state);
        getMainNode().setFlags(GridFlags.DENSE_CAPACITY).setIdlePowerUsage(3.0);
    }
}
