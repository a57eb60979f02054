// Stand-in for AE2: a block entity with one in-world grid node, made when the block entity loads on the server.
package appeng.blockentity.grid;

import javax.annotation.Nullable;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AENetworkedBlockEntity extends BlockEntity implements IInWorldGridNodeHost, IActionHost {
    /**
     * In this stub only save notices reach the owner. AE2's listener also passes node state
     * changes on to the block entity.
     */
    private static final IGridNodeListener<AENetworkedBlockEntity> LISTENER = (owner, node) -> owner.setChanged();

    private final IManagedGridNode mainNode;

    protected AENetworkedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        this.mainNode = GridHelper.createManagedNode(this, LISTENER)
                .setInWorldNode(true)
                .setVisualRepresentation(state.getBlock())
                .setTagName("proxy");
    }

    public IManagedGridNode getMainNode() { return mainNode; }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide && !mainNode.isReady()) mainNode.create(level, worldPosition);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        mainNode.destroy();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        mainNode.destroy();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        mainNode.saveToNBT(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        mainNode.loadFromNBT(tag);
    }

    @Override
    @Nullable
    public IGridNode getGridNode(Direction dir) { return mainNode.getNode(); }

    @Override
    @Nullable
    public IGridNode getActionableNode() { return mainNode.getNode(); }
}
