// Stand-in for AE2: a set of connected nodes; merges and splits with its connections and reassigns channels on its tick.
package appeng.me;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.energy.IAEPowerStorage;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.pathing.ChannelMode;
import appeng.api.networking.pathing.ControllerState;
import appeng.api.networking.pathing.IPathingService;
import appeng.blockentity.networking.ControllerBlockEntity;
import appeng.me.pathfinding.PathingCalculation;

public class Grid implements IGrid {
    /** Channels a grid without a controller hands out, all or nothing. */
    private static final int AD_HOC_CHANNELS = 8;
    /** Every grid that still has nodes; ticked by {@link #tickAll}. */
    private static final Set<Grid> ACTIVE = new LinkedHashSet<>();

    private final Set<GridNode> nodes = new LinkedHashSet<>();
    private boolean pathingDirty = true;
    private boolean lastPowered;
    private ControllerState controllerState = ControllerState.NO_CONTROLLER;

    private final IPathingService pathingService = new IPathingService() {
        @Override
        public ControllerState getControllerState() { return controllerState; }

        @Override
        public boolean isNetworkBooting() { return pathingDirty; }

        // The mode is fixed at the default here, whatever the server is set to; AE2 takes the
        // channel mode from its config, where other modes change how many channels a cable
        // carries.
        @Override
        public ChannelMode getChannelMode() { return ChannelMode.DEFAULT; }
    };

