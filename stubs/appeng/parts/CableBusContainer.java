// Stand-in for AE2: the parts of a cable bus (a cable in the centre, parts on the six sides), their grid wiring,
// save data, client stream, shape and render state.
package appeng.parts;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import appeng.api.implementations.parts.ICablePart;
import appeng.api.networking.FailedConnectionException;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;
import appeng.api.parts.IFacadeContainer;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;
import appeng.api.parts.SelectedPart;
import appeng.api.util.AECableType;
import appeng.api.util.AEColor;
import appeng.client.render.cablebus.CableBusRenderState;
import appeng.client.render.cablebus.CableCoreType;
import appeng.helpers.AEMultiBlockEntity;
import appeng.me.GridNode;
import appeng.parts.networking.CablePart;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CableBusContainer {
    /**
     * This stub holds no facades at all, while AE2's cable bus can carry a facade on each side.
     */
    private static final IFacadeContainer NO_FACADES = () -> true;
    /** Depth of bus loads in progress; neighbour updates wait while it is above zero. */
    private static int loading;

    private final AEMultiBlockEntity host;
    @Nullable private IPart center;
    private final EnumMap<Direction, IPart> sides = new EnumMap<>(Direction.class);
    /** Connections between a side part's node and the cable's node. */
    private final Map<Direction, IGridConnection> sideLinks = new EnumMap<>(Direction.class);
    private boolean inWorld;

    public CableBusContainer(AEMultiBlockEntity host) {
        this.host = host;
    }

    public static boolean isLoading() { return loading > 0; }

    @Nullable
    public IPart getPart(@Nullable Direction side) {
        return side == null ? center : sides.get(side);
    }

    private boolean isCable(IPartItem<?> item) {
        return ICablePart.class.isAssignableFrom(item.getPartClass());
    }

    /**
     * Only checks that the slot is free, while AE2 also refuses a part that the centre cable's bus
     * support does not allow.
     */
    public boolean canAddPart(ItemStack stack, @Nullable Direction side) {
        if (!(stack.getItem() instanceof IPartItem<?> item)) return false;
        return isCable(item) ? center == null : side != null && !sides.containsKey(side);
    }

    @Nullable
    public <T extends IPart> T addPart(IPartItem<T> partItem, @Nullable Direction side, @Nullable Player owner) {
        Direction slot = isCable(partItem) ? null : side;
        if (slot == null && !isCable(partItem) || getPart(slot) != null) return null;
        T part = partItem.createPart();
        put(slot, part);
        if (inWorld) part.addToWorld();
        updateConnections();
        host.markForUpdate();
        host.partChanged();
        return part;
    }

    @Nullable
    public <T extends IPart> T replacePart(IPartItem<T> partItem, @Nullable Direction side, @Nullable Player owner,
            @Nullable InteractionHand hand) {
        removePartFromSide(isCable(partItem) ? null : side);
        return addPart(partItem, side, owner);
    }

    private void put(@Nullable Direction slot, IPart part) {
        part.setPartHostInfo(slot, host, host.getBlockEntity());
        if (slot == null) center = part;
        else sides.put(slot, part);
    }

    public void removePartFromSide(@Nullable Direction side) {
        IPart part = side == null ? center : sides.get(side);
        if (part == null) return;
        unlinkSide(side);
        if (side == null) center = null;
        else sides.remove(side);
        part.removeFromWorld();
        updateConnections();
        host.markForUpdate();
        host.partChanged();
    }

    public boolean removePart(IPart part) {
        if (part == center) {
            removePartFromSide(null);
            return true;
        }
        for (Map.Entry<Direction, IPart> e : sides.entrySet()) {
            if (e.getValue() == part) {
                removePartFromSide(e.getKey());
                return true;
            }
        }
        return false;
    }

    private void unlinkSide(@Nullable Direction side) {
        if (side == null) {
            sideLinks.values().forEach(IGridConnection::destroy);
            sideLinks.clear();
        } else {
            IGridConnection link = sideLinks.remove(side);
            if (link != null) link.destroy();
        }
    }

    /** The cable is exposed on every side without a part; each side part's node is joined to the cable's node. */
    private void updateConnections() {
        if (center instanceof CablePart cable) {
            EnumSet<Direction> free = EnumSet.allOf(Direction.class);
            free.removeAll(sides.keySet());
            cable.getMainNode().setExposedOnSides(free);
        }
        if (!inWorld) return;
        IGridNode cableNode = center == null ? null : center.getGridNode();
        for (Direction dir : Direction.values()) {
            IPart part = sides.get(dir);
            IGridNode partNode = part == null ? null : part.getGridNode();
            IGridConnection link = sideLinks.get(dir);
            boolean wanted = partNode != null && cableNode != null;
            if (link != null && (!wanted || link.a() == null || link.getOtherSide(cableNode) != partNode)) {
                link.destroy();
                sideLinks.remove(dir);
                link = null;
            }
            if (wanted && link == null) {
                try {
                    sideLinks.put(dir, GridHelper.createConnection(cableNode, partNode));
                } catch (FailedConnectionException ignored) {
                    // Already connected some other way.
                }
            }
        }
    }

    public void addToWorld() {
        if (inWorld) return;
        inWorld = true;
        if (center != null) center.addToWorld();
        for (IPart part : sides.values()) part.addToWorld();
        updateConnections();
    }

    public void removeFromWorld() {
        if (!inWorld) return;
        inWorld = false;
        unlinkSide(null);
        if (center != null) center.removeFromWorld();
        for (IPart part : sides.values()) part.removeFromWorld();
    }

    public boolean isInWorld() { return inWorld; }

    public boolean isEmpty() { return center == null && sides.isEmpty(); }

    /** What a neighbour on this side connects to: the cable, unless a part covers the side. */
    @Nullable
    public IGridNode getGridNode(Direction side) {
        IPart part = sides.get(side);
        if (part != null) return part.getExternalFacingNode();
        return center == null ? null : center.getGridNode();
    }

    public AECableType getCableConnectionType(Direction side) {
        return center instanceof ICablePart cable && !sides.containsKey(side) ? cable.getCableConnectionType() : AECableType.NONE;
    }

    public float getCableConnectionLength(AECableType cable) {
        return switch (cable) {
            case NONE -> 0;
            case GLASS -> 6;
            case COVERED, SMART -> 5;
            case DENSE_COVERED, DENSE_SMART -> 3;
        };
    }

    public IFacadeContainer getFacadeContainer() { return NO_FACADES; }

    public AEColor getColor() {
        return center instanceof ICablePart cable ? cable.getCableColor() : AEColor.TRANSPARENT;
    }

    public boolean recolourBlock(Direction side, AEColor color, Player who) {
        return center instanceof ICablePart cable && cable.changeColor(color);
    }

    private List<IPart> parts() {
        List<IPart> out = new ArrayList<>();
        if (center != null) out.add(center);
        out.addAll(sides.values());
        return out;
    }

    public SelectedPart selectPartLocal(Vec3 pos) {
        for (IPart part : parts()) {
            for (AABB box : part.getBoxes()) {
                if (pos.x() >= box.minX() && pos.x() <= box.maxX() && pos.y() >= box.minY() && pos.y() <= box.maxY()
                        && pos.z() >= box.minZ() && pos.z() <= box.maxZ()) {
                    return new SelectedPart(part, part == center ? null : sideOf(part));
                }
            }
        }
        return new SelectedPart();
    }

    @Nullable
    private Direction sideOf(IPart part) {
        for (Map.Entry<Direction, IPart> e : sides.entrySet()) {
            if (e.getValue() == part) return e.getKey();
        }
        return null;
    }

    public VoxelShape getShape() {
        List<AABB> boxes = new ArrayList<>();
        for (IPart part : parts()) boxes.addAll(part.getBoxes());
        return boxes.isEmpty() ? Shapes.empty() : new VoxelShape(List.copyOf(boxes));
    }

    public VoxelShape getCollisionShape(CollisionContext context) {
        return getShape();
    }

    public void onNeighborChanged(BlockGetter level, BlockPos pos, BlockPos neighborPos) {
        refreshInWorldConnections();
        for (IPart part : parts()) part.onNeighborChanged(level, pos, neighborPos);
    }

    public void onUpdateShape(LevelAccessor level, BlockPos pos, Direction side) {
        refreshInWorldConnections();
    }

    private void refreshInWorldConnections() {
        if (center != null && center.getGridNode() instanceof GridNode node) node.updateInWorldConnections();
    }

    public boolean useItemOn(ItemStack stack, Player player, InteractionHand hand, Vec3 pos) {
        IPart part = selectPartLocal(pos).part();
        return part != null && part.onUseItemOn(stack, player, hand, pos);
    }

    public boolean useWithoutItem(Player player, Vec3 pos) {
        IPart part = selectPartLocal(pos).part();
        return part != null && part.onUseWithoutItem(player, pos);
    }

    public int isProvidingStrongPower(Direction side) {
        IPart part = sides.get(side);
        return part == null ? 0 : part.isProvidingStrongPower();
    }

    public int isProvidingWeakPower(Direction side) {
        IPart part = sides.get(side);
        return part == null ? 0 : part.isProvidingWeakPower();
    }

    public boolean canConnectRedstone(Direction side) {
        IPart part = sides.get(side);
        return part != null && part.canConnectRedstone();
    }

    public int getLightValue() {
        int light = 0;
        for (IPart part : parts()) light = Math.max(light, part.getLightLevel());
        return light;
    }

    /** The stand-in world has no redstone power. */
    public boolean hasRedstone() {
        return false;
    }

    private static String slotName(@Nullable Direction side) {
        return side == null ? "cable" : side.getSerializedName();
    }

    private static List<Direction> slots() {
        List<Direction> slots = new ArrayList<>();
        slots.add(null);
        slots.addAll(List.of(Direction.values()));
        return slots;
    }

    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        for (Direction slot : slots()) {
            IPart part = getPart(slot);
            if (part == null) continue;
            data.putString("def:" + slotName(slot), BuiltInRegistries.ITEM.getKey(part.getPartItem().asItem()).toString());
            CompoundTag extra = new CompoundTag();
            part.writeToNBT(extra, registries);
            data.put("extra:" + slotName(slot), extra);
        }
    }

    /** Brings the parts in line with the tag: missing ones go, others are made or kept, then read. */
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        loading++;
        try {
            for (Direction slot : slots()) {
                String key = "def:" + slotName(slot);
                IPartItem<?> item = data.contains(key) ? partItem(data.getString(key)) : null;
                IPart existing = getPart(slot);
                if (existing != null && (item == null || existing.getPartItem() != item)) {
                    unlinkSide(slot);
                    if (slot == null) center = null;
                    else sides.remove(slot);
                    existing.removeFromWorld();
                    existing = null;
                }
                if (item == null) continue;
                IPart part = existing != null ? existing : item.createPart();
                if (existing == null) put(slot, part);
                part.readFromNBT(data.getCompound("extra:" + slotName(slot)), registries);
                if (existing == null && inWorld) part.addToWorld();
            }
            updateConnections();
        } finally {
            loading--;
        }
    }

    @Nullable
    private static IPartItem<?> partItem(String id) {
        ResourceLocation loc = ResourceLocation.tryParse(id);
        Item item = loc == null ? null : BuiltInRegistries.ITEM.get(loc);
        return item instanceof IPartItem<?> partItem ? partItem : null;
    }

    public void writeToStream(RegistryFriendlyByteBuf data) {
        for (Direction slot : slots()) {
            IPart part = getPart(slot);
            data.writeUtf(part == null ? "" : BuiltInRegistries.ITEM.getKey(part.getPartItem().asItem()).toString());
            if (part != null) part.writeToStream(data);
        }
    }

    /** Client side: makes the parts the server has, reads their data; true when anything changed. */
    public boolean readFromStream(RegistryFriendlyByteBuf data) {
        boolean changed = false;
        for (Direction slot : slots()) {
            IPartItem<?> item = partItem(data.readUtf());
            IPart existing = getPart(slot);
            if (existing != null && (item == null || existing.getPartItem() != item)) {
                if (slot == null) center = null;
                else sides.remove(slot);
                existing = null;
                changed = true;
            }
            if (item == null) continue;
            IPart part = existing;
            if (part == null) {
                part = item.createPart();
                put(slot, part);
                changed = true;
            }
            changed |= part.readFromStream(data);
        }
        return changed;
    }

    /** The cable's type, core, colour, and per connected side its type and channels. */
    public CableBusRenderState getRenderState() {
        CableBusRenderState rs = new CableBusRenderState();
        if (center instanceof CablePart cable) {
            AECableType type = cable.getCableConnectionType();
            rs.setCableType(type);
            rs.setCoreType(CableCoreType.fromCableType(type));
            rs.setCableColor(cable.getCableColor());
            cable.getConnectedSides().forEach((dir, channels) -> {
                if (sides.containsKey(dir)) return;
                rs.getConnectionTypes().put(dir, type);
                rs.getChannelsOnSide().put(dir, channels);
            });
        }
        return rs;
    }
}
