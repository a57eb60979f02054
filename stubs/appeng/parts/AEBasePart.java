// Stand-in for AE2: the base of parts, owning the part's grid node.
package appeng.parts;

import java.util.List;

import javax.annotation.Nullable;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

public abstract class AEBasePart implements IPart {
    /** Saves go to the host; state changes make the host send itself to clients. */
    private static final IGridNodeListener<AEBasePart> LISTENER = new IGridNodeListener<>() {
        @Override
        public void onSaveChanges(AEBasePart part, IGridNode node) {
            if (part.host != null) part.host.markForSave();
        }

        @Override
        public void onStateChanged(AEBasePart part, IGridNode node, State state) {
            if (part.host != null) part.host.markForUpdate();
        }

        @Override
        public void onInWorldConnectionChanged(AEBasePart part, IGridNode node) {
            if (part.host != null) part.host.markForUpdate();
        }
    };

    private final IPartItem<?> partItem;
    private final IManagedGridNode mainNode;
    @Nullable private Direction side;
    @Nullable private IPartHost host;
    @Nullable private BlockEntity blockEntity;

    protected AEBasePart(IPartItem<?> partItem) {
        this.partItem = partItem;
        this.mainNode = GridHelper.createManagedNode(this, LISTENER)
                .setVisualRepresentation(partItem)
                .setIdlePowerUsage(0)
                .setTagName("part");
    }

    @Override
    public IPartItem<?> getPartItem() { return partItem; }

    public IManagedGridNode getMainNode() { return mainNode; }

    @Override
    @Nullable
    public IGridNode getGridNode() { return mainNode.getNode(); }

    @Nullable
    public Direction getSide() { return side; }

    @Nullable
    public IPartHost getHost() { return host; }

    @Nullable
    public BlockEntity getBlockEntity() { return blockEntity; }

    @Override
    public void setPartHostInfo(@Nullable Direction side, IPartHost host, BlockEntity blockEntity) {
        this.side = side;
        this.host = host;
        this.blockEntity = blockEntity;
    }

    @Override
    public void addToWorld() {
        if (blockEntity != null && blockEntity.getLevel() != null && !blockEntity.getLevel().isClientSide) {
            mainNode.create(blockEntity.getLevel(), blockEntity.getBlockPos());
        }
    }

    @Override
    public void removeFromWorld() {
        mainNode.destroy();
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        mainNode.saveToNBT(data);
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        mainNode.loadFromNBT(data);
    }

    @Override
    public void writeToStream(RegistryFriendlyByteBuf data) {
    }

    @Override
    public boolean readFromStream(RegistryFriendlyByteBuf data) {
        return false;
    }

    /**
     * In this stub every part gets the same plate on its side, while in AE2 each part type
     * declares its own boxes through a collision helper.
     */
    @Override
    public List<AABB> getBoxes() {
        // A plate on the part's side, 2/16 thick.
        if (side == null) return List.of();
        double lo = 2 / 16.0, hi = 14 / 16.0, t = 2 / 16.0;
        return List.of(switch (side) {
            case DOWN -> new AABB(lo, 0, lo, hi, t, hi);
            case UP -> new AABB(lo, 1 - t, lo, hi, 1, hi);
            case NORTH -> new AABB(lo, lo, 0, hi, hi, t);
            case SOUTH -> new AABB(lo, lo, 1 - t, hi, hi, 1);
            case WEST -> new AABB(0, lo, lo, t, hi, hi);
            case EAST -> new AABB(1 - t, lo, lo, 1, hi, hi);
        });
    }
}