    private final IEnergyService energyService = new IEnergyService() {
        // Powered here only means that some node offers public storage that holds energy and
        // allows extraction, and no energy is ever drawn for the nodes' idle usage; AE2 instead
        // takes the grid's idle draw out of its stored energy on every tick.
        @Override
        public boolean isNetworkPowered() {
            for (GridNode node : nodes) {
                IAEPowerStorage storage = node.getService(IAEPowerStorage.class);
                if (storage != null && storage.isAEPublicPowerStorage() && storage.getAECurrentPower() > 0
                        && storage.getPowerFlow().isAllowExtraction()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public double getIdlePowerUsage() {
            double sum = 0;
            for (GridNode node : nodes) sum += node.getIdlePowerUsage();
            return sum;
        }
    };

    Grid(GridNode first) {
        nodes.add(first);
        ACTIVE.add(this);
    }

    /** Runs every grid's pending work, as AE2 does at the end of a server tick. */
    public static void tickAll() {
        for (Grid grid : List.copyOf(ACTIVE)) grid.update();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterable<IGridNode> getNodes() { return (Iterable<IGridNode>) (Iterable<?>) List.copyOf(nodes); }

    @Override
    public int size() { return nodes.size(); }

    @Override
    public IPathingService getPathingService() { return pathingService; }

    @Override
    public IEnergyService getEnergyService() { return energyService; }

    void markPathingDirty() { pathingDirty = true; }

    void remove(GridNode node) {
        nodes.remove(node);
        pathingDirty = true;
        if (nodes.isEmpty()) ACTIVE.remove(this);
    }

    /** After a connection: moves the smaller grid's nodes into the larger one. */
    static void join(GridNode a, GridNode b) {
        Grid ga = a.grid;
        Grid gb = b.grid;
        if (ga == gb) {
            ga.pathingDirty = true;
            return;
        }
        Grid keep = ga.nodes.size() >= gb.nodes.size() ? ga : gb;
        Grid gone = keep == ga ? gb : ga;
        List<GridNode> moved = new ArrayList<>(gone.nodes);
        for (GridNode n : moved) n.grid = keep;
        keep.nodes.addAll(moved);
        gone.nodes.clear();
        ACTIVE.remove(gone);
        keep.pathingDirty = true;
        for (GridNode n : moved) n.gridChanged();
    }

    /** After a disconnection: when b no longer reaches a, b's part becomes a grid of its own. */
    static void splitIfDisconnected(GridNode a, GridNode b) {
        Grid grid = a.grid;
        if (grid == null || b.grid != grid) return;
        grid.pathingDirty = true;
        Set<GridNode> part = reachable(b);
        if (part.contains(a)) return;
        Grid split = new Grid(b);
        for (GridNode n : part) {
            grid.nodes.remove(n);
            n.grid = split;
        }
        split.nodes.addAll(part);
        for (GridNode n : part) n.gridChanged();
    }

    private static Set<GridNode> reachable(GridNode start) {
        Set<GridNode> seen = new HashSet<>();
        Deque<GridNode> queue = new ArrayDeque<>();
        seen.add(start);
        queue.add(start);
        while (!queue.isEmpty()) {
            GridNode n = queue.poll();
            for (GridConnection c : n.connections()) {
                GridNode o = c.getOtherSide(n);
                if (seen.add(o)) queue.add(o);
            }
        }
        return seen;
    }

    /** Reassigns channels when something changed, then tells owners whose nodes went on- or offline. */
    void update() {
        boolean powered = energyService.isNetworkPowered();
        IGridNodeListener.State reason = IGridNodeListener.State.CHANNEL;
        if (powered != lastPowered) {
            lastPowered = powered;
            pathingDirty = true;
            reason = IGridNodeListener.State.POWER;
        }
        if (!pathingDirty) return;
        pathingDirty = false;
        recomputeChannels(powered);
        for (GridNode n : List.copyOf(nodes)) n.reportState(reason);
    }

    private void recomputeChannels(boolean powered) {
        for (GridNode n : nodes) {
            n.resetPathing();
            for (GridConnection c : n.connections()) c.resetPathing();
        }
        controllerState = controllerState(powered);
        if (controllerState == ControllerState.CONTROLLER_ONLINE) {
            new PathingCalculation(this).compute();
        } else if (controllerState == ControllerState.NO_CONTROLLER) {
            assignAdHoc();
        }
    }

    /** Controllers count while the grid has power; they conflict unless they touch each other as one cluster. */
    private ControllerState controllerState(boolean powered) {
        List<GridNode> controllers = new ArrayList<>();
        for (GridNode n : nodes) {
            if (n.getOwner() instanceof ControllerBlockEntity) controllers.add(n);
        }
        if (controllers.isEmpty() || !powered) return ControllerState.NO_CONTROLLER;
        Set<GridNode> cluster = new HashSet<>();
        Deque<GridNode> queue = new ArrayDeque<>();
        cluster.add(controllers.get(0));
        queue.add(controllers.get(0));
        while (!queue.isEmpty()) {
            GridNode n = queue.poll();
            for (GridConnection c : n.connections()) {
                GridNode o = c.getOtherSide(n);
                if (o.getOwner() instanceof ControllerBlockEntity && cluster.add(o)) queue.add(o);
            }
        }
        return cluster.size() == controllers.size() ? ControllerState.CONTROLLER_ONLINE : ControllerState.CONTROLLER_CONFLICT;
    }

    /** Without a controller: every node that needs a channel gets one when there are at most eight of them. */
    private void assignAdHoc() {
        List<GridNode> needing = new ArrayList<>();
        for (GridNode n : nodes) {
            if (n.hasFlag(GridFlags.REQUIRE_CHANNEL)) needing.add(n);
        }
        if (needing.isEmpty() || needing.size() > AD_HOC_CHANNELS) return;
        // A spanning tree from the first node carries the channel counts, as routes to a controller would.
        List<Object> order = new ArrayList<>();
        Set<Object> seen = new HashSet<>();
        Deque<GridNode> queue = new ArrayDeque<>();
        GridNode root = nodes.iterator().next();
        seen.add(root);
        order.add(root);
        queue.add(root);
        while (!queue.isEmpty()) {
            GridNode n = queue.poll();
            for (GridConnection c : n.connections()) {
                GridNode o = c.getOtherSide(n);
                if (seen.contains(c) || seen.contains(o)) continue;
                c.setControllerRoute(n);
                o.setControllerRoute(c);
                seen.add(c);
                seen.add(o);
                order.add(c);
                order.add(o);
                queue.add(o);
            }
        }
        for (GridNode n : needing) n.setMeetsChannelRequirements(true);
        for (int i = order.size() - 1; i >= 0; i--) {
            if (order.get(i) instanceof GridNode n) n.propagateChannelsUpwards(n.hasFlag(GridFlags.REQUIRE_CHANNEL));
            else ((GridConnection) order.get(i)).propagateChannelsUpwards();
        }
    }

}
