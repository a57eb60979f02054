package com.valtatia.merouter.mixin;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridMultiblock;
import appeng.api.networking.IGridNode;
import appeng.blockentity.networking.ControllerBlockEntity;
import appeng.me.GridConnection;
import appeng.me.GridNode;
import appeng.me.pathfinding.IPathItem;
import appeng.me.pathfinding.PathingCalculation;

import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.router.ChannelPoolPlan;
import com.valtatia.merouter.router.ChannelRouteSolver;

import it.unimi.dsi.fastutil.objects.Reference2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes channels through ME router channel pools during AE2's pathing calculation.
 *
 * Routes forced by {@link ChannelRouteSolver} are applied before the normal walk. Channel use on nodes that have a
 * pool on their route to the controller is booked against the shared pools; bookings that fail are retried before
 * the assignments are propagated.
 */
@Mixin(value = PathingCalculation.class, remap = false)
public abstract class PathingCalculationMixin {

    @Shadow @Final private Set<IPathItem> visited;
    @Shadow @Final private Set<GridNode> multiblocksWithChannel;
    @Shadow @Final private Reference2IntOpenHashMap<GridNode> channelBottlenecks;
    @Shadow @Final private Set<GridNode> channelNodes;

    @Shadow @Final private IGrid grid;
    @Shadow private void enqueue(IPathItem pathItem, int queueIndex) { throw new AssertionError(); }
    @Shadow private boolean tryUseChannel(GridNode start) { throw new AssertionError(); }

    /** Nearest pool member on each node's route towards the controller, or {@code null} if there is none. */
    @Unique private final Map<GridNode, GridNode> merouter$nearestPool = new IdentityHashMap<>();

    /** Channels booked on each pool node. */
    @Unique private final Reference2IntOpenHashMap<GridNode> merouter$pooledCount = new Reference2IntOpenHashMap<>();
    /** Channel delta applied to each node while assignments propagate, for channels moved to another pool member. */
    @Unique private final Reference2IntOpenHashMap<GridNode> merouter$redirect = new Reference2IntOpenHashMap<>();

    /**
     * Applies the routes forced by the solver before the normal walk starts.
     */
    @Inject(method = "compute", at = @At("HEAD"), remap = false)
    private void merouter$applySolvedRoutes(CallbackInfo ci) {
        List<ChannelRouteSolver.Forced> forced;
        try {
            // Runs at the head of compute, before AE2 walks the grid, so forced routes are in
            // place first.
            forced = ChannelRouteSolver.solve(grid);
        } catch (RuntimeException ignored) {
            forced = null; // solver failure: fall back to normal pathing
        }
        if (forced == null) return;
        for (ChannelRouteSolver.Forced f : forced) {
            GridNode node = f.node();
            GridConnection conn = f.conn();
            // Leave nodes that are already reached alone.
            if (visited.contains(node)) continue;
            IGridNode otherSide;
            // A connection that does not touch the node throws here; that route is skipped.
            try { otherSide = conn.getOtherSide(node); } catch (IllegalArgumentException e) { continue; }
            if (!(otherSide instanceof GridNode parent)) continue;
            // Only commit routes whose parent is the controller or already reached.
            if (!merouter$isController(parent) && !visited.contains(parent)) continue;
            if (visited.contains(conn)) {
                if (conn.getControllerRoute() != parent) continue; // connection already routed elsewhere
            } else {
                conn.setControllerRoute(parent);
                enqueue(conn, 0);
            }
            node.setControllerRoute(conn);
            // Short-circuits: a channel is booked only when the node needs one and no multiblock
            // sibling holds one; siblings are marked only if the booking succeeded.
            if (node.hasFlag(GridFlags.REQUIRE_CHANNEL) && !multiblocksWithChannel.contains(node)
                    && tryUseChannel(node) && node.hasFlag(GridFlags.MULTIBLOCK)) {
                IGridMultiblock multiblock = node.getService(IGridMultiblock.class);
                if (multiblock != null) {
                    var it = multiblock.getMultiblockNodes();
                    while (it.hasNext()) {
                        var other = it.next();
                        if (other instanceof GridNode gn && gn != node) {
                            // Siblings share this node's channel, so they do not book their own.
                            multiblocksWithChannel.add(gn);
                        }
                    }
                }
            }
            // Enqueued even when no channel was booked, so the walk still continues past it.
            enqueue(node, 0);
        }
    }

