// Stand-in for AE2: the ME drive, a plain device that needs a channel.
package appeng.blockentity.storage;

import appeng.api.networking.GridFlags;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.core.definitions.AEBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class DriveBlockEntity extends AENetworkedBlockEntity {
    public DriveBlockEntity(BlockPos pos, BlockState state) {
        super(AEBlockEntities.DRIVE.get(), pos, state);
        getMainNode().setFlags(GridFlags.REQUIRE_CHANNEL).setIdlePowerUsage(2.0);
    }
}
