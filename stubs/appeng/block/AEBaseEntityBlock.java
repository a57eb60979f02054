// Stand-in for AE2: a block whose block entity comes from a registered type.
package appeng.block;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * This stub gives no ticker, unlike AE2's base block, which returns the client or server ticker
 * set for its block entity.
 */
public class AEBaseEntityBlock<T extends BlockEntity> extends Block implements EntityBlock {
    private final Supplier<? extends BlockEntityType<? extends T>> type;

    public AEBaseEntityBlock(Properties properties, Supplier<? extends BlockEntityType<? extends T>> type) {
        super(properties);
        this.type = type;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.get().create(pos, state);
    }
}