    /** Books channel use of nodes with a pool on their route against that pool. */
    @Inject(method = "tryUseChannel", at = @At("HEAD"), cancellable = true, remap = false)
    private void merouter$pooledTryUseChannel(GridNode start, CallbackInfoReturnable<Boolean> cir) {
        // Compressed-channel nodes whose subtree disallows compression keep AE2's own handling.
        if (start.hasFlag(GridFlags.COMPRESSED_CHANNEL) && !start.getSubtreeAllowsCompressedChannels()) return;
        if (merouter$nearestPoolOf(start) == null) return; // no pool on the route: vanilla handling
        if (merouter$allocate(start)) {
            cir.setReturnValue(true);
        } else {
            // retried before assignments are propagated
            merouter$deferred.add(start);
            // Reports no channel for now; merouter$retryDeferred gives the node one more try.
            cir.setReturnValue(false);
        }
    }

    /** Nodes whose pooled booking failed during the walk. */
    @Unique private final List<GridNode> merouter$deferred = new ArrayList<>();

    /**
     * Retries the deferred bookings once the walk is done, before assignments are propagated.
     */
    @Inject(method = "compute", at = @At(value = "INVOKE", target = "Lappeng/me/pathfinding/PathingCalculation;propagateAssignments()V"), remap = false)
    private void merouter$retryDeferred(CallbackInfo ci) {
        for (GridNode start : merouter$deferred) {
            // Skips nodes that got a channel another way during the walk, or whose multiblock
            // sibling did.
            if (channelNodes.contains(start) || multiblocksWithChannel.contains(start)) continue;
            // A node that fails again is dropped and stays without a channel.
            if (merouter$allocate(start)) {
                if (start.hasFlag(GridFlags.MULTIBLOCK)) {
                    IGridMultiblock multiblock = start.getService(IGridMultiblock.class);
                    if (multiblock != null) {
                        var it = multiblock.getMultiblockNodes();
                        while (it.hasNext()) {
                            var other = it.next();
                            if (other instanceof GridNode gn && gn != start) {
                                multiblocksWithChannel.add(gn);
                            }
                        }
                    }
                }
            }
        }
        // Cleared so a later compute starts with no leftover retries.
        merouter$deferred.clear();
    }

    /** Hands each node's redirect delta to {@link GridNodeMixin} while it propagates its channels upwards. */
    @Redirect(method = "propagateAssignments", at = @At(value = "INVOKE", target = "Lappeng/me/GridNode;propagateChannelsUpwards(Z)I"), remap = false)
    private int merouter$applyRedirect(GridNode node, boolean consumesChannel) {
        // Nodes with no redirect get 0, which leaves GridNodeMixin's adjustment inactive.
        ChannelPoolPlan.setPendingDelta(merouter$redirect.getInt(node));
        try {
            return node.propagateChannelsUpwards(consumesChannel);
        } finally {
            // Runs even if propagation throws, so a delta never carries over to the next node.
            ChannelPoolPlan.takePendingDelta(); // clear the delta if propagation didn't consume it
        }
    }

