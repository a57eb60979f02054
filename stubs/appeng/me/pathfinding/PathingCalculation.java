// Stand-in for AE2: assigns channels in a grid with a controller. Routes spread outward from the controllers;
// a node that needs a channel gets one when every node on its route to the controller still has room.
package appeng.me.pathfinding;

import it.unimi.dsi.fastutil.objects.Reference2IntOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridMultiblock;
import appeng.api.networking.IGridNode;
import appeng.blockentity.networking.ControllerBlockEntity;
import appeng.me.GridConnection;
import appeng.me.GridNode;

public class PathingCalculation {
    private final IGrid grid;
    /** Every node and connection the walk has reached. */
    private final Set<IPathItem> visited = new HashSet<>();
    /** The same items in the order they were reached; parents always come before their children. */
    private final List<IPathItem> order = new ArrayList<>();
    /** Items waiting to be walked, one queue per pass; lower passes are walked first. */
    private final List<ArrayDeque<IPathItem>> queues = new ArrayList<>();
    /** Multiblock members whose sibling already holds the multiblock's channel. */
    private final Set<GridNode> multiblocksWithChannel = new HashSet<>();
    /** Channels booked on each node. */
    private final Reference2IntOpenHashMap<GridNode> channelBottlenecks = new Reference2IntOpenHashMap<>();
    /** Nodes that got a channel. */
    private final Set<GridNode> channelNodes = new HashSet<>();

    /** Controllers are the roots: they count as reached and their connections start the walk. */
    public PathingCalculation(IGrid grid) {
        this.grid = grid;
        for (IGridNode n : grid.getNodes()) {
            if (n instanceof GridNode node && node.getOwner() instanceof ControllerBlockEntity) {
                visited.add(node);
                order.add(node);
            }
        }
        for (IPathItem root : List.copyOf(order)) {
            GridNode controller = (GridNode) root;
            for (GridConnection c : controller.connections()) {
                if (visited.contains(c) || c.getOtherSide(controller).getOwner() instanceof ControllerBlockEntity) continue;
                c.setControllerRoute(controller);
                enqueue(c, 0);
            }
        }
    }

    private void enqueue(IPathItem pathItem, int queueIndex) {
        if (!visited.add(pathItem)) return;
        order.add(pathItem);
        while (queues.size() <= queueIndex) queues.add(new ArrayDeque<>());
        queues.get(queueIndex).add(pathItem);
    }

    @Nullable
    private IPathItem poll() {
        for (ArrayDeque<IPathItem> queue : queues) {
            if (!queue.isEmpty()) return queue.poll();
        }
        return null;
    }

    public void compute() {
        for (IPathItem item = poll(); item != null; item = poll()) {
            if (item instanceof GridConnection conn) {
                GridNode parent = conn.getControllerRoute();
                if (parent == null) continue;
                GridNode child = conn.getOtherSide(parent);
                if (visited.contains(child)) {
                    // The child was reached another way; this connection is not on its route.
                    if (child.getControllerRoute() != conn) conn.setControllerRoute(null);
                    continue;
                }
                child.setControllerRoute(conn);
                if (child.hasFlag(GridFlags.REQUIRE_CHANNEL) && !multiblocksWithChannel.contains(child)
                        && tryUseChannel(child) && child.hasFlag(GridFlags.MULTIBLOCK)) {
                    markSiblings(child);
                }
                enqueue(child, 0);
            } else if (item instanceof GridNode node) {
                for (GridConnection c : node.connections()) {
                    if (visited.contains(c)) continue;
                    c.setControllerRoute(node);
                    enqueue(c, 0);
                }
            }
        }
        propagateAssignments();
        for (IGridNode n : grid.getNodes()) {
            if (n instanceof GridNode node) {
                node.setMeetsChannelRequirements(channelNodes.contains(node) || multiblocksWithChannel.contains(node));
            }
        }
    }

    private void markSiblings(GridNode node) {
        IGridMultiblock multiblock = node.getService(IGridMultiblock.class);
        if (multiblock == null) return;
        for (Iterator<IGridNode> it = multiblock.getMultiblockNodes(); it.hasNext(); ) {
            if (it.next() instanceof GridNode sibling && sibling != node) multiblocksWithChannel.add(sibling);
        }
    }

    /** Books a channel on every node from start up to the controller, if each has room. */
    private boolean tryUseChannel(GridNode start) {
        for (GridNode pi = start; pi != null; pi = pi.getHighestSimilarAncestor()) {
            if (channelBottlenecks.getInt(pi) >= pi.getMaxChannels()) return false;
        }
        for (GridNode pi = start; pi != null; pi = pi.getHighestSimilarAncestor()) {
            channelBottlenecks.addTo(pi, 1);
        }
        channelNodes.add(start);
        return true;
    }

    /** Children before parents: each node and connection sums the channels hanging below it. */
    private void propagateAssignments() {
        for (int i = order.size() - 1; i >= 0; i--) {
            IPathItem item = order.get(i);
            if (item instanceof GridNode node) {
                node.propagateChannelsUpwards(channelNodes.contains(node));
            } else {
                ((GridConnection) item).propagateChannelsUpwards();
            }
        }
    }
}
