// Stand-in for AE2: burns fuel for power; the stand-in world has no fuel, so it gives none.
package appeng.blockentity.misc;

import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.core.definitions.AEBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class VibrationChamberBlockEntity extends AENetworkedBlockEntity {
    public VibrationChamberBlockEntity(BlockPos pos, BlockState state) {
        super(AEBlockEntities.VIBRATION_CHAMBER.get(), pos, state);
        getMainNode().setIdlePowerUsage(0);
    }
}