    /** Books a channel for {@code start} along its route; nothing is committed unless the whole route fits. */
    @Unique
    private boolean merouter$allocate(GridNode start) {
        ChannelPoolPlan plan = new ChannelPoolPlan();
        if (!merouter$walk(start, null, plan)) return false;
        // Committed only after the walk succeeded; merouter$walk rolls back its own additions on
        // failure.
        for (GridNode n : plan.pooled) merouter$pooledCount.addTo(n, 1);
        // vanillaStart is set only where the route leaves the pools; from there it is booked on
        // AE2's bottlenecks as AE2 would.
        for (GridNode pi = plan.vanillaStart; pi != null; pi = pi.getHighestSimilarAncestor()) channelBottlenecks.addTo(pi, 1);
        for (GridNode[] r : plan.redirects) {
            // Example: a channel entering pool member A but booked on member B gives A -1 and B
            // +1, applied through GridNodeMixin.
            merouter$redirect.addTo(r[0], -1);
            merouter$redirect.addTo(r[1], 1);
        }
        // Marks start as served, which makes merouter$retryDeferred skip it.
        channelNodes.add(start);
        return true;
    }

    /**
     * Tries to book the route from {@code node} up to the controller into {@code plan}. When a router's pooled node is
     * reached over that router's own wireless connection, the other members of its pool are tried as well. On
     * failure the plan is rolled back to its state on entry.
     */
    @Unique
    private boolean merouter$walk(GridNode node, GridConnection entry, ChannelPoolPlan plan) {
        // Plan sizes on entry; every failure truncates back to them.
        int markPooled = plan.pooled.size();
        int markRedirect = plan.redirects.size();
        GridNode x = node;
        // Null for the starting node, so the pool-switch branch cannot trigger on the first hop of
        // a fresh booking.
        GridConnection in = entry; // connection x was reached over
        while (true) {
            if (merouter$nearestPoolOf(x) == null) {
                // No pool further up: the rest of the route uses the vanilla bottlenecks.
                for (GridNode pi = x; pi != null; pi = pi.getHighestSimilarAncestor()) {
                    // Only checks capacity; the bottlenecks are incremented later in
                    // merouter$allocate.
                    if (channelBottlenecks.getOrDefault(pi, 0) >= pi.getMaxChannels()) {
                        plan.truncate(markPooled, markRedirect);
                        return false;
                    }
                }
                plan.vanillaStart = x;
                return true;
            }
            // cycle in the route
            if (plan.contains(x)) { plan.truncate(markPooled, markRedirect); return false; }
            AbstractMeRouterBlockEntity router = merouter$routerOf(x);
            // Only entry over the router's own wireless connection may switch pool members; any
            // other entry books x itself.
            if (router != null && in != null
                    && router.isPooledNode(x)
                    && router.isOwnWirelessConnection(in)) {
                // Copied because it is sorted in place.
                List<IGridNode> candidates = new ArrayList<>(router.poolFor(x));
                // Reached candidates closest to the controller first, then by pool order.
                candidates.sort(Comparator
                        .<IGridNode>comparingInt(n -> n instanceof GridNode gn && visited.contains(gn)
                                ? merouter$depthOf(gn) : Integer.MAX_VALUE)
                        .thenComparingInt(router::poolIndex));
                for (IGridNode candidate : candidates) {
                    if (!(candidate instanceof GridNode g)) continue;
                    // A candidate must already be reached, not yet on this route, and below its
                    // maximum.
                    if (visited.contains(g) && !plan.contains(g)
                            && merouter$pooledCount.getInt(g) < g.getMaxChannels()) {
                        int candidateMarkPooled = plan.pooled.size();
                        int candidateMarkRedirect = plan.redirects.size();
                        plan.pooled.add(g);
                        // No redirect when the channel stays on the member it entered.
                        if (g != x) plan.redirects.add(new GridNode[]{x, g});
                        GridConnection up = merouter$routeOf(g);
                        GridNode parent = up == null ? null : up.getControllerRoute();
                        // Passing up as the entry lets a router further up switch members too.
                        if (up != null && (merouter$isController(parent) || merouter$walk(parent, up, plan))) {
                            return true;
                        }
                        plan.truncate(candidateMarkPooled, candidateMarkRedirect); // dead end, try next candidate
                    }
                }
                plan.truncate(markPooled, markRedirect);
                return false;
            }
            // Plain pool node: book it and go to the next hop.
            if (merouter$pooledCount.getInt(x) >= x.getMaxChannels()) {
                plan.truncate(markPooled, markRedirect);
                return false; // pool node is full
            }
            plan.pooled.add(x);
            GridConnection up = merouter$routeOf(x);
            if (up == null) { plan.truncate(markPooled, markRedirect); return false; } // no route upwards
            GridNode parent = up.getControllerRoute();
            // Reaching the controller through pools leaves vanillaStart untouched.
            if (merouter$isController(parent)) return true;
            in = up;
            x = parent;
        }
    }

