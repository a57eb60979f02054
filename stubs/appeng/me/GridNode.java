// Stand-in for AE2: a grid node with its flags, connections, route and channel counts.
package appeng.me;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import appeng.api.networking.FailedConnectionException;
import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.stacks.AEItemKey;
import appeng.blockentity.networking.ControllerBlockEntity;
import appeng.me.pathfinding.IPathItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public class GridNode implements IGridNode, IPathItem {
    private final Object owner;
    private final IGridNodeListener<Object> listener;
    private final Set<GridFlags> flags;
    private final Map<Class<?>, Object> services;
    private final List<GridConnection> connections = new ArrayList<>();
    private final boolean inWorld;
    @Nullable private final Level level;
    @Nullable private final BlockPos pos;
    private Set<Direction> exposedSides;
    private final Map<Direction, GridConnection> inWorldConnections = new EnumMap<>(Direction.class);
    private double idlePowerUsage;
    @Nullable private AEItemKey visualRepresentation;
    @Nullable Grid grid;
    private boolean destroyed;

    /** Channels passing through this node after the last pathing. */
    int usedChannels;
    @Nullable private IPathItem controllerRoute;
    private boolean meetsChannelRequirements;
    private boolean subtreeAllowsCompressedChannels = true;
    /** Online state last reported to the listener. */
    private boolean lastReportedOnline;
    /** Channel count last reported to the listener. */
    private int lastReportedChannels;

    @SuppressWarnings("unchecked")
    public GridNode(Object owner, IGridNodeListener<?> listener, Set<GridFlags> flags, Map<Class<?>, Object> services,
            boolean inWorld, @Nullable Level level, @Nullable BlockPos pos, Set<Direction> exposedSides,
            double idlePowerUsage, @Nullable AEItemKey visual) {
        this.owner = owner;
        this.listener = (IGridNodeListener<Object>) listener;
        this.flags = EnumSet.noneOf(GridFlags.class);
        this.flags.addAll(flags);
        this.services = services;
        this.inWorld = inWorld;
        this.level = level;
        this.pos = pos;
        this.exposedSides = EnumSet.copyOf(exposedSides.isEmpty() ? EnumSet.noneOf(Direction.class) : exposedSides);
        this.idlePowerUsage = idlePowerUsage;
        this.visualRepresentation = visual;
        this.grid = new Grid(this);
    }

    /** Connects an in-world node to its neighbours, and lets the neighbours look back at it. */
    public void markReady() {
        if (!inWorld || level == null || pos == null) return;
        updateInWorldConnections();
        for (Direction dir : Direction.values()) {
            GridNode neighbour = exposedNodeAt(pos.relative(dir), dir.getOpposite());
            if (neighbour != null) neighbour.updateInWorldConnections();
        }
    }

    @Nullable
    private GridNode exposedNodeAt(BlockPos at, Direction side) {
        IInWorldGridNodeHost host = GridHelper.getNodeHost(level, at);
        if (host == null) return null;
        IGridNode node = host.getGridNode(side);
        return node instanceof GridNode gn && gn.inWorld && !gn.destroyed && gn.exposedSides.contains(side) ? gn : null;
    }

    /** Keeps one in-world connection per exposed side to the node the neighbour exposes back. */
    public void updateInWorldConnections() {
        if (!inWorld || destroyed || level == null || pos == null) return;
        for (Direction dir : Direction.values()) {
            GridNode target = exposedSides.contains(dir) ? exposedNodeAt(pos.relative(dir), dir.getOpposite()) : null;
            GridConnection current = inWorldConnections.get(dir);
            if (current != null && (current.a() == null || current.getOtherSide(this) != target)) {
                inWorldConnections.remove(dir);
                current.destroy();
                current = null;
            }
            if (current == null && target != null && !hasConnectionTo(target)) {
                try {
                    GridConnection c = GridConnection.create(this, target, true);
                    inWorldConnections.put(dir, c);
                    target.inWorldConnections.put(dir.getOpposite(), c);
                } catch (FailedConnectionException ignored) {
                    // One of the two ends went away meanwhile.
                }
            }
        }
    }

    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        for (GridConnection c : List.copyOf(connections)) c.destroy();
        inWorldConnections.clear();
        if (grid != null) grid.remove(this);
        grid = null;
    }

    public boolean isDestroyed() { return destroyed; }

    boolean hasConnectionTo(GridNode other) {
        for (GridConnection c : connections) {
            if (c.a() == other || c.b() == other) return true;
        }
        return false;
    }

    void addConnection(GridConnection c) { connections.add(c); }

    void removeConnection(GridConnection c) {
        connections.remove(c);
        inWorldConnections.values().remove(c);
    }

    void inWorldConnectionChanged() {
        if (!destroyed) listener.onInWorldConnectionChanged(owner, this);
    }

    void gridChanged() {
        if (!destroyed) listener.onGridChanged(owner, this);
    }

    /** Tells the owner when the node went on- or offline, or its channel count changed, since the last report. */
    void reportState(IGridNodeListener.State reason) {
        boolean online = isOnline();
        if (destroyed || online == lastReportedOnline && usedChannels == lastReportedChannels) return;
        IGridNodeListener.State told = online != lastReportedOnline ? reason : IGridNodeListener.State.CHANNEL;
        lastReportedOnline = online;
        lastReportedChannels = usedChannels;
        listener.onStateChanged(owner, this, told);
    }

    @Override
    @Nullable
    public IGrid getGrid() { return grid; }

    @Override
    public List<IGridConnection> getConnections() { return Collections.unmodifiableList(connections); }

    public List<GridConnection> connections() { return Collections.unmodifiableList(connections); }

    @Override
    public Object getOwner() { return owner; }

    @Override
    public boolean hasFlag(GridFlags flag) { return flags.contains(flag); }

    public void setFlags(Set<GridFlags> newFlags) {
        flags.clear();
        flags.addAll(newFlags);
        if (grid != null) grid.markPathingDirty();
    }

    public boolean isInWorld() { return inWorld; }

    public void setExposedOnSides(Set<Direction> sides) {
        exposedSides = sides.isEmpty() ? EnumSet.noneOf(Direction.class) : EnumSet.copyOf(sides);
        updateInWorldConnections();
    }

    public double getIdlePowerUsage() { return idlePowerUsage; }

    public void setIdlePowerUsage(double usage) { this.idlePowerUsage = usage; }

    public void setVisualRepresentation(@Nullable AEItemKey visual) { this.visualRepresentation = visual; }

    /** 32 with dense capacity, else 8. */
    @Override
    public int getMaxChannels() {
        return hasFlag(GridFlags.DENSE_CAPACITY) ? 32 : 8;
    }

    @Override
    public int getUsedChannels() { return usedChannels; }

    @Override
    public boolean meetsChannelRequirements() {
        return !hasFlag(GridFlags.REQUIRE_CHANNEL) || meetsChannelRequirements;
    }

    public void setMeetsChannelRequirements(boolean meets) { this.meetsChannelRequirements = meets; }

    @Override
    public boolean isPowered() {
        return grid != null && grid.getEnergyService().isNetworkPowered();
    }

    @Override
    public boolean isOnline() {
        return isPowered() && meetsChannelRequirements();
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        return (T) services.get(serviceClass);
    }

    @Override
    @Nullable
    public IPathItem getControllerRoute() { return controllerRoute; }

    @Override
    public void setControllerRoute(@Nullable IPathItem route) { this.controllerRoute = route; }

    /** The next node towards the controller, or null when that is the controller (or there is no route). */
    @Nullable
    public GridNode getHighestSimilarAncestor() {
        if (!(controllerRoute instanceof GridConnection c)) return null;
        GridNode parent = c.getControllerRoute();
        return parent == null || parent.getOwner() instanceof ControllerBlockEntity ? null : parent;
    }

    /**
     * This flag stays true in this stub because nothing ever clears it, unlike AE2, whose pathing
     * clears it when a node below carries the flag that forbids compressed channels.
     */
    public boolean getSubtreeAllowsCompressedChannels() { return subtreeAllowsCompressedChannels; }

    void resetPathing() {
        controllerRoute = null;
        usedChannels = 0;
        meetsChannelRequirements = false;
    }

    /** Sums the channels of the connections hanging below this node, plus one if the node uses one itself. */
    public int propagateChannelsUpwards(boolean consumesChannel) {
        int sum = consumesChannel ? 1 : 0;
        for (GridConnection c : connections) {
            if (c.getControllerRoute() == this) sum += c.getUsedChannels();
        }
        usedChannels = sum;
        int max = getMaxChannels();
        if (usedChannels > max) usedChannels = max;
        return usedChannels;
    }

    @Override
    public String toString() {
        return "GridNode[" + owner.getClass().getSimpleName() + (pos == null ? "" : " @ " + pos.getX() + "," + pos.getY() + "," + pos.getZ()) + "]";
    }
}
