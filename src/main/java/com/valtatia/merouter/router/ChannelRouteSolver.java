package com.valtatia.merouter.router;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;
import appeng.api.networking.pathing.ChannelMode;
import appeng.blockentity.networking.ControllerBlockEntity;
import appeng.me.GridConnection;
import appeng.me.GridNode;
import appeng.parts.AEBasePart;

import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Routes a grid's channels from router source nodes to the controller as a min-cost max-flow, then
 * repeatedly bans the weaker branches of nodes whose flow splits until the flow forms a tree (or the
 * iteration/time limits are hit). The result is one forced connection per rooted node, pointing
 * towards the controller.
 *
 * <p>{@link #solve} returns null whenever the grid is not handled here (infinite channel mode, no
 * source, too many nodes, or a timed-out solve).
 */
public final class ChannelRouteSolver {
    private ChannelRouteSolver() {}

    /**
     * A grid with more collected nodes than this is left to vanilla, and solve returns null.
     */
    private static final int MAX_NODES = 20000;
    /** wall-clock cap for the whole solve. */
    private static final long TIME_BUDGET_NANOS = 20_000_000L;
    /**
     * Caps the number of flow rounds. After the last round, any split that remains is kept, and
     * each node simply takes its strongest branch.
     */
    private static final int MAX_TREE_ITERATIONS = 4;

    /** capacity used for uncapped edges. */
    private static final int INF = 1 << 20;

    /** number of timed-out solves for one signature after which the cached null result is served. */
    private static final int MAX_TIMEOUT_RETRIES = 3;

    /** {@code failures} = consecutive timed-out solves for this signature. */
    private record CacheEntry(long signature, @Nullable List<Forced> result, int failures) {}

    /** a node and the connection it is forced to route its channels through. */
    public record Forced(GridNode node, GridConnection conn) {}

    /** last result per grid, keyed by a signature of the graph state it was computed from. */
    private static final Map<IGrid, CacheEntry> CACHE = new WeakHashMap<>();

