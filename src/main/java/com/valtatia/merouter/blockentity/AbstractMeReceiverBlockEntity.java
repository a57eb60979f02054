/*
 * Hosts an AE2 CableBusContainer inside a block entity and forwards the AEMultiBlockEntity
 * contract (grid nodes, parts, shapes, redstone, interaction) to it, while keeping the subclass's
 * part item in the centre slot. On server load, or when stored parts are adopted, that centre part
 * is inserted or swapped in. Every ten ticks serverTick passes the subclass's base and per-channel
 * energy to the centre part and resyncs the online flag. Client sync packs the bus stream plus the
 * wireless-link and network-online flags into a single "#upd" byte array tag, which
 * loadAdditional, handleUpdateTag and onDataPacket catch before normal NBT handling. Model data
 * forces glass/smart cable rendering and adds per-side arm lengths taken from neighbouring cable
 * parts.
 */
package com.valtatia.merouter.blockentity;

import appeng.api.implementations.parts.ICablePart;
import appeng.api.networking.IGridNode;
import appeng.api.parts.IFacadeContainer;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.api.parts.SelectedPart;
import appeng.api.util.AECableType;
import appeng.api.util.AEColor;
import appeng.api.util.DimensionalBlockPos;
import appeng.client.render.cablebus.CableBusRenderState;
import appeng.helpers.AEMultiBlockEntity;
import appeng.parts.CableBusContainer;
import appeng.util.Platform;

import com.mojang.logging.LogUtils;
import com.valtatia.merouter.part.ReceiverPowerPart;

import io.netty.buffer.Unpooled;

import java.util.EnumMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.NeighborUpdater;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

/** CableBus を内蔵してケーブル/琥珀化を表示し、中心に受信パーツを持つ共通基底。 */
public abstract class AbstractMeReceiverBlockEntity extends BlockEntity implements AEMultiBlockEntity {

    /**
     * Holds every part, facade and grid node of this block; clearContainer swaps in a fresh empty
     * container, so no other object should keep a reference to the old one.
     */
    private CableBusContainer cableBus;

    /**
     * These energy figures go to the centre ReceiverPowerPart at each serverTick check; they are
     * fetched on every check rather than cached.
     */
    protected abstract double receiverBaseEnergy();
    protected abstract double receiverEnergyPerChannel();

    protected AbstractMeReceiverBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
        // The container is created before the block entity has a level, so it is only attached to
        // the world later, in onLoad.
        this.cableBus = new CableBusContainer(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Grid work happens only on the server; the client copy gets its parts from the "#upd"
        // stream instead.
        if (level != null && !level.isClientSide) {
            cableBus.addToWorld();
            // 本体（中心）パーツを自動設置
            var core = cableBus.getPart(null);
            if (core == null) {
                // A freshly placed block has an empty centre, so the built-in part is created here
                // with no owning player.
                cableBus.addPart(getBuiltinCablePartItem(), null, null);
            } else if (core.getPartItem() != getBuiltinCablePartItem()) {
                // 中心に別のパーツがある場合は本体パーツへ差し替える
                cableBus.removePartFromSide(null);
                cableBus.addPart(getBuiltinCablePartItem(), null, null);
            }
            // Sends the new part layout to clients and marks the block entity dirty.
            markForUpdate();
        }
    }

    /**
     * The part item that must occupy the centre slot; it is compared by identity against the
     * current centre part's item.
     */
    protected abstract IPartItem<?> getBuiltinCablePartItem();

    // ---- Cable Bus 基本 ----
    /**
     * 保存済みのパーツコンテナのデータを本体BlockEntityへ取り込み、中心の本体パーツを保証する。
     */
    public void adoptParts(CompoundTag tag) {
        // Calls on the client are ignored, so parts are only installed on the server and reach
        // clients through markForUpdate.
        if (level == null || level.isClientSide) {
            return;
        }
        // Reading replaces the bus content with what the tag holds, which may lack the centre part
        // or hold a different one, hence the check below.
        cableBus.readFromNBT(tag, level.registryAccess());
        // 取り込み後も内蔵コア（中心の本体パーツ）を必ず保証する
        var core = cableBus.getPart(null);
        if (core == null) {
            cableBus.addPart(getBuiltinCablePartItem(), null, null);
        } else if (core.getPartItem() != getBuiltinCablePartItem()) {
            // 中心に別のパーツがある場合は本体パーツへ差し替える
            cableBus.removePartFromSide(null);
            cableBus.addPart(getBuiltinCablePartItem(), null, null);
        }
        // Both steps are needed: setChanged so the adopted parts get saved, markForUpdate so
        // clients redraw them.
        setChanged();
        markForUpdate();
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Detaches the bus's grid nodes once the block entity is gone, so its parts stop taking
        // part in the network.
        cableBus.removeFromWorld();
    }