    /** Cached number of hops from each node to the controller along its route. */
    @Unique private final Map<GridNode, Integer> merouter$depth = new IdentityHashMap<>();
    @Unique
    private int merouter$depthOf(GridNode node) {
        Integer cached = merouter$depth.get(node);
        if (cached != null) return cached;
        List<GridNode> chain = new ArrayList<>();
        int base = 0;
        // The guard caps the walk at 100,000 hops so a route cycle cannot loop forever.
        int guard = 0;
        for (GridNode x = node; x != null && guard++ < 100_000; ) {
            Integer known = merouter$depth.get(x);
            if (known != null) { base = known; break; }
            // The controller counts as depth 0 and gets no entry.
            if (merouter$isController(x)) break;
            chain.add(x);
            GridConnection up = merouter$routeOf(x);
            x = up == null ? null : up.getControllerRoute();
        }
        // Filled from the top down: for chain A, B, C where C's route reaches the controller, C=1,
        // B=2, A=3.
        for (int i = chain.size() - 1; i >= 0; i--) merouter$depth.put(chain.get(i), ++base);
        // A controller node itself has no entry and reports Integer.MAX_VALUE.
        return merouter$depth.getOrDefault(node, Integer.MAX_VALUE);
    }

    @Unique
    private static AbstractMeRouterBlockEntity merouter$routerOf(GridNode node) {
        return node.getOwner() instanceof AbstractMeRouterBlockEntity r ? r : null;
    }

    @Unique
    private static boolean merouter$isPoolMember(GridNode node) {
        AbstractMeRouterBlockEntity router = merouter$routerOf(node);
        return router != null && router.isPooledNode(node);
    }

    /** A missing node counts as the controller side of a route. */
    @Unique
    private static boolean merouter$isController(GridNode node) {
        return node == null || node.getOwner() instanceof ControllerBlockEntity;
    }

    @Unique
    private static GridConnection merouter$routeOf(GridNode node) {
        try {
            // Routes that are not a connection, and routes that throw, count as no route upwards.
            return node.getControllerRoute() instanceof GridConnection c ? c : null;
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /**
     * Nearest pool member on the node's route to the controller (including the node itself), or {@code null} if
     * there is none. The result is cached for every node on the walked chain.
     */
    @Unique
    private GridNode merouter$nearestPoolOf(GridNode node) {
        // containsKey rather than get, because null is cached for nodes with no pool above them.
        if (merouter$nearestPool.containsKey(node)) return merouter$nearestPool.get(node);
        List<GridNode> chain = new ArrayList<>();
        GridNode found = null;
        int guard = 0;
        for (GridNode x = node; x != null && guard++ < 100_000; ) {
            if (merouter$nearestPool.containsKey(x)) { found = merouter$nearestPool.get(x); break; }
            if (merouter$isController(x)) break;
            chain.add(x);
            // The node itself counts as its own nearest pool member.
            if (merouter$isPoolMember(x)) { found = x; break; }
            GridConnection up = merouter$routeOf(x);
            x = up == null ? null : up.getControllerRoute();
        }
        GridNode answer = found;
        // Only the last chain entry can be a pool member, so every node on the chain gets the same
        // answer.
        for (int i = chain.size() - 1; i >= 0; i--) {
            GridNode c = chain.get(i);
            if (merouter$isPoolMember(c)) answer = c;
            merouter$nearestPool.put(c, answer);
        }
        return merouter$nearestPool.get(node);
    }
}