    /**
     * Runs the solver on {@code grid}, or returns {@code null} to leave the grid to vanilla. Never
     * mutates the grid; repeated calls on an unchanged graph return a cached result (see {@link #CACHE}).
     */
    @Nullable
    public static List<Forced> solve(IGrid grid) {
        // Infinite channel mode has no channel limits to route around.
        if (grid.getPathingService().getChannelMode() == ChannelMode.INFINITE) return null;

        // collect all nodes except controllers and nodes the router block entity excludes from routing
        List<GridNode> nodes = new ArrayList<>();
        boolean hasSource = false;
        for (IGridNode n : grid.getNodes()) {
            if (!(n instanceof GridNode gn)) continue;
            if (gn.getOwner() instanceof ControllerBlockEntity
                    || AbstractMeRouterBlockEntity.isRouteExcludedNode(gn)) continue;
            nodes.add(gn);
            if (!hasSource && isSource(gn)) hasSource = true;
        }
        if (!hasSource) return null;
        if (nodes.size() > MAX_NODES) return null;

        // canonical order by stable key, so graph construction does not depend on discovery order
        Map<GridNode, long[]> keyOf = new IdentityHashMap<>();
        for (GridNode node : nodes) keyOf.put(node, stableKey(node));
        // List.sort is stable, so nodes with equal keys keep their discovery order.
        nodes.sort(Comparator.comparing(keyOf::get, ChannelRouteSolver::compareKeys));
        int n = nodes.size();

        Map<GridNode, Integer> index = new IdentityHashMap<>();
        for (int i = 0; i < n; i++) index.put(nodes.get(i), i);

        // adjacency (sorted by neighbor index) + each adjacent connection, and the controller sink
        int[][] adj = new int[n][];
        GridConnection[][] adjConn = new GridConnection[n][];
        GridConnection[] sinkConn = new GridConnection[n];
        boolean[] source = new boolean[n];
        int[] capacity = new int[n];
        // signature of the graph state the cached result depends on
        long sig = 1469598103934665603L;
        for (int i = 0; i < n; i++) {
            GridNode node = nodes.get(i);
            source[i] = isSource(node);
            int max = node.getMaxChannels();
            // A node reporting zero or negative channels gets capacity 0, so no flow passes
            // through it.
            capacity[i] = max <= 0 ? 0 : Math.min(max, INF);

            List<int[]> list = new ArrayList<>();
            List<GridConnection> conns = new ArrayList<>();
            GridConnection bestSink = null;
            long[] bestSinkKey = null;
            for (IGridConnection c : node.getConnections()) {
                if (!(c instanceof GridConnection gc)) continue;
                // wireless connections are not routed through
                if (AbstractMeRouterBlockEntity.isAnyWirelessConnection(gc)) continue;
                IGridNode other = gc.getOtherSide(node);
                if (other.getOwner() instanceof ControllerBlockEntity) {
                    // the controller with the lowest stable key becomes this node's sink
                    long[] k = stableKey(other);
                    // On equal keys the controller seen first is kept.
                    if (bestSink != null && compareKeys(k, bestSinkKey) >= 0) continue;
                    bestSink = gc;
                    bestSinkKey = k;
                    continue;
                }
                // A null index means the other side is a controller, an excluded node or not a
                // GridNode.
                Integer j = index.get(other);
                if (j == null) continue; // not a collected node
                // Each entry holds {neighbour index, position in conns}, so the connection still
                // follows its neighbour after sorting.
                list.add(new int[] {j, conns.size()});
                conns.add(gc);
            }
            // Sorting by neighbour index makes edge order and signature independent of the order
            // of getConnections.
            list.sort(Comparator.comparingInt(a -> a[0]));
            adj[i] = new int[list.size()];
            adjConn[i] = new GridConnection[list.size()];
            for (int e = 0; e < list.size(); e++) {
                adj[i][e] = list.get(e)[0];
                adjConn[i][e] = conns.get(list.get(e)[1]);
                // Packs (i, neighbour) into one long, for example i=3, j=7 gives 3<<32|7. Both
                // values are non-negative, so no sign bits bleed across.
                sig = mix(sig, (long) i << 32 | adj[i][e]);
                // Identity hashes are mixed in, so replacing a connection object changes the
                // signature even if the topology is the same.
                sig = mix(sig, System.identityHashCode(adjConn[i][e]));
            }
            sinkConn[i] = bestSink;
            sig = mix(sig, System.identityHashCode(node));
            sig = mix(sig, capacity[i]);
            sig = mix(sig, source[i] ? 1 : 0);
            sig = mix(sig, bestSink == null ? 0 : System.identityHashCode(bestSink));
        }

        // reuse a cached result for the same signature; a timed-out signature is retried until it has
        // failed MAX_TIMEOUT_RETRIES times
        CacheEntry cached = CACHE.get(grid);
        // A hit needs the same signature plus either a real result or 3 timeouts. After 3
        // timeouts, null is served without solving.
        if (cached != null && cached.signature() == sig
                && (cached.result() != null || cached.failures() >= MAX_TIMEOUT_RETRIES)) {
            return cached.result();
        }
        // Failures only accumulate across calls with the same signature. A changed graph starts
        // again at 0.
        int previousFailures = cached != null && cached.signature() == sig ? cached.failures() : 0;

        // There is one timestamp for all rounds, so the budget covers the whole solve, not each
        // round.
        long start = System.nanoTime();
        List<Forced> result = null;
        Set<Long> banned = new HashSet<>();
        int iterations = 0;
        boolean timedOut = false;
        int splitsLeft = 0;
        int[] parent = null;
        // each iteration solves the flow, picks the strongest outgoing branch of every used node as its
        // parent and bans the other branches of split nodes for the next iteration
        while (iterations < MAX_TREE_ITERATIONS) {
            iterations++;
            // The graph is rebuilt each round because run consumes residual capacities. Bans
            // accumulate across rounds.
            Graph g = new Graph(n, adj, sinkConn, source, capacity, banned);
            // A timeout in any round discards the parents of earlier rounds, and the solve returns
            // null.
            if (!g.run(start)) { timedOut = true; break; }
            parent = new int[n];
            // MIN_VALUE means "no parent". It must differ from -1 (the sink) and from every node
            // index.
            Arrays.fill(parent, Integer.MIN_VALUE);
            splitsLeft = 0;
            List<Long> newBans = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                if (g.internalFlow(i) <= 0) continue; // no flow through this node
                int best = Integer.MIN_VALUE;
                int bestFlow = 0;
                int branches = 0;
                // the sink edge counts as a branch (parent -1)
                int tFlow = g.sinkFlow(i);
                if (tFlow > 0) { best = -1; bestFlow = tFlow; branches++; }
                for (int e = 0; e < adj[i].length; e++) {
                    int f = g.edgeFlow(i, e);
                    if (f > 0) {
                        branches++;
                        // The comparison is strict, so ties keep the sink edge (checked first) and
                        // then the lowest neighbour index.
                        if (f > bestFlow) { bestFlow = f; best = adj[i][e]; }
                    }
                }
                parent[i] = best;
                if (branches > 1) {
                    splitsLeft++;
                    if (tFlow > 0 && best != -1) newBans.add(banKey(i, -1)); // another parent won over the sink edge
                    for (int e = 0; e < adj[i].length; e++) {
                        if (adj[i][e] != best && g.edgeFlow(i, e) > 0) newBans.add(banKey(i, adj[i][e]));
                    }
                }
            }
            // No node splits any more, so the parents form a tree.
            if (splitsLeft == 0) break;
            // If the budget runs out between rounds, the current parents are used even though
            // splits remain.
            if (System.nanoTime() - start > TIME_BUDGET_NANOS) break;
            // Bans take effect only in the next round, so the parents just computed reflect the
            // unbanned flow.
            banned.addAll(newBans);
        }