    @Override
    protected void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        // Parts are written into the same compound as the block entity data, so loadAdditional
        // reads them back from that compound directly.
        cableBus.writeToNBT(data, registries);
    }

    // ---- モデル状態 ----
    public static final ModelProperty<Boolean> WIRELESS_LINKED = new ModelProperty<>();
    /**
     * Per-direction arm length from computeArmExtension; 0 means no arm on that side.
     */
    public static final ModelProperty<EnumMap<Direction, Integer>> ARM_EXTENSION = new ModelProperty<>();
    /** ネットワークがオンラインか */
    public static final ModelProperty<Boolean> NETWORK_ONLINE = new ModelProperty<>();

    /**
     * Set on the server, carried to clients in the update stream and exposed in model data; the
     * grid logic here does not read it.
     */
    private boolean wirelessLinked = false;
    /**
     * Last online state sent to clients; serverTick compares the live grid state against it so
     * updates go out only on change.
     */
    private boolean networkOnline = false;
    /** オンライン再判定のクールダウン */
    private int onlineCheckCooldown = 0;

    /**
     * サーバーtick：受信電力を更新し、オンライン状態が変わったらクライアントへ同期する。
     */
    public static void serverTick(
            Level level, BlockPos pos, BlockState state, AbstractMeReceiverBlockEntity be) {
        if (level.isClientSide) {
            return;
        }
        // Decremented before the test and reset to 10, so the body runs once every 10 ticks; the
        // initial 0 becomes -1 and lets the very first tick run at once.
        if (--be.onlineCheckCooldown > 0) {
            return; // 半秒は据え置き
        }
        be.onlineCheckCooldown = 10;

        // Only a centre part of the receiver type is powered; any other centre part is skipped
        // without error.
        if (be.cableBus.getPart(null) instanceof ReceiverPowerPart receiverPart) {
            receiverPart.updateReceiverPower(
                    be.receiverBaseEnergy(), be.receiverEnergyPerChannel());
        }

        // The live state comes from the first side that has a grid node, see isNetworkOnline.
        boolean online = be.isNetworkOnline();
        if (online != be.networkOnline) {
            be.networkOnline = online;
            be.markForUpdate();
        }
    }

    @Override
    protected void loadAdditional(CompoundTag data, HolderLookup.Provider registries) {
        // A tag that holds only the "#upd" array is sync data, not saved data, so it is applied as
        // a stream and normal NBT loading is skipped.
        if (tryHandleUpdateTag(data)) return;
        super.loadAdditional(data, registries);
        cableBus.readFromNBT(data, registries);
    }

    // ---- 同期 ----
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Instead of separate NBT fields, the same stream used for packets is embedded as one byte
        // array, so chunk sync and block updates share one reader.
        CompoundTag out = new CompoundTag();
        var stream = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        this.writeToStream(stream);
        // Trims the backing array to the written length; otherwise array() would also return
        // unused capacity bytes, which readFromStream would read as trailing flags.
        stream.capacity(stream.readableBytes());
        out.putByteArray("#upd", stream.array());
        return out;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // ClientboundBlockEntityDataPacket.create takes its tag from getUpdateTag, so clients
        // receive the "#upd" form.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        if (tryHandleUpdateTag(tag)) return;
        super.handleUpdateTag(tag, registries);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider registries) {
        CompoundTag tag = pkt.getTag();
        // A packet without a tag falls through to the default handling.
        if (tag != null && tryHandleUpdateTag(tag)) return;
        super.onDataPacket(net, pkt, registries);
    }

    private boolean tryHandleUpdateTag(CompoundTag tag) {
        // Requiring exactly one key keeps a full save tag that happens to contain "#upd" from
        // being treated as sync data.
        if (tag.contains("#upd", Tag.TAG_BYTE_ARRAY) && tag.size() == 1) {
            byte[] bytes = tag.getByteArray("#upd");
            var stream = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), level.registryAccess());
            boolean ok;
            // A read failure is logged and swallowed; the tag still counts as handled, so default
            // NBT loading never sees it.
            try {
                this.readFromStream(stream);
                ok = true;
            } catch (Throwable t) {
                LogUtils.getLogger()
                        .warn("merouter: ME Receiverの更新パケット読み取りに失敗しました", t);
                ok = false;
            }
            // Only a successful read on the client refreshes model data and re-renders the block
            // (UPDATE_ALL).
            if (ok && level != null && level.isClientSide) {
                this.requestModelDataUpdate();
                var st = this.getBlockState();
                level.sendBlockUpdated(worldPosition, st, st, Block.UPDATE_ALL);
            }
            return true;
        }
        return false;
    }

    protected void writeToStream(RegistryFriendlyByteBuf data) {
        // The order here must match readFromStream: bus first, then the linked flag, then the
        // online flag.
        cableBus.writeToStream(data);
        data.writeBoolean(wirelessLinked);
        data.writeBoolean(networkOnline);
    }

    protected boolean readFromStream(RegistryFriendlyByteBuf data) {
        // Each trailing flag is read only if bytes remain, so a stream that ends early leaves the
        // missing flags unchanged.
        boolean needRedraw = cableBus.readFromStream(data);
        if (data.isReadable()) {
            boolean linked = data.readBoolean();
            if (linked != this.wirelessLinked) {
                this.wirelessLinked = linked;
                needRedraw = true;
            }
            if (data.isReadable()) {
                boolean online = data.readBoolean();
                if (online != this.networkOnline) {
                    this.networkOnline = online;
                    needRedraw = true;
                }
            }
        }
        // True when the bus or a flag changed; tryHandleUpdateTag ignores this value and redraws
        // after any successful read.
        return needRedraw;
    }

    public boolean isWirelessLinked() { return wirelessLinked; }

    public boolean isNetworkOnline() {
        // Checks sides in Direction.values() order (down, up, north, south, west, east) and
        // returns the state of the first node found; with no node on any side the result is false.
        for (Direction dir : Direction.values()) {
            var node = cableBus.getGridNode(dir);
            if (node != null) {
                return node.isOnline(); // 最初に見つかったノードの状態を返す
            }
        }
        return false;
    }

    public void setWirelessLinked(boolean linked) {
        // An unchanged value returns early so no redundant sync is sent.
        if (this.wirelessLinked == linked) return;
        this.wirelessLinked = linked;
        // On the client the value is only stored; only the server triggers a sync.
        if (level != null && !level.isClientSide) {
            markForUpdate();
        }
    }

    // ---- CableBus 転送 ----
    @Override public IGridNode getGridNode(Direction dir) { return cableBus.getGridNode(dir); }
    /**
     * Neighbours see every non-empty connection as glass, matching the rendering in getModelData.
     */
    @Override public AECableType getCableConnectionType(Direction dir) { return toGlass(cableBus.getCableConnectionType(dir)); }

    /** 本機器のケーブルは常に琥珀（ガラスケーブル扱い） */
    protected static AECableType toGlass(AECableType type) {
        // For example SMART becomes GLASS, while NONE stays NONE so no connection is reported
        // where there is none.
        return type == AECableType.NONE ? type : AECableType.GLASS;
    }
    @Override public float getCableConnectionLength(AECableType cable) { return cableBus.getCableConnectionLength(cable); }
    @Override public IFacadeContainer getFacadeContainer() { return cableBus.getFacadeContainer(); }
    @Override public IPart getPart(Direction side) { return cableBus.getPart(side); }
    @Override public boolean canAddPart(ItemStack is, Direction side) { return cableBus.canAddPart(is, side); }

    @Override
    public <T extends IPart> T addPart(IPartItem<T> partItem, Direction side, Player owner) {
        return cableBus.addPart(partItem, side, owner);
    }

    @Override
    public <T extends IPart> T replacePart(IPartItem<T> partItem, Direction side, Player owner, InteractionHand hand) {
        return cableBus.replacePart(partItem, side, owner, hand);
    }

    @Override public void removePartFromSide(Direction side) { cableBus.removePartFromSide(side); }

    @Override
    public void markForUpdate() {
        // Without a level there is nothing to resend, but the dirty mark is still set.
        if (this.level != null) {
            var st = this.getBlockState();
            this.level.sendBlockUpdated(this.worldPosition, st, st, Block.UPDATE_ALL);
        }
        this.setChanged();
    }

    @Override public DimensionalBlockPos getLocation() { return new DimensionalBlockPos(this); }
    @Override public BlockEntity getBlockEntity() { return this; }
    @Override public AEColor getColor() { return cableBus.getColor(); }
    /**
     * Discards all parts by starting over with a new empty container bound to this block entity.
     */
    @Override public void clearContainer() { this.cableBus = new CableBusContainer(this); }
    @Override public boolean isBlocked(Direction dir) { return false; }
    @Override public SelectedPart selectPartLocal(Vec3 pos) { return cableBus.selectPartLocal(pos); }
    public VoxelShape getCollisionShape(CollisionContext ctx) { return cableBus.getCollisionShape(ctx); }
    public VoxelShape getCableBusShape() { return cableBus.getShape(); }
    public void onCableBusNeighborChanged(BlockGetter level, BlockPos pos, BlockPos neighborPos) {
        cableBus.onNeighborChanged(level, pos, neighborPos);
    }

    // ---- Model data（ケーブル/琥珀描画の素） ----
    @Override
    public ModelData getModelData() {
        // Without a level there are no neighbours to inspect, so no model data is built.
        if (this.level == null) return ModelData.EMPTY;
        CableBusRenderState rs = cableBus.getRenderState();
        rs.setPos(worldPosition);

        // 本機器のケーブルは常に琥珀（ガラス）で統一
        if (rs.getCableType() != AECableType.NONE && rs.getCableType() != null && rs.getCoreType() != null) {
            rs.setCableType(AECableType.GLASS);
            rs.getConnectionTypes().replaceAll(
                    (dir, type) -> type == AECableType.NONE ? type : AECableType.SMART);
        }

        // An arm length is computed for every side present in the connection map, including sides
        // whose value is NONE.
        EnumMap<Direction, Integer> armData = new EnumMap<>(Direction.class);
        for (Direction dir : rs.getConnectionTypes().keySet()) {
            armData.put(dir, this.computeArmExtension(dir));
        }
        return ModelData.builder()
                .with(CableBusRenderState.PROPERTY, rs)
                .with(WIRELESS_LINKED, this.wirelessLinked)
                .with(NETWORK_ONLINE, this.networkOnline)
                .with(ARM_EXTENSION, armData)
                .build();
    }

    private int computeArmExtension(Direction dir) {
        // Looks at the block one step away in dir; the neighbour's side facing back at this block
        // is dir.getOpposite().
        BlockEntity neighbor = level.getBlockEntity(worldPosition.relative(dir));
        if (neighbor == null) return 0;
        // Two receivers side by side get no arm between them.
        if (neighbor instanceof AbstractMeReceiverBlockEntity) return 0;
        if (neighbor instanceof IPartHost host) {
            // An arm is drawn only when the neighbour has a cable in its centre and no part on the
            // facing side; the length follows the cable kind, e.g. GLASS gives 6, SMART 5,
            // DENSE_SMART 3.
            if (host.getPart(dir.getOpposite()) == null && host.getPart(null) instanceof ICablePart cable) {
                return switch (cable.getCableConnectionType()) {
                    case DENSE_SMART, DENSE_COVERED -> 3;
                    case COVERED, SMART -> 5;
                    case GLASS -> 6;
                    default -> 0;
                };
            }
        }
        return 0;
    }

    // ---- 操作 ----
    public boolean useItemOn(ItemStack is, Player p, InteractionHand hand, Vec3 pos) { return cableBus.useItemOn(is, p, hand, pos); }
    public boolean useWithoutItem(Player p, Vec3 pos) { return cableBus.useWithoutItem(p, pos); }
    public int isProvidingStrongPower(Direction dir) { return cableBus.isProvidingStrongPower(dir); }
    public int isProvidingWeakPower(Direction dir) { return cableBus.isProvidingWeakPower(dir); }
    public boolean canConnectRedstone(Direction dir) { return cableBus.canConnectRedstone(dir); }
    public void onUpdateShape(LevelAccessor level, BlockPos pos, Direction dir) { cableBus.onUpdateShape(level, pos, dir); }
    public int getLightValue() { return cableBus.getLightValue(); }
    @Override public boolean removePart(IPart part) { return cableBus.removePart(part); }
    @Override public void markForSave() { this.setChanged(); }
    @Override public void partChanged() { this.notifyNeighbors(); }
    @Override public boolean hasRedstone() { return cableBus.hasRedstone(); }
    @Override public boolean isEmpty() { return cableBus.isEmpty(); }
    @Override public void cleanup() { if (this.level != null) this.level.removeBlock(this.worldPosition, false); }
    /**
     * Skipped while any bus is loading or the chunk is not loaded, so no updates reach unloaded
     * blocks or run mid-load.
     */
    @Override public void notifyNeighbors() { if (this.level != null && this.level.hasChunkAt(this.worldPosition) && !CableBusContainer.isLoading()) Platform.notifyBlocksOfNeighbors(this.level, this.worldPosition); }

    @Override
    public void notifyNeighborNow(Direction dir) {
        if (this.level == null) return;
        BlockPos neighborPos = this.worldPosition.relative(dir);
        // Same guards as notifyNeighbors, but only the one neighbour in dir is updated, right
        // away, and air is skipped.
        if (this.level.hasChunkAt(neighborPos) && !CableBusContainer.isLoading()) {
            BlockState neighborState = this.level.getBlockState(neighborPos);
            if (!neighborState.isAir()) {
                NeighborUpdater.executeUpdate(this.level, neighborState, neighborPos, this.getBlockState().getBlock(), this.worldPosition, false);
            }
        }
    }

    @Override public boolean isInWorld() { return cableBus.isInWorld(); }
    public boolean recolourBlock(Direction side, AEColor color, Player who) { return cableBus.recolourBlock(side, color, who); }
}
