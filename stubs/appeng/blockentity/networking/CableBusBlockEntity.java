// Stand-in for AE2: the block entity of a cable bus; it forwards to its parts and sends them to clients.
package appeng.blockentity.networking;

import javax.annotation.Nullable;

import appeng.api.networking.IGridNode;
import appeng.api.parts.IFacadeContainer;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;
import appeng.api.parts.SelectedPart;
import appeng.api.util.AECableType;
import appeng.api.util.AEColor;
import appeng.api.util.DimensionalBlockPos;
import appeng.core.definitions.AEBlockEntities;
import appeng.helpers.AEMultiBlockEntity;
import appeng.parts.CableBusContainer;
import appeng.util.Platform;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class CableBusBlockEntity extends BlockEntity implements AEMultiBlockEntity {
    private CableBusContainer cableBus = new CableBusContainer(this);

    public CableBusBlockEntity(BlockPos pos, BlockState state) {
        super(AEBlockEntities.CABLE_BUS.get(), pos, state);
    }

    public CableBusContainer getCableBus() { return cableBus; }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide) cableBus.addToWorld();
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        cableBus.removeFromWorld();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        cableBus.removeFromWorld();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        cableBus.writeToNBT(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        cableBus.readFromNBT(tag, registries);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients get the whole saved state of the bus through this tag, whereas AE2 sends update
        // data as a compact stream of its own.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override @Nullable public IGridNode getGridNode(Direction dir) { return cableBus.getGridNode(dir); }
    @Override public AECableType getCableConnectionType(Direction dir) { return cableBus.getCableConnectionType(dir); }
    @Override public float getCableConnectionLength(AECableType cable) { return cableBus.getCableConnectionLength(cable); }
    @Override public IFacadeContainer getFacadeContainer() { return cableBus.getFacadeContainer(); }
    @Override @Nullable public IPart getPart(@Nullable Direction side) { return cableBus.getPart(side); }
    @Override public boolean canAddPart(ItemStack is, @Nullable Direction side) { return cableBus.canAddPart(is, side); }

    @Override
    public <T extends IPart> T addPart(IPartItem<T> partItem, @Nullable Direction side, @Nullable Player owner) {
        return cableBus.addPart(partItem, side, owner);
    }

    @Override
    public <T extends IPart> T replacePart(IPartItem<T> partItem, @Nullable Direction side, @Nullable Player owner,
            @Nullable InteractionHand hand) {
        return cableBus.replacePart(partItem, side, owner, hand);
    }

    @Override public void removePartFromSide(@Nullable Direction side) { cableBus.removePartFromSide(side); }
    @Override public boolean removePart(IPart part) { return cableBus.removePart(part); }

    @Override
    public void markForUpdate() {
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        setChanged();
    }

    @Override public void markForSave() { setChanged(); }
    @Override public void partChanged() { notifyNeighbors(); }
    @Override public DimensionalBlockPos getLocation() { return new DimensionalBlockPos(this); }
    @Override public BlockEntity getBlockEntity() { return this; }
    @Override public AEColor getColor() { return cableBus.getColor(); }
    @Override public void clearContainer() { cableBus = new CableBusContainer(this); }
    @Override public boolean isBlocked(Direction side) { return false; }
    @Override public SelectedPart selectPartLocal(Vec3 pos) { return cableBus.selectPartLocal(pos); }
    @Override public boolean hasRedstone() { return cableBus.hasRedstone(); }
    @Override public boolean isEmpty() { return cableBus.isEmpty(); }
    @Override public void cleanup() { if (level != null) level.removeBlock(worldPosition, false); }

    @Override
    public void notifyNeighbors() {
        if (level != null && level.hasChunkAt(worldPosition) && !CableBusContainer.isLoading()) {
            Platform.notifyBlocksOfNeighbors(level, worldPosition);
        }
    }

    @Override
    public void notifyNeighborNow(Direction side) {
        if (level != null) {
            BlockPos np = worldPosition.relative(side);
            level.getBlockState(np).handleNeighborChanged(level, np, getBlockState().getBlock(), worldPosition, false);
        }
    }

    @Override public boolean isInWorld() { return cableBus.isInWorld(); }
}