        if (!timedOut && parent != null) {
            result = buildForced(nodes, adj, adjConn, sinkConn, parent);
        }

        // A timeout adds one to the failure count. A completed solve resets it to 0.
        CACHE.put(grid, new CacheEntry(sig, result, timedOut ? previousFailures + 1 : 0));
        return result;
    }

    /**
     * A node is a source when its owner is a router that is a route solver target and the node is one
     * of that router's route source nodes.
     */
    private static boolean isSource(GridNode node) {
        if (node.getOwner() instanceof AbstractMeRouterBlockEntity router && router.isRouteSolverTarget()) {
            for (IGridNode s : router.routeSourceNodes()) {
                if (s == node) return true;
            }
            return false;
        }
        return false;
    }

    /** emits one forcing per rooted node, ordered by depth from the controller, then by node index. */
    private static List<Forced> buildForced(List<GridNode> nodes, int[][] adj, GridConnection[][] adjConn,
                                            GridConnection[] sinkConn, int[] parent) {
        int n = nodes.size();
        int[] depth = new int[n]; // memoized depth-from-controller, -1 = unknown / unrooted
        Arrays.fill(depth, -1);
        List<int[]> entries = new ArrayList<>(); // {depth, node} -> sorted top-down
        for (int i = 0; i < n; i++) {
            if (parent[i] == Integer.MIN_VALUE) continue;
            int d = depthOf(i, parent, depth, n);
            if (d < 0) continue; // unrooted
            entries.add(new int[] {d, i});
        }
        // Depth is the parent's depth plus 1, so sorting by depth emits every parent before its
        // children. Node index breaks ties.
        entries.sort(Comparator.comparingInt((int[] a) -> a[0]).thenComparingInt(a -> a[1]));
        List<Forced> out = new ArrayList<>(entries.size());
        for (int[] en : entries) {
            int i = en[1];
            GridConnection conn;
            if (parent[i] != -1) {
                conn = null;
                for (int e = 0; e < adj[i].length; e++) {
                    // With parallel connections to the same neighbour, the first in sorted order
                    // is used.
                    if (adj[i][e] == parent[i]) { conn = adjConn[i][e]; break; }
                }
            } else {
                conn = sinkConn[i];
            }
            if (conn != null) out.add(new Forced(nodes.get(i), conn));
        }
        return out;
    }

    /**
     * Sink-adjacent nodes get depth 1, for example i -> j -> sink gives j=1, i=2. Returns -1 if
     * the chain reaches a parentless node or loops. Every node on a rooted chain is memoized.
     */
    private static int depthOf(int i, int[] parent, int[] depth, int n) {
        // iteratively chase the chain to a memoized ancestor (chains can be long; avoid recursion)
        List<Integer> chain = new ArrayList<>();
        int x = i;
        int base = 0;
        while (true) {
            if (depth[x] >= 0) { base = depth[x]; break; }
            if (parent[x] == Integer.MIN_VALUE) return -1;
            chain.add(x);
            // A chain longer than n must revisit a node. Unrooted chains are not memoized, so they
            // are re-walked on later calls.
            if (chain.size() > n) return -1; // cycle guard
            if (parent[x] == -1) { base = 0; break; }
            x = parent[x];
        }
        // The last chain element is closest to the root, so depths are assigned from there.
        for (int k = chain.size() - 1; k >= 0; k--) {
            base++;
            depth[chain.get(k)] = base;
        }
        return depth[i];
    }

    /** key of a banned edge (from, to), or (from, -1) for the sink edge. */
    private static long banKey(int from, int to) {
        // The mask keeps -1 as 0xFFFFFFFF in the low bits instead of sign-extending over from. For
        // example banKey(2, -1) = 0x2FFFFFFFF.
        return ((long) from << 32) ^ (to & 0xFFFFFFFFL);
    }

    private static long mix(long h, long v) {
        h ^= v;
        h *= 1099511628211L; // FNV-1a 64-bit prime
        return h;
    }

    /**
     * Position-based sort key: routers by position and pool index, parts by host position, side and
     * whether the node is the part's main node, other block entities by position; anything else falls
     * back to the identity hash.
     */
    private static long[] stableKey(IGridNode node) {
        Object owner = node.getOwner();
        if (owner instanceof AbstractMeRouterBlockEntity router) {
            // At one position, parts use 0..13 and plain block entities use 50, so router nodes
            // (100 + pool index) sort after both.
            return new long[] { router.getBlockPos().asLong(), 100 + router.poolIndex(node), 0 };
        }
        if (owner instanceof AEBasePart part && part.getBlockEntity() != null) {
            // A null side maps to 6, after the six real directions.
            int side = part.getSide() == null ? 6 : part.getSide().ordinal();
            return new long[] { part.getBlockEntity().getBlockPos().asLong(),
                    side * 2L + (part.getGridNode() == node ? 0 : 1), 0 };
        }
        if (owner instanceof BlockEntity be) {
            return new long[] { be.getBlockPos().asLong(), 50L, 0 };
        }
        // Long.MAX_VALUE sorts these after every positioned node.
        return new long[] { Long.MAX_VALUE, 0, System.identityHashCode(node) };
    }

    private static int compareKeys(long[] a, long[] b) {
        for (int i = 0; i < 3; i++) {
            int c = Long.compare(a[i], b[i]);
            if (c != 0) return c;
        }
        return 0;
    }

    /**
     * Min-cost max-flow graph with split nodes: node i becomes the edge 2i -> 2i+1 carrying its channel
     * capacity at cost 1. Vertex s = 2n feeds every source, t = 2n+1 collects the controller sink edges.
     * Banned edges get capacity 0.
     */
    private static final class Graph {
        final int n, vs, s, t;
        int[] head, next, to, cap, cost;
        int edges = 0;
        final int[] internalEdge, sinkEdge;
        final int[][] adjEdge;
        int flow = 0;
        long totalCost = 0;

        Graph(int n, int[][] adj, GridConnection[] sinkConn, boolean[] source, int[] capacity, Set<Long> banned) {
            this.n = n;
            vs = 2 * n + 2;
            s = 2 * n;
            t = 2 * n + 1;
            // m counts forward edges: one internal edge per node, each adjacency entry, each
            // source edge and each sink edge. Arrays of size 2*m also hold the reverse edges.
            int m = n;
            for (int[] a : adj) m += a.length;
            for (int i = 0; i < n; i++) { if (source[i]) m++; if (sinkConn[i] != null) m++; }
            head = new int[vs];
            Arrays.fill(head, -1);
            next = new int[2 * m];
            to = new int[2 * m];
            cap = new int[2 * m];
            cost = new int[2 * m];
            internalEdge = new int[n];
            sinkEdge = new int[n];
            adjEdge = new int[n][];
            // Each node traversed costs 1, so min cost prefers paths through fewer nodes.
            for (int i = 0; i < n; i++) internalEdge[i] = addEdge(2 * i, 2 * i + 1, capacity[i], 1);
            for (int i = 0; i < n; i++) {
                adjEdge[i] = new int[adj[i].length];
                for (int e = 0; e < adj[i].length; e++) {
                    int j = adj[i][e];
                    // A banned edge stays with capacity 0, so edge ids and adjEdge positions stay
                    // aligned.
                    int c = banned.contains(banKey(i, j)) ? 0 : INF;
                    adjEdge[i][e] = addEdge(2 * i + 1, 2 * j, c, 0);
                }
                sinkEdge[i] = sinkConn[i] == null ? -1 : addEdge(2 * i + 1, t, banned.contains(banKey(i, -1)) ? 0 : INF, 0);
                if (source[i]) addEdge(s, 2 * i, INF, 0);
            }
        }

        /**
         * Forward edges get even ids and their reverse gets id^1, because edges starts at 0 and
         * grows by 2.
         */
        int addEdge(int u, int v, int c, int w) {
            int id = edges;
            to[edges] = v;
            cap[edges] = c;
            cost[edges] = w;
            next[edges] = head[u];
            head[u] = edges++;
            to[edges] = u;
            cap[edges] = 0;
            cost[edges] = -w;
            next[edges] = head[v];
            head[v] = edges++;
            return id;
        }

        int flowOn(int edge) {
            // Flow equals the residual on the reverse edge, which starts at 0. -1 marks a node
            // without a sink edge.
            return edge < 0 ? 0 : cap[edge ^ 1];
        }

        int internalFlow(int i) {
            return flowOn(internalEdge[i]);
        }

        int sinkFlow(int i) {
            return flowOn(sinkEdge[i]);
        }

        int edgeFlow(int i, int e) {
            return flowOn(adjEdge[i][e]);
        }

        /**
         * Successive shortest paths (Dijkstra with potentials). Returns true once no augmenting path is
         * left, false if the time budget measured from {@code startNanos} runs out first.
         */
        boolean run(long startNanos) {
            // Zero potentials are valid at first because every initial cost is 0 or 1.
            long[] h = new long[vs];
            long[] dist = new long[vs];
            int[] prevEdge = new int[vs];
            final long UNREACHED = Long.MAX_VALUE / 4;
            // The budget is checked once per augmentation, so a single Dijkstra pass can overrun
            // it.
            while (System.nanoTime() - startNanos <= TIME_BUDGET_NANOS) {
                Arrays.fill(dist, UNREACHED);
                Arrays.fill(prevEdge, -1);
                dist[s] = 0;
                // Equal distances are ordered by vertex, so the chosen paths are deterministic.
                PriorityQueue<long[]> pq = new PriorityQueue<>((a, b) -> a[0] != b[0] ? Long.compare(a[0], b[0]) : Long.compare(a[1], b[1]));
                pq.add(new long[] {0, s});
                while (!pq.isEmpty()) {
                    long[] top = pq.poll();
                    int u = (int) top[1];
                    // Skips stale queue entries whose distance has since improved.
                    if (top[0] > dist[u]) continue;
                    for (int e = head[u]; e != -1; e = next[e]) {
                        if (cap[e] <= 0) continue;
                        int v = to[e];
                        long nd = dist[u] + cost[e] + h[u] - h[v];
                        if (nd < dist[v]) {
                            dist[v] = nd;
                            prevEdge[v] = e;
                            pq.add(new long[] {nd, v});
                        }
                    }
                }
                if (dist[t] >= UNREACHED) return true; // no augmenting path left
                // Only reached vertices are updated. Unreached ones keep their old potential.
                for (int v = 0; v < vs; v++) if (dist[v] < UNREACHED) h[v] += dist[v];
                int push = Integer.MAX_VALUE;
                // to[e^1] is the tail of edge e, so this walks the path back from t to s.
                for (int v = t; v != s; v = to[prevEdge[v] ^ 1]) push = Math.min(push, cap[prevEdge[v]]);
                if (push <= 0) return true;
                for (int v = t; v != s; v = to[prevEdge[v] ^ 1]) {
                    cap[prevEdge[v]] -= push;
                    cap[prevEdge[v] ^ 1] += push;
                    totalCost += (long) push * cost[prevEdge[v]];
                }
                flow += push;
            }
            return false; // time budget exceeded
        }
    }

}
