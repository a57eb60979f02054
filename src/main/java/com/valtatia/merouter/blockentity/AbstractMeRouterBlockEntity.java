package com.valtatia.merouter.blockentity;

import appeng.api.features.Locatables;
import appeng.api.ids.AEComponents;
import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridMultiblock;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.energy.IAEPowerStorage;
import appeng.api.networking.pathing.ControllerState;
import appeng.api.networking.security.IActionHost;
import appeng.api.parts.IPartHost;
import appeng.api.stacks.AEItemKey;
import appeng.api.util.AECableType;
import appeng.blockentity.misc.VibrationChamberBlockEntity;
import appeng.blockentity.networking.ControllerBlockEntity;
import appeng.blockentity.networking.CreativeEnergyCellBlockEntity;
import appeng.blockentity.networking.EnergyAcceptorBlockEntity;
import appeng.blockentity.networking.EnergyCellBlockEntity;
import appeng.blockentity.powersink.IExternalPowerSink;
import appeng.blockentity.qnb.QuantumBridgeBlockEntity;
import appeng.me.GridNode;
import appeng.me.pathfinding.IPathItem;
import appeng.parts.AEBasePart;
import appeng.parts.networking.EnergyAcceptorPart;

import com.valtatia.merouter.MERouterConfig;
import com.valtatia.merouter.attachment.IMeRouterOwnership;
import com.valtatia.merouter.attachment.ModAttachments;
import com.valtatia.merouter.block.AbstractMeRouterBlock;
import com.valtatia.merouter.router.LinkStatus;
import com.valtatia.merouter.router.QuantumLinkStatus;
import com.valtatia.merouter.router.RouterRegistry;
import com.valtatia.merouter.router.WirelessChannelLimiter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.DoubleSupplier;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Subclasses fix the tier by passing range, energy rate and node-layout flags to the constructor,
 * and they supply getBaseEnergy. Grid cables attach through getGridNode and
 * getCableConnectionType, and actions resolve to representativeNode through getActionableNode.
 */
public abstract class AbstractMeRouterBlockEntity extends BlockEntity implements IInWorldGridNodeHost, IActionHost {

    /** How often (in ticks) targets in range are re-evaluated. */
    private static final int SCAN_INTERVAL_TICKS = 100;

    /** Delay (ticks) before a scan requested by a grid event, so bursts of events coalesce. */
    private static final int EVENT_RESCAN_DELAY_TICKS = 10;

    /** Node cap for the reachability walks. */
    private static final int REACHABILITY_BFS_LIMIT = 4096;
    /** Node cap for the wired-network walks. */
    private static final int WIRED_BFS_LIMIT = 8192;
    /** Re-check interval (ticks) while the router is offline. */
    private static final int OFFLINE_RESCAN_TICKS = 20;

    /** Channels a network without a controller provides. */
    private static final int ADHOC_CHANNELS = 8;

    /** Sentinel index meaning "the shared node"; real indices are 0..distinctNodes-1. */
    private static final int SHARED_IDX = -2;

    /**
     * Every wireless link connection registered across all routers.  Weak keys, so a
     * connection that is no longer referenced drops out on its own.
     */
    private static final Set<IGridConnection> WIRELESS_CONNECTIONS = Collections.newSetFromMap(new WeakHashMap<>());

    /** Grid node listener: any grid change invalidates the cached grid facts and requests a rescan. */
    private static final IGridNodeListener<AbstractMeRouterBlockEntity> NODE_LISTENER = new IGridNodeListener<>() {
        // Marking the block entity changed lets the world save it again, which writes the managed
        // nodes' state through saveAdditional.
        @Override
        public void onSaveChanges(AbstractMeRouterBlockEntity owner, IGridNode node) {
            // Something on the grid changed that warrants persisting.
            owner.setChanged();
        }

        // A cable attached to or removed from a face changes the wired topology that capacities
        // and the online check are computed from, so the cached grid facts are no longer valid.
        @Override
        public void onInWorldConnectionChanged(AbstractMeRouterBlockEntity owner, IGridNode node) {
            // Invalidating first makes the next refreshGridCache recompute even if the cache is
            // younger than GRID_CACHE_MAX_AGE_TICKS.
            owner.invalidateGridCache();
            // requestRescan only shortens the countdown, so a burst of events inside the delay
            // window still produces a single scan.
            owner.requestRescan();
        }

        // A node moving to another grid can change primaryGrid and every capacity, so it is
        // handled the same way as a topology change.
        @Override
        public void onGridChanged(AbstractMeRouterBlockEntity owner, IGridNode node) {
            owner.invalidateGridCache();
            owner.requestRescan();
        }

        // Power or channel state changes affect isNodeWiredOnline and the route capacities, so
        // they also trigger a recompute and a rescan.
        @Override
        public void onStateChanged(AbstractMeRouterBlockEntity owner, IGridNode node, State state) {
            owner.invalidateGridCache();
            owner.requestRescan();
        }
    };

    /** How long to trust the cached grid facts before recomputing. */
    private static final int GRID_CACHE_MAX_AGE_TICKS = 1200;

    /** Minimum allowed range (cube edge length, always odd so the router sits at the centre). */
    private static final int MIN_RANGE = 3;
    /** This tier's maximum range, set by the subclass constructor. */
    private final int maxRange;
    /** Current range. */
    private int range;

    /** This tier's per-connection energy draw. */
    private final DoubleSupplier energyRatePerConnection;
    /** When true the in-world nodes carry {@link GridFlags#DENSE_CAPACITY}. */
    private final boolean denseCapacity;
    /** When true the router's own nodes may report unlimited channels. */
    private final boolean unlimitedChannels;
    /** Whether this tier has the quantum bridge slot. */
    private final boolean quantumBridgeCapable;

    /** Faces that carry nodes; the top face never does. */
    private static final Direction[] FACES = {Direction.DOWN, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};

    /** Whether each face gets its own grid node (plus a shared node) instead of one node for all faces. */
    private final boolean perFaceNodes;
    /** Managed node per face; all faces map to the same node when {@link #perFaceNodes} is false. */
    private final EnumMap<Direction, IManagedGridNode> faceNodes = new EnumMap<>(Direction.class);
    /** Distinct managed nodes in stable order: the face nodes, then the quantum node if any. */
    private final List<IManagedGridNode> distinctNodes = new ArrayList<>();
    /** Per-face mode only: a node exposed on all faces except the top, mirroring the face nodes' neighbours. */
    @Nullable private IManagedGridNode sharedNode;
    /** Node that carries the quantum link; not exposed in-world. */
    @Nullable private IManagedGridNode quantumNode;
    /** Shared-node mirror connections, keyed by the neighbour node they point at. */
    private final Map<IGridNode, IGridConnection> sharedMirrors = new HashMap<>();
    /** Channel capacity per entry of {@link #distinctNodes}. */
    private final int[] nodeCapacity;
    /** Capacity of the shared node; stays 0. */
    private int sharedNodeCapacity = 0;
    /** Capacity across the face nodes, excluding the quantum node. */
    private int distinctAvailableChannels = 0;
    /** Target block -> index into {@link #distinctNodes}, or {@link #SHARED_IDX}. */
    private final Map<BlockPos, Integer> assignment = new HashMap<>();
    /** Live wireless link connections per target. */
    private final Map<BlockPos, IGridConnection> connections = new HashMap<>();
    /** Wireless link connections made by this router. */
    private final Set<IGridConnection> ownWirelessConnections = new HashSet<>();
    /** Targets the player unlinked; never auto-linked. */
    private final Set<BlockPos> excluded = new HashSet<>();
    /** Targets the player linked with the link tool. */
    private final Set<BlockPos> manual = new HashSet<>();
    /** Last scan's per-target outcome. */
    private final Map<BlockPos, LinkStatus> lastStatus = new LinkedHashMap<>();
    /** Client-side copy of the linked targets. */
    private final Set<BlockPos> clientLinks = new HashSet<>();
    /** Client-side copy of {@link #manual}. */
    private final Set<BlockPos> clientManual = new HashSet<>();
    /** Links whose targets lack channels. */
    private final Set<BlockPos> overCapacity = new HashSet<>();
    /** Client-side copy of {@link #overCapacity}. */
    private final Set<BlockPos> clientOverCapacity = new HashSet<>();
    /** Ticks until the next over-capacity check. */
    private int overCapacityCooldown = 0;
    /** Targets whose link was dropped because their node had no capacity. */
    private final Set<BlockPos> channelShortage = new HashSet<>();
    /** Client-side copy of {@link #channelShortage}. */
    private final Set<BlockPos> clientChannelShortage = new HashSet<>();
    /** Draw the range bounding box. Default off. */
    private boolean showRange = false;
    /** When true (default) targets in range are linked automatically; otherwise only manual links are made. */
    private boolean autoConnect = true;
    /** Server-only: latch so nodes are created once. */
    private boolean nodeCreated = false;
    /** The entangled singularity slot of the quantum bridge. */
    private final ItemStackHandler quantumSlot = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            super.onContentsChanged(slot);
            AbstractMeRouterBlockEntity.this.setChanged();
            AbstractMeRouterBlockEntity.this.syncDirty = true;
            AbstractMeRouterBlockEntity.this.quantumDirty = true;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return AbstractMeRouterBlockEntity.this.quantumBridgeCapable
                    && QuantumBridgeBlockEntity.isValidEntangledSingularity(stack);
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }
    };
    /** The live quantum link connections. */
    private final List<IGridConnection> quantumConnections = new ArrayList<>();
    /** Frequency the live quantum link was built for, or 0. */
    private long quantumConnectedFrequency = 0;
    /** Signed frequency this router is registered under as a quantum bridge, or 0. */
    private long registeredQuantumFrequency = 0;
    /** Live quantum-link state. */
    private QuantumLinkStatus quantumStatus = QuantumLinkStatus.UNSUPPORTED;
    /** Re-evaluate the quantum slot on the next tick. */
    private boolean quantumDirty = true;

    /** Channels available to the router, or -1 until computed. */
    private int availableChannels = -1;

    /** Cached grid facts, recomputed when dirty or older than {@link #GRID_CACHE_MAX_AGE_TICKS}. */
    private boolean gridCacheDirty = true;
    /**
     * Result of the last refreshGridCache: true when computeNodeCapacities found a wired grid for
     * at least one distinct node.
     */
    private boolean cachedWiredOnline = false;
    /**
     * Read only together with gridCacheDirty, which starts true, so the first refresh runs
     * whatever this value is.
     */
    private long gridCacheTick = Long.MIN_VALUE;
    /** The wired grid the router belongs to, or null when offline. */
    @Nullable private IGrid primaryGrid = null;

    /** Run a scan on the next tick. */
    private boolean forceRescan = true;

    /** Ticks until the next scan. */
    private int scanCooldown = 0;

    /** Link state changed; sync to clients at the end of the tick. */
    private boolean syncDirty = false;

    /** "Infinite" capacity for the max-flow graph. */
    private static final int FLOW_INF = 268435456;

    /**
     * The range argument sets both the tier maximum and the starting range; loadAdditional later
     * clamps a saved range into it. Nodes are only described here and join the world in onLoad.
     */
    protected AbstractMeRouterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
            int range, DoubleSupplier energyRatePerConnection, boolean denseCapacity, boolean perFaceNodes, boolean unlimitedChannels, boolean quantumBridgeCapable) {
        super(type, pos, state);
        this.maxRange = range;
        this.range = range;
        this.energyRatePerConnection = energyRatePerConnection;
        this.denseCapacity = denseCapacity;
        this.perFaceNodes = perFaceNodes;
        this.unlimitedChannels = unlimitedChannels;
        this.quantumBridgeCapable = quantumBridgeCapable;

        // The dense flag goes to the face or main nodes only; the shared node gets no flags, and
        // the quantum node is always dense.
        GridFlags[] flags = denseCapacity ? new GridFlags[]{GridFlags.DENSE_CAPACITY} : new GridFlags[0];
        // In per-face mode distinctNodes holds the five face nodes at indices 0 to 4 in FACES
        // order (DOWN, NORTH, SOUTH, WEST, EAST). Saved assignments store these indices, so
        // reordering FACES would move saved links to other faces.
        if (perFaceNodes) {
            // One node per face, each exposed only on its own side.
            Item visual = Item.byBlock(state.getBlock());
            for (Direction dir : FACES) {
                // Idle power starts at 0 on every node; updatePowerUsage later puts the router's
                // whole draw on a single carrier node.
                IManagedGridNode node = GridHelper.createManagedNode(this, NODE_LISTENER)
                        .setInWorldNode(true)
                        .setExposedOnSides(EnumSet.of(dir))
                        .setIdlePowerUsage(0)
                        .setTagName("node_" + dir.getSerializedName());
                node.setFlags(flags);
                node.setVisualRepresentation(visual);
                // Each face maps to its own node, so getGridNode returns a different node per
                // side.
                faceNodes.put(dir, node);
                distinctNodes.add(node);
            }
            // Shared node, exposed on every side except the top.
            sharedNode = GridHelper.createManagedNode(this, NODE_LISTENER)
                    .setInWorldNode(true)
                    .setExposedOnSides(EnumSet.complementOf(EnumSet.of(Direction.UP)))
                    .setIdlePowerUsage(0)
                    .setTagName("sharedNode");
            // The shared node carries no flags and its capacity stays 0, so pickNodeIndex only
            // hands it links when ignoreCapacity is set and no distinct node is live.
            sharedNode.setFlags(new GridFlags[0]);
            sharedNode.setVisualRepresentation(visual);
        } else {
            // One node for all faces except the top.
            IManagedGridNode node = GridHelper.createManagedNode(this, NODE_LISTENER)
                    .setInWorldNode(true)
                    .setExposedOnSides(EnumSet.complementOf(EnumSet.of(Direction.UP)))
                    .setIdlePowerUsage(0)
                    .setTagName("mainNode");
            node.setFlags(flags);
            node.setVisualRepresentation(Item.byBlock(state.getBlock()));
            // In single-node mode all five faces map to one node, so distinctNodes has one entry
            // plus the quantum node if any.
            for (Direction dir : FACES) faceNodes.put(dir, node);
            distinctNodes.add(node);
        }

        // The quantum node is not in faceNodes, so no cable can attach to it; its only connections
        // are the ones made in updateQuantumConnection.
        if (quantumBridgeCapable) {
            IManagedGridNode qn = GridHelper.createManagedNode(this, NODE_LISTENER)
                    .setInWorldNode(false)                  // carries only the quantum link
                    .setIdlePowerUsage(0)
                    .setTagName("quantumNode");
            qn.setFlags(new GridFlags[]{GridFlags.DENSE_CAPACITY});
            qn.setVisualRepresentation(Item.byBlock(state.getBlock()));
            quantumNode = qn;
            // Appended last, so face indices stay 0..4 (or 0) and the quantum node takes the final
            // index.
            distinctNodes.add(qn);
        }

        // Sized once to match distinctNodes, e.g. six entries for a per-face tier with a bridge,
        // or two for a single-node tier with a bridge.
        nodeCapacity = new int[distinctNodes.size()];
    }

    /** Index of the quantum node in {@link #distinctNodes}, or -1 if this tier has none. */
    private int quantumIndex() {
        // indexOf is a linear scan over at most six entries. A result of -1 never equals a stored
        // assignment, because tryConnect never stores a negative index other than SHARED_IDX.
        return quantumNode == null ? -1 : distinctNodes.indexOf(quantumNode);
    }

    /** True only for this router's quantum node. */
    private boolean isQuantumNode(@Nullable IGridNode node) {
        // Compares by identity, so a null or foreign node is never taken for the quantum node.
        return node != null && quantumNode != null && quantumNode.getNode() == node;
    }

    /** True when {@code node} is one of this router's distinct nodes and there are at least two of them. */
    public boolean isPooledNode(@Nullable IGridNode node) {
        // A single-node tier without a bridge has one distinct node and never pools; a single-node
        // tier with a bridge has two and does.
        if (node == null || distinctNodes.size() < 2) return false;
        for (IManagedGridNode managed : distinctNodes) {
            if (managed.getNode() == node) return true;
        }
        return false;
    }

    /** {@code start} followed by this router's other distinct nodes on the same grid. */
    public List<IGridNode> poolFor(IGridNode start) {
        // The start node comes first. Nodes not yet created, or sitting on a different grid from
        // start, are left out.
        List<IGridNode> out = new ArrayList<>();
        out.add(start);
        for (IManagedGridNode managed : distinctNodes) {
            IGridNode n = managed.getNode();
            if (n != null && n != start && n.getGrid() == start.getGrid()) out.add(n);
        }
        return out;
    }

    /** Index of {@code node} in {@link #distinctNodes}, or {@link Integer#MAX_VALUE} if it is not one of them. */
    public int poolIndex(@Nullable IGridNode node) {
        // Non-members get MAX_VALUE, so an ascending sort by this index puts them after the
        // router's own nodes.
        for (int i = 0; i < distinctNodes.size(); i++) {
            if (distinctNodes.get(i).getNode() == node) return i;
        }
        return Integer.MAX_VALUE;
    }

    /** True in per-face mode. */
    public boolean isRouteSolverTarget() {
        // Only per-face routers have several in-world nodes that a route choice could pick
        // between.
        return perFaceNodes;
    }

    /** The live per-face nodes; empty when not in per-face mode. */
    public List<IGridNode> routeSourceNodes() {
        List<IGridNode> out = new ArrayList<>();
        // In single-node mode this returns an empty list even though the main node exists.
        if (!perFaceNodes) return out;
        for (Direction dir : FACES) {
            IManagedGridNode managed = faceNodes.get(dir);
            IGridNode n = managed == null ? null : managed.getNode();
            if (n != null) out.add(n);
        }
        return out;
    }

    /** True when {@code node} is a router's shared node or quantum node. */
    public static boolean isRouteExcludedNode(@Nullable IGridNode node) {
        // Routers are recognised through the node's owner, so a node owned by anything else is not
        // excluded.
        if (node == null || !(node.getOwner() instanceof AbstractMeRouterBlockEntity router)) {
            return false;
        }
        // Shared and quantum nodes are both left out of routing: the shared node mirrors the face
        // nodes' neighbours, and the quantum node only carries the bridge link.
        return (router.sharedNode != null && router.sharedNode.getNode() == node)
                || router.isQuantumNode(node);
    }

    /** True iff {@code conn} is a wireless link of any router. */
    public static boolean isAnyWirelessConnection(@Nullable IGridConnection conn) {
        // The set has weak keys, so a connection nobody else references can disappear from it
        // without forgetConnection running.
        return conn != null && WIRELESS_CONNECTIONS.contains(conn);
    }

    /** True iff {@code conn} is a wireless link made by this router. */
    public boolean isOwnWirelessConnection(@Nullable IGridConnection conn) {
        // Only connections made by tryConnect are in this set; quantum links and shared-node
        // mirrors are not.
        return conn != null && ownWirelessConnections.contains(conn);
    }

    /** True iff {@code node} is one of this router's own grid nodes. */
    private boolean isOwnNode(@Nullable IGridNode node) {
        // Unlike ownNodes, this also counts the shared node, and it counts the quantum node
        // because that node is in distinctNodes.
        if (node == null) return false;
        if (sharedNode != null && sharedNode.getNode() == node) return true;
        for (IManagedGridNode managed : distinctNodes) {
            if (managed.getNode() == node) return true;
        }
        return false;
    }

    /** True iff {@code node} is this router's shared node. */
    private boolean isSharedNode(@Nullable IGridNode node) {
        // Identity check against this router's shared node only; isAnySharedNode covers other
        // routers.
        return sharedNode != null && node != null && sharedNode.getNode() == node;
    }

    /** True iff {@code node} is any router's shared node. */
    private static boolean isAnySharedNode(@Nullable IGridNode node) {
        // Looks through the node's owner, so shared nodes of any router are recognised wherever a
        // walk meets them.
        if (node == null) return false;
        Object owner = node.getOwner();
        // A router's face nodes are not matched here; only its shared node is.
        return owner instanceof AbstractMeRouterBlockEntity router
                && router.sharedNode != null && router.sharedNode.getNode() == node;
    }

    /** The live distinct nodes of this router. */
    private Set<IGridNode> ownNodes() {
        // The shared node is left out, so reachability tests against this set only succeed through
        // face, main or quantum nodes.
        Set<IGridNode> out = new HashSet<>();
        for (IManagedGridNode managed : distinctNodes) {
            IGridNode node = managed.getNode();
            if (node != null) out.add(node);
        }
        return out;
    }

    /** The grid node an index refers to, or null when unresolved. */
    @Nullable
    private IGridNode nodeAt(int idx) {
        // SHARED_IDX resolves to the shared node, and any other negative or out-of-range index
        // resolves to null, so the -1 from pickNodeIndex never becomes a node.
        if (idx == SHARED_IDX) return sharedNode != null ? sharedNode.getNode() : null;
        return (idx >= 0 && idx < distinctNodes.size()) ? distinctNodes.get(idx).getNode() : null;
    }

    /** Capacity an index refers to. */
    private int capacityAt(int idx) {
        // The shared node reports sharedNodeCapacity, which stays 0, so it never wins a capacity
        // comparison.
        if (idx == SHARED_IDX) return sharedNodeCapacity;
        return (idx >= 0 && idx < nodeCapacity.length) ? nodeCapacity[idx] : 0;
    }

    /** Every distinct node index, plus {@link #SHARED_IDX} when a shared node exists. */
    private int[] candidateIndices() {
        // Distinct indices come first and SHARED_IDX last, so strict greater-than ties in
        // pickNodeIndex go to the lower index; two idle nodes with capacity 8 each give index 0.
        int n = distinctNodes.size();
        if (sharedNode == null) {
            int[] arr = new int[n];
            for (int i = 0; i < n; i++) arr[i] = i;
            return arr;
        }
        // One extra slot holds SHARED_IDX after the distinct indices.
        int[] arr = new int[n + 1];
        for (int i = 0; i < n; i++) arr[i] = i;
        arr[n] = SHARED_IDX;
        return arr;
    }

    /** The grid node a target is assigned to, or null if unassigned. */
    @Nullable
    private IGridNode nodeForConnection(BlockPos pos) {
        // A position without an assignment, or with an index whose node is gone, gives null;
        // rescan then forgets the link without destroying it.
        Integer idx = assignment.get(pos);
        return idx == null ? null : nodeAt(idx);
    }

    /** Channels claimed on node {@code idx} by the links assigned to it (at least one per link). */
    private int reservedFor(int idx) {
        // Each link reserves at least one channel, even while its connection carries none, so a
        // fresh link still counts against the node. Three links on one node using 0, 4 and 2
        // channels reserve 1 + 4 + 2 = 7.
        int reserved = 0;
        for (Map.Entry<BlockPos, IGridConnection> e : connections.entrySet()) {
            Integer a = assignment.get(e.getKey());
            // The Integer is unboxed for the comparison, so SHARED_IDX entries are counted only
            // when idx is SHARED_IDX.
            if (a != null && a == idx) reserved += Math.max(1, e.getValue().getUsedChannels());
        }
        return reserved;
    }

    /**
     * Index to host a new link: prefer an idle node with capacity, else the node with the most
     * spare capacity.  Returns -1 if none fits (unless {@code ignoreCapacity}).
     */
    private int pickNodeIndex(boolean ignoreCapacity) {
        // Index 0..n-1 is a distinct node and SHARED_IDX the shared node; the result goes straight
        // to tryConnect, which stores it as the link's assignment.
        int[] indices = candidateIndices();
        // 1) Prefer a fully idle node (no existing connection) with capacity.
        int idle = -1, idleCapacity = 0;
        // Idle means the node has no connections of any kind, wired or wireless; among idle nodes
        // the largest capacity wins, and capacity 0 never qualifies.
        for (int idx : indices) {
            IGridNode n = nodeAt(idx);
            if (n != null && n.getConnections().isEmpty()) {
                int cap = capacityAt(idx);
                if (cap > idleCapacity) { idleCapacity = cap; idle = idx; }
            }
        }
        // An idle node is returned even if another node has more spare capacity, so links spread
        // over unused faces first.
        if (idle != -1) return idle;
        // 2) Otherwise the node with the most spare capacity (capacity minus what's reserved).
        int best = -1, bestRemaining = 0;
        // Nodes that are not live are skipped; spare capacity must be strictly positive.
        for (int idx : indices) {
            if (nodeAt(idx) == null) continue;
            // A node with capacity 32 and 30 reserved has 2 spare and beats a node with capacity 8
            // and 8 reserved, which has 0.
            int remaining = capacityAt(idx) - reservedFor(idx);
            if (remaining > bestRemaining) { bestRemaining = remaining; best = idx; }
        }
        // 3) When no single node has room but the nodes together do, take the largest node.
        if (best == -1 && distinctNodes.size() >= 2) {
            int total = 0;
            for (int i = 0; i < distinctNodes.size(); i++) {
                total += capacityAt(i) - reservedFor(i);
            }
            if (total > 0) {
                int bestCap = 0;
                for (int i = 0; i < distinctNodes.size(); i++) {
                    if (nodeAt(i) != null && capacityAt(i) > bestCap) {
                        bestCap = capacityAt(i);
                        best = i;
                    }
                }
            }
        }
        // For manual or restored links: the first live node with positive capacity in candidate
        // order, else any live node (the shared node last), else -1.
        if (best == -1 && ignoreCapacity) {
            for (int idx : indices) {
                if (nodeAt(idx) != null && capacityAt(idx) > 0) return idx;
            }
            for (int idx : indices) {
                if (nodeAt(idx) != null) return idx;
            }
            return -1;
        }
        // -1 makes tryConnect return NO_CAPACITY for automatic links and FAILED for manual ones.
        return best;
    }

    /** The end of {@code conn} that is not one of our nodes, or null. */
    @Nullable
    private IGridNode otherSideOf(IGridConnection conn) {
        // A wireless link runs between one of our nodes and the target, so the first end that is
        // not ours is the target's node.
        IGridNode a = conn.a(), b = conn.b();
        if (a != null && !isOwnNode(a)) return a;
        if (b != null && !isOwnNode(b)) return b;
        return null;
    }

    /** The node exposed on {@code dir}; none on the top face. */
    @Override
    @Nullable
    public IGridNode getGridNode(Direction dir) {
        // The top face has no node, which leaves it free for whatever sits on top of the block.
        if (dir == Direction.UP) return null;
        IManagedGridNode node = faceNodes.get(dir);
        return node == null ? null : node.getNode();
    }

    @Override
    public AECableType getCableConnectionType(Direction dir) {
        // The top face reports NONE, matching getGridNode returning null there; other faces report
        // smart or dense smart cable by tier.
        if (dir == Direction.UP) return AECableType.NONE;
        return denseCapacity ? AECableType.DENSE_SMART : AECableType.SMART;
    }

    /**
     * Tier flag; isUnlimitedChannelNode narrows it to the distinct nodes.
     */
    public boolean isUnlimitedChannels() {
        return unlimitedChannels;
    }

    /** True for this router's distinct nodes (not the shared or quantum node) on unlimited-channel tiers. */
    public boolean isUnlimitedChannelNode(IGridNode node) {
        // The shared node and the quantum node are excluded even on unlimited tiers, so only face
        // or main nodes may report unlimited channels.
        if (!unlimitedChannels || node == null) return false;
        if (sharedNode != null && sharedNode.getNode() == node) return false;
        if (isQuantumNode(node)) return false;
        for (IManagedGridNode managed : distinctNodes) {
            if (managed.getNode() == node) return true;
        }
        return false;
    }

    /**
     * For the shared node: the channels left over after this router's wireless links
     * (excluding those on the quantum node).  -1 for any other node.
     */
    public int sharedNodeMaxChannels(IGridNode node) {
        // Example: distinctAvailableChannels 40, face-node links using 12 channels and a
        // quantum-node link using 5 gives 40 - 12 = 28; a result below 0 is clamped to 0.
        if (sharedNode == null || sharedNode.getNode() != node) return -1;
        int wirelessUsed = 0;
        int qIdx = quantumIndex();
        for (Map.Entry<BlockPos, IGridConnection> e : connections.entrySet()) {
            Integer idx = assignment.get(e.getKey());
            // Links on the quantum node are skipped because distinctAvailableChannels already
            // leaves out that node's capacity; links with no assignment are still counted.
            if (idx != null && idx == qIdx) continue;
            wirelessUsed += Math.max(0, e.getValue().getUsedChannels());
        }
        return Math.max(0, distinctAvailableChannels - wirelessUsed);
    }

    /** Current range (cube edge length). */
    public int getRange() { return range; }

    /** This tier's maximum range. */
    public int getMaxRange() { return maxRange; }

    /**
     * Set the range, forced odd and clamped to {@code [MIN_RANGE, maxRange]}.  A change
     * queues a rescan and syncs to clients.
     */
    public void setRange(int newRange) {
        // Force odd (centred cube), then clamp.
        int odd = (newRange % 2 == 0) ? newRange - 1 : newRange;
        // Even values drop by one and the result is clamped: 10 becomes 9, 2 becomes 1 and then 3,
        // and 100 on a tier with maximum 15 becomes 15.
        int clamped = Math.max(MIN_RANGE, Math.min(maxRange, odd));
        // Nothing is marked or scheduled when the clamped value equals the current range.
        if (clamped != range) {
            range = clamped;
            // forceRescan makes the next tick scan at once, so links newly in or out of range
            // update without waiting for the cooldown.
            forceRescan = true;
            setChanged();
            syncDirty = true;
        }
    }

    /**
     * Fixed per tier by the constructor; when false, the slot accepts nothing and the quantum
     * methods return early.
     */
    public boolean isQuantumBridgeCapable() {
        return quantumBridgeCapable;
    }

    /**
     * The same handler whose onContentsChanged sets quantumDirty, so inserts through this handle
     * are picked up on the next tick.
     */
    public IItemHandler getQuantumSlot() {
        return quantumSlot;
    }

    /**
     * Tiers without the slot always report UNSUPPORTED, whatever the field holds.
     */
    public QuantumLinkStatus getQuantumStatus() {
        return quantumBridgeCapable ? quantumStatus : QuantumLinkStatus.UNSUPPORTED;
    }

    /**
     * Put a singularity into the bridge slot.
     *
     * @return the previously installed singularity (empty if none), or {@link ItemStack#EMPTY}
     *         when the item is not accepted.
     */
    public ItemStack insertQuantumSingularity(ItemStack incoming) {
        // A rejected item and an accepted item placed into an empty slot both return
        // ItemStack.EMPTY, so the return value alone does not tell whether incoming was taken.
        if (!quantumBridgeCapable || incoming.isEmpty()
                || !QuantumBridgeBlockEntity.isValidEntangledSingularity(incoming)) {
            return ItemStack.EMPTY;
        }
        // The previous stack is read before it is overwritten so it can go back to the caller.
        ItemStack previous = quantumSlot.getStackInSlot(0);
        quantumSlot.setStackInSlot(0, incoming);   // fires onContentsChanged → quantumDirty
        return previous;
    }

    /** Empty the bridge slot and return its content. */
    public ItemStack extractQuantumSingularity() {
        // Returns EMPTY on tiers without the slot or when the slot is empty, leaving the slot
        // untouched.
        if (!quantumBridgeCapable) return ItemStack.EMPTY;
        ItemStack current = quantumSlot.getStackInSlot(0);
        if (current.isEmpty()) return ItemStack.EMPTY;
        // Clearing through setStackInSlot fires onContentsChanged, so the next tick tears down the
        // quantum link.
        quantumSlot.setStackInSlot(0, ItemStack.EMPTY);
        // The caller now owns the returned stack; the slot no longer references it.
        return current;
    }

    @Override
    @Nullable
    public IGridNode getActionableNode() {
        // Actions run through the shared node in per-face mode and through the main node
        // otherwise.
        return representativeNode();
    }

    /** The shared node if present, else the first distinct node. */
    @Nullable
    private IGridNode representativeNode() {
        // The shared node is exposed on all five lower faces, so it stands for the whole block
        // better than any single face node.
        if (sharedNode != null) return sharedNode.getNode();
        return distinctNodes.isEmpty() ? null : distinctNodes.get(0).getNode();
    }

    /**
     * Re-evaluate the quantum slot: register this router as a quantum bridge for the
     * singularity's frequency and connect the quantum node to the partner bridge.
     */
    private void updateQuantumConnection() {
        // Cleared first, so each early return below still counts as handled; retries then come
        // from the scan branch of tick.
        quantumDirty = false;
        // Registration and connection happen on the server only.
        if (!quantumBridgeCapable || level == null || level.isClientSide) return;

        ItemStack stack = quantumSlot.getStackInSlot(0);
        // Each failure path disconnects before setting its status, so no quantum link or bridge
        // registration outlives a removed or changed singularity.
        if (stack.isEmpty()) {
            disconnectQuantum();
            quantumStatus = QuantumLinkStatus.EMPTY;
            return;
        }
        if (!QuantumBridgeBlockEntity.isValidEntangledSingularity(stack)) {
            disconnectQuantum();
            quantumStatus = QuantumLinkStatus.INVALID_ITEM;
            return;
        }
        // 0 means the singularity carries no frequency component, which is treated as unpaired.
        long frequency = readFrequency(stack);
        if (frequency == 0) {
            disconnectQuantum();
            quantumStatus = QuantumLinkStatus.UNPAIRED;
            return;
        }

        // Already wired for this exact frequency and still alive.
        if (!quantumConnections.isEmpty() && frequency == quantumConnectedFrequency
                && allQuantumConnectionsAlive()) {
            // Fast path: same frequency and every link still has both ends, so nothing is rebuilt.
            quantumStatus = QuantumLinkStatus.LINKED;
            return;
        }

        // Frequency changed / first time: tear down the old link, register self, and connect.
        disconnectQuantum();
        // selfNode only has to exist; the connection itself starts from the quantum node.
        IGridNode selfNode = representativeNode();
        List<IGridNode> quantumEndpoints = new ArrayList<>();
        IGridNode qEndpoint = quantumNode == null ? null : quantumNode.getNode();
        if (qEndpoint != null) quantumEndpoints.add(qEndpoint);
        // Both nodes are created in onLoad; if either is absent the method falls through to
        // NOT_FOUND and the next scan retries.
        if (selfNode != null && !quantumEndpoints.isEmpty()) {
            // After this call registeredQuantumFrequency holds the signed key this router took, or
            // stays 0 if registration threw.
            registerSelfAsQuantumBridge(frequency);
            // The partner is registered under the opposite sign of ours.
            long partnerSign = registeredQuantumFrequency == frequency ? -frequency : frequency;
            // Stays null when the lookup finds nothing, finds this router itself, or throws.
            IGridNode targetNode = null;
            IActionHost host = null;
            try {
                // Example: for frequency 42, if this router took +42 the partner is looked up
                // under -42, and if it took -42 the partner is looked up under +42.
                host = Locatables.quantumNetworkBridges().get(level, partnerSign);
                targetNode = (host == null || host == this) ? null : host.getActionableNode();
            } catch (Exception ex) {
                targetNode = null;
            }
            // No partner yet: the registration stays, so a bridge that appears later can find this
            // router under its key.
            if (targetNode == null) {
                quantumStatus = QuantumLinkStatus.NOT_FOUND;
                return;
            }
            // The list holds at most the quantum node, so one connection attempt is made.
            for (IGridNode endpoint : quantumEndpoints) {
                try {
                    // A failed connection is ignored here; an empty list afterwards turns into
                    // NOT_FOUND.
                    quantumConnections.add(GridHelper.createConnection(endpoint, targetNode));
                } catch (Exception ignored) {
                }
            }
            if (quantumConnections.isEmpty()) {
                quantumStatus = QuantumLinkStatus.NOT_FOUND;
                return;
            }
            // Recorded so later calls take the fast path while the links stay alive.
            quantumConnectedFrequency = frequency;
            // The quantum link joins the partner's network to ours, so capacities must be
            // recomputed.
            invalidateGridCache();
            quantumStatus = QuantumLinkStatus.LINKED;
            return;
        }
        // Reached when the quantum node or the representative node is not live.
        quantumStatus = QuantumLinkStatus.NOT_FOUND;
    }

    /** The frequency stored on a singularity, or 0 when it has none. */
    private static long readFrequency(ItemStack stack) {
        // Reads the data component that entangled singularities carry; a stack without it has
        // frequency 0.
        Long freq = stack.get(AEComponents.ENTANGLED_SINGULARITY_ID);
        return freq == null ? 0L : freq;
    }

    /** A destroyed connection reports null ends. */
    private static boolean isConnectionAlive(IGridConnection connection) {
        // Used both to skip destroying dead links and to decide whether the fast path still holds.
        return connection.a() != null && connection.b() != null;
    }

    /**
     * True for an empty list, which is why the fast path also requires the list to be non-empty.
     */
    private boolean allQuantumConnectionsAlive() {
        for (IGridConnection c : quantumConnections) {
            if (!isConnectionAlive(c)) return false;
        }
        return true;
    }

    /** Tear down the live quantum link and drop our bridge registration. */
    private void disconnectQuantum() {
        // Only links that are still alive are destroyed, then all are forgotten; the cache is
        // invalidated only when something was linked.
        if (!quantumConnections.isEmpty()) {
            for (IGridConnection c : quantumConnections) {
                if (isConnectionAlive(c)) c.destroy();
            }
            quantumConnections.clear();
            quantumConnectedFrequency = 0;
            invalidateGridCache();
        }
        // Runs even with no live links, so a registration made on a NOT_FOUND attempt is dropped
        // too.
        unregisterSelfAsQuantumBridge();
    }

    /**
     * Register this router as a quantum bridge for {@code frequency}, or for
     * {@code -frequency} when another bridge already holds the positive key.
     */
    private void registerSelfAsQuantumBridge(long frequency) {
        // Already registered under either sign of this frequency: keep it, so repeated calls never
        // flip sign and break the partner lookup.
        if (registeredQuantumFrequency == frequency || registeredQuantumFrequency == -frequency) return;
        unregisterSelfAsQuantumBridge();
        long signToUse = frequency;
        try {
            // Example: the first bridge for frequency 7 holds +7, so this router, finding another
            // holder, registers as -7.
            IActionHost existing = Locatables.quantumNetworkBridges().get(level, frequency);
            if (existing != null && existing != this) {
                signToUse = -frequency;
            }
            // Exceptions from the registry leave registeredQuantumFrequency unchanged.
            Locatables.quantumNetworkBridges().register(level, signToUse, this);
            registeredQuantumFrequency = signToUse;
        } catch (Exception ignored) {
        }
    }

    private void unregisterSelfAsQuantumBridge() {
        // 0 means not registered, and nothing can be unregistered without a level.
        if (registeredQuantumFrequency == 0 || level == null) return;
        try {
            Locatables.quantumNetworkBridges().unregister(level, registeredQuantumFrequency);
        } catch (Exception ignored) {
        }
        registeredQuantumFrequency = 0;
    }

    /**
     * Read through the supplier on each call, so a change in config is used at once.
     */
    public double getEnergyRatePerConnection() { return energyRatePerConnection.getAsDouble(); }

    /** Number of links; the synced copy on the client. */
    public int getConnectionCount() {
        // On the client, connections stays empty and the count comes from the synced clientLinks.
        return level != null && level.isClientSide ? clientLinks.size() : connections.size();
    }

    /** Whether the range box is drawn. */
    public boolean isShowRange() { return showRange; }

    /** Whether targets in range are linked automatically. */
    public boolean isAutoConnect() { return autoConnect; }

    /** Channels used by our wireless links. */
    public int getUsedChannels() {
        // Sums the wireless links only; negative channel counts count as 0.
        int sum = 0;
        for (IGridConnection conn : connections.values()) {
            sum += Math.max(0, conn.getUsedChannels());
        }
        return sum;
    }

    /**
     * Sum of the max channels of the distinct nodes on a grid (an unlinked quantum node
     * is skipped), or the tier default before any node has joined a grid.
     */
    public int getMaxChannels() {
        // The quantum node counts only while a quantum link exists, since an unlinked quantum node
        // carries no traffic.
        int sum = 0;
        boolean any = false;
        for (IManagedGridNode managed : distinctNodes) {
            if (managed == quantumNode && quantumConnections.isEmpty()) {
                continue;   // an unlinked quantum node carries no channels
            }
            IGridNode node = managed.getNode();
            if (node != null && node.getGrid() != null) {
                int nodeMax = node.getMaxChannels();
                // On unlimited tiers, one node reporting MAX_VALUE returns MAX_VALUE at once, so
                // the sum cannot overflow.
                if (unlimitedChannels && nodeMax == Integer.MAX_VALUE) {
                    return Integer.MAX_VALUE;
                }
                sum += nodeMax;
                any = true;
            }
        }
        // Before any node joins a grid the tier default is shown: 32 for dense tiers, 8 otherwise.
        return any ? sum : (denseCapacity ? 32 : 8);
    }

    /** Channels available to the router, or {@link #getMaxChannels()} before the first computation. */
    public int getAvailableChannels() {
        // availableChannels is -1 only until the first computeNodeCapacities, which sets it to 0
        // or more.
        return availableChannels < 0 ? getMaxChannels() : availableChannels;
    }

    private void updateAvailableChannels() {
        // Goes through the cache, so the value can be up to GRID_CACHE_MAX_AGE_TICKS old unless
        // something invalidated it.
        refreshGridCache();
    }

    /**
     * Compute the per-node channel capacity.  Picks the wired grid (preferring one with a
     * controller); without a controller every node gets up to {@link #ADHOC_CHANNELS}, with a
     * conflict nothing; otherwise the capacity comes from the controller routes.
     */
    private void computeNodeCapacities() {
        // Mirrors are brought in line with the face nodes' neighbours before capacities are read,
        // so the shared node reflects the current wiring.
        reconcileSharedMirrors();
        // Reset each run; aeRouteCapacities sets it again when routes cannot be read, which keeps
        // the cache dirty.
        routeTreeUnavailable = false;
        // Every field is zeroed first, so each early return below leaves zero capacity; a
        // controller conflict, for example, gives 0 channels everywhere.
        Arrays.fill(nodeCapacity, 0);
        sharedNodeCapacity = 0;
        distinctAvailableChannels = 0;
        availableChannels = 0;
        primaryGrid = null;
        boolean[] wired = new boolean[distinctNodes.size()];
        for (int i = 0; i < distinctNodes.size(); i++) {
            // Each distinct node is tested on its own wiring, because face nodes can sit on
            // different grids.
            wired[i] = isNodeWiredOnline(distinctNodes.get(i).getNode());
        }
        // Prefers the first wired node whose grid has a controller state other than NO_CONTROLLER.
        for (int i = 0; i < distinctNodes.size(); i++) {
            if (!wired[i]) continue;
            IGridNode node = distinctNodes.get(i).getNode();
            IGrid grid = node == null ? null : node.getGrid();
            if (grid != null && grid.getPathingService().getControllerState() != ControllerState.NO_CONTROLLER) {
                primaryGrid = grid;
                break;
            }
        }
        // Without such a grid, the first wired node's grid is used.
        if (primaryGrid == null) {
            for (int i = 0; i < distinctNodes.size(); i++) {
                if (wired[i]) {
                    primaryGrid = distinctNodes.get(i).getNode().getGrid();
                    break;
                }
            }
        }
        // No wired node: primaryGrid stays null, so refreshGridCache reports the router offline.
        if (primaryGrid == null) return;
        ControllerState cs = primaryGrid.getPathingService().getControllerState();
        if (cs == ControllerState.CONTROLLER_CONFLICT) return;
        // Ad-hoc network: each wired node on primaryGrid gets min(its max, 8), but the router's
        // total is 8. Two dense face nodes report 8 each while availableChannels is 8, not 16.
        if (cs == ControllerState.NO_CONTROLLER) {
            boolean anyDistinct = false;
            boolean anyFace = false;
            for (int i = 0; i < distinctNodes.size(); i++) {
                IGridNode node = distinctNodes.get(i).getNode();
                if (wired[i] && node != null && node.getGrid() == primaryGrid) {
                    nodeCapacity[i] = Math.min(node.getMaxChannels(), ADHOC_CHANNELS);
                    anyDistinct = true;
                    // The quantum node alone does not count as a face for
                    // distinctAvailableChannels.
                    if (i != quantumIndex()) anyFace = true;
                }
            }
            distinctAvailableChannels = anyFace ? ADHOC_CHANNELS : 0;
            availableChannels = anyDistinct ? ADHOC_CHANNELS : 0;
            return;
        }
        // Controller case: capacities come from sharedBottleneckFlow over the eligible nodes.
        int sum = 0;
        List<Integer> eligibleIdx = new ArrayList<>();
        List<IGridNode> eligibleNodes = new ArrayList<>();
        for (int i = 0; i < distinctNodes.size(); i++) {
            IGridNode node = distinctNodes.get(i).getNode();
            // Only wired nodes on primaryGrid are eligible; nodes on another grid keep capacity 0.
            if (wired[i] && node != null && node.getGrid() == primaryGrid) {
                eligibleIdx.add(i);
                eligibleNodes.add(node);
            }
        }
        // The result array is indexed like eligibleNodes, not like distinctNodes.
        int[] flowResult = sharedBottleneckFlow(eligibleNodes);
        for (int k = 0; k < eligibleIdx.size(); k++) {
            // Maps each flow result back to the node's distinctNodes index.
            nodeCapacity[eligibleIdx.get(k)] = flowResult[k];
            sum += flowResult[k];
        }
        int qIdxCap = quantumIndex();
        // Example: face capacities 12 and 20 with a quantum capacity of 32 give
        // distinctAvailableChannels 32 and availableChannels 64.
        distinctAvailableChannels = sum - (qIdxCap >= 0 ? nodeCapacity[qIdxCap] : 0);
        availableChannels = sum;
    }

    /** Keep a shared-node connection to every foreign neighbour the distinct nodes are wired to. */
    private void reconcileSharedMirrors() {
        // Only per-face routers have a shared node to mirror onto.
        if (sharedNode == null) return;
        IGridNode sn = sharedNode.getNode();
        if (sn == null) return;
        Set<IGridNode> desired = new HashSet<>();
        for (IManagedGridNode managed : distinctNodes) {
            IGridNode node = managed.getNode();
            if (node == null) continue;
            // Walks the distinct nodes' connections, so foreign neighbours of any face, or of the
            // quantum node, become mirror targets.
            for (IGridConnection conn : node.getConnections()) {
                // Our wireless and quantum links are not mirrored.
                if (ownWirelessConnections.contains(conn) || quantumConnections.contains(conn)) continue;
                IGridNode other = conn.getOtherSide(node);
                if (other == null) continue;
                // Connections between our own nodes are never mirrored.
                if (!isOwnNode(other)) desired.add(other);
            }
        }
        // Mirrors whose neighbour is no longer wanted are destroyed and dropped.
        Iterator<Map.Entry<IGridNode, IGridConnection>> it = sharedMirrors.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<IGridNode, IGridConnection> e = it.next();
            if (!desired.contains(e.getKey())) { e.getValue().destroy(); it.remove(); }
        }
        // Neighbours that already have a mirror entry are left alone.
        for (IGridNode target : desired) {
            if (sharedMirrors.containsKey(target)) continue;
            IGridConnection existing = null;
            // An existing shared-node connection to the target, such as an adjacent cable, is
            // recorded rather than duplicated.
            for (IGridConnection conn : sn.getConnections()) {
                if (conn.getOtherSide(sn) == target) { existing = conn; break; }
            }
            if (existing != null) {
                sharedMirrors.put(target, existing);
            } else {
                try {
                    // A failed connection leaves no entry, so the next computation tries again.
                    IGridConnection mirror = GridHelper.createConnection(sn, target);
                    sharedMirrors.put(target, mirror);
                } catch (Exception ignored) {
                    // retried on the next computation
                }
            }
        }
    }

    /**
     * The bottleneck channel capacity on the path from the nearest controller to
     * {@code selfNode}, walking the wired network only.  0 without a controller, unless
     * the walk hit its node limit.
     */
    private int bottleneckFromControllers(IGridNode selfNode) {
        // First pass collects the wired component around selfNode and its controllers, skipping
        // our wireless links, our other nodes and every shared node.
        Set<IGridNode> component = new HashSet<>();
        List<IGridNode> controllers = new ArrayList<>();
        Deque<IGridNode> queue = new ArrayDeque<>();
        component.add(selfNode);
        queue.add(selfNode);
        // Stops once the component holds more than WIRED_BFS_LIMIT nodes.
        while (!queue.isEmpty() && component.size() <= WIRED_BFS_LIMIT) {
            IGridNode node = queue.poll();
            if (node.getOwner() instanceof ControllerBlockEntity) {
                controllers.add(node);
            }
            for (IGridConnection conn : node.getConnections()) {
                if (ownWirelessConnections.contains(conn)) continue;
                IGridNode other = conn.getOtherSide(node);
                // Other nodes of this router and any router's shared node are not entered, so the
                // capacity reflects this node's own wiring.
                if (other == null || (other != selfNode && isOwnNode(other)) || isAnySharedNode(other)
                        || !component.add(other)) {
                    continue;
                }
                queue.add(other);
            }
        }
        // With no controller found, a walk cut off at the limit returns MAX_VALUE, which the
        // caller's min turns into the node's own maximum; a complete walk returns 0.
        if (controllers.isEmpty()) {
            return component.size() > WIRED_BFS_LIMIT ? Integer.MAX_VALUE : 0;
        }
        // Second pass is a breadth-first walk from every controller that carries the smallest
        // max-channel count seen on the path; the first arrival wins, so this is the fewest-hop
        // path, not the widest.
        Map<IGridNode, Integer> bottleneck = new HashMap<>();
        for (IGridNode ctl : controllers) {
            bottleneck.put(ctl, Integer.MAX_VALUE);
            queue.add(ctl);
        }
        while (!queue.isEmpty()) {
            IGridNode node = queue.poll();
            int here = bottleneck.get(node);
            // The value on arrival has not been reduced by selfNode's own maximum;
            // sharedBottleneckFlow applies that with its min.
            if (node == selfNode) return here;
            // Controllers do not limit the path. Example: controller, cable of 32, cable of 8,
            // then self gives min(32, 8) = 8.
            int pass = node.getOwner() instanceof ControllerBlockEntity ? here : Math.min(here, node.getMaxChannels());
            for (IGridConnection conn : node.getConnections()) {
                if (ownWirelessConnections.contains(conn)) continue;
                IGridNode other = conn.getOtherSide(node);
                // Restricted to the component from the first pass, so excluded nodes are not
                // re-entered.
                if (other != null && component.contains(other) && !bottleneck.containsKey(other)) {
                    bottleneck.put(other, pass);
                    queue.add(other);
                }
            }
        }
        // selfNode not reached from any controller inside the component: no capacity.
        return 0;
    }

    /**
     * Channel capacity per source node.  Uses AE2's controller routes when available;
     * otherwise the controller bottleneck for a single source, or a max-flow from all
     * sources to the controllers with node capacities.
     */
    private int[] sharedBottleneckFlow(List<IGridNode> sources) {
        // Each result entry matches the source at the same index.
        int n = sources.size();
        int[] result = new int[n];
        if (n == 0) return result;
        // Controller routes, when readable, take precedence over both fallbacks.
        int[] actual = aeRouteCapacities(sources);
        if (actual != null) return actual;
        // One source: the controller bottleneck capped by the node's own maximum.
        if (n == 1) {
            IGridNode only = sources.get(0);
            // Example: a node with 32 max behind a bottleneck of 8 gets 8.
            result[0] = Math.min(only.getMaxChannels(), bottleneckFromControllers(only));
            return result;
        }
        // Node-split max-flow: each grid node becomes an in and an out vertex joined by an edge of
        // its channel capacity, wired links become infinite edges both ways, s feeds every source
        // and every controller drains into t.
        FlowGraph g = new FlowGraph();
        Map<IGridNode, Integer> inId = new HashMap<>();
        Map<IGridNode, Integer> outId = new HashMap<>();
        Set<IGridNode> discovered = new HashSet<>();
        Deque<IGridNode> queue = new ArrayDeque<>();
        int s = g.addVertex();
        int t = g.addVertex();
        // Keeps each source's edge id so its consumed flow can be read back afterwards.
        int[] sourceEdge = new int[n];
        for (int i = 0; i < n; i++) {
            IGridNode src = sources.get(i);
            int in = ensureNodeVertices(g, src, inId, outId);
            sourceEdge[i] = g.addEdge(s, in, FLOW_INF);
            // A source listed twice gets two source edges but is queued once.
            if (discovered.add(src)) queue.add(src);
        }
        List<IGridNode> controllers = new ArrayList<>();
        // Breadth-first discovery bounded by WIRED_BFS_LIMIT discovered nodes; edges are added for
        // every connection of each polled node.
        while (!queue.isEmpty() && discovered.size() <= WIRED_BFS_LIMIT) {
            IGridNode node = queue.poll();
            if (node.getOwner() instanceof ControllerBlockEntity) {
                controllers.add(node);
            }
            for (IGridConnection conn : node.getConnections()) {
                if (ownWirelessConnections.contains(conn)) continue;
                IGridNode other = conn.getOtherSide(node);
                // Shared nodes are skipped, so no flow passes through them; our own other nodes
                // are not skipped here, unlike in bottleneckFromControllers.
                if (other == null || isAnySharedNode(other)) continue;
                boolean firstSeen = discovered.add(other);
                // Every queued node got its vertices before being queued, so these lookups find
                // entries.
                int nodeOut = outId.get(node);
                int nodeIn = inId.get(node);
                int otherIn = ensureNodeVertices(g, other, inId, outId);
                int otherOut = outId.get(other);
                // Two directed infinite edges model an undirected wired link.
                g.addEdge(nodeOut, otherIn, FLOW_INF);
                g.addEdge(otherOut, nodeIn, FLOW_INF);
                if (firstSeen) queue.add(other);
            }
        }
        // No controller reached: every source gets 0.
        if (controllers.isEmpty()) return result;
        for (IGridNode ctl : controllers) {
            g.addEdge(outId.get(ctl), t, FLOW_INF);
        }
        // The total is the max-flow, but its split among sources depends on the order in which
        // augmenting paths are found.
        g.maxFlow(s, t);
        for (int i = 0; i < n; i++) {
            // Flow used on a source edge is its starting capacity minus its residual: a residual
            // of FLOW_INF - 12 means 12 channels.
            int consumed = FLOW_INF - g.residualCapacity(sourceEdge[i]);
            result[i] = Math.max(0, consumed);
        }
        return result;
    }

    /** Set when AE2's controller routes could not be used; keeps the grid cache dirty. */
    private boolean routeTreeUnavailable = false;

    /**
     * Capacity per source from AE2's controller routes: each source's route is allotted the
     * minimum remaining capacity along it.  Routes through a shared node get 0.  Null when
     * the routes are unavailable (network booting, or a source with no route to a controller).
     */
    @Nullable
    private int[] aeRouteCapacities(List<IGridNode> sources) {
        // Any null return falls back to the walk or max-flow in sharedBottleneckFlow and leaves
        // the grid cache dirty.
        int n = sources.size();
        // All sources must be on this grid; the loop below checks each one.
        IGrid grid = sources.get(0).getGrid();
        // A booting network has no stable route tree yet.
        if (grid == null || grid.getPathingService().isNetworkBooting()) {
            routeTreeUnavailable = true;
            return null;
        }
        List<List<IGridNode>> paths = new ArrayList<>(n);
        for (IGridNode src : sources) {
            // Route items are only exposed on the GridNode implementation, so any other node type,
            // or a node on another grid, gives up on the route tree.
            if (!(src instanceof GridNode start) || src.getGrid() != grid) {
                routeTreeUnavailable = true;
                return null;
            }
            List<IGridNode> path = new ArrayList<>();
            boolean reached = false;
            boolean viaSharedNode = false;
            int guard = 0;
            // Follows each item's controller route from the source, for at most WIRED_BFS_LIMIT
            // steps; items that are not grid nodes, such as connections, are stepped over.
            for (IPathItem item = start; item != null && guard++ < WIRED_BFS_LIMIT; item = item.getControllerRoute()) {
                if (item instanceof GridNode node) {
                    // A route that leaves the grid ends the walk without reaching a controller.
                    if (node.getGrid() != grid) break;
                    // The controller is not added to the path, so it never limits the allotment.
                    if (node.getOwner() instanceof ControllerBlockEntity) {
                        reached = true;
                        break;
                    }
                    // A route through any shared node still counts as reached but is allotted 0
                    // below.
                    if (isAnySharedNode(node)) viaSharedNode = true;
                    path.add(node);
                }
            }
            if (!reached) {
                routeTreeUnavailable = true;
                return null;
            }
            // A null entry marks a route through a shared node.
            paths.add(viaSharedNode ? null : path);
        }
        // Greedy allotment in source order: each path takes the smallest remaining capacity along
        // it and deducts that from every node on it. If sources A and B both pass a cable of 32
        // and A's path allows 32, B gets 0.
        Map<IGridNode, Integer> remaining = new HashMap<>();
        int[] result = new int[n];
        for (int i = 0; i < n; i++) {
            List<IGridNode> path = paths.get(i);
            // Skips shared-node routes; an empty path is also skipped, and both get 0.
            if (path == null || path.isEmpty()) continue;
            int allow = Integer.MAX_VALUE;
            for (IGridNode node : path) {
                // Remaining capacity is seeded lazily from the node's max channels, with negatives
                // taken as 0; the source node itself is on its path, so its own limit applies.
                int rem = remaining.computeIfAbsent(node, k -> Math.max(0, k.getMaxChannels()));
                allow = Math.min(allow, rem);
            }
            for (IGridNode node : path) {
                remaining.put(node, remaining.get(node) - allow);
            }
            result[i] = allow;
        }
        return result;
    }

    /** Add in/out vertices for {@code node} (joined by an edge of its capacity) if missing; returns the in vertex. */
    private static int ensureNodeVertices(FlowGraph g, IGridNode node, Map<IGridNode, Integer> inId,
            Map<IGridNode, Integer> outId) {
        // Idempotent: a node seen again returns its existing in vertex and adds no second capacity
        // edge.
        Integer existing = inId.get(node);
        if (existing != null) return existing;
        int in = g.addVertex();
        int out = g.addVertex();
        inId.put(node, in);
        outId.put(node, out);
        boolean isController = node.getOwner() instanceof ControllerBlockEntity;
        // Controllers get infinite pass-through capacity, so only cables and devices limit flow.
        int cap = isController ? FLOW_INF : Math.max(0, node.getMaxChannels());
        g.addEdge(in, out, cap);
        return in;
    }

    /** Small max-flow graph (Edmonds-Karp); edge {@code e ^ 1} is the reverse of edge {@code e}. */
    private static final class FlowGraph {
        /**
         * Edge data lives in parallel lists indexed by edge id.
         */
        private final List<Integer> edgeTo = new ArrayList<>();
        private final List<Integer> edgeCap = new ArrayList<>();
        /**
         * Adjacency per vertex holds edge ids, forward and reverse alike.
         */
        private final List<List<Integer>> adj = new ArrayList<>();

        /**
         * Vertices are numbered from 0 in the order they are added.
         */
        int addVertex() {
            adj.add(new ArrayList<>());
            return adj.size() - 1;
        }

        /**
         * Forward and reverse edges are added in pairs, forward even and reverse odd, so eid ^ 1
         * flips between them: the first pair is 0 and 1.
         */
        int addEdge(int from, int to, int capacity) {
            int fwd = edgeTo.size();
            adj.get(from).add(fwd);
            edgeTo.add(to);
            edgeCap.add(capacity);
            int rev = edgeTo.size();
            adj.get(to).add(rev);
            edgeTo.add(from);
            edgeCap.add(0);
            return fwd;
        }

        /**
         * On a forward edge this is the starting capacity minus the flow sent through it.
         */
        int residualCapacity(int edgeId) {
            return edgeCap.get(edgeId);
        }

        /**
         * Edmonds-Karp: repeat breadth-first search for a shortest path with positive residual
         * capacity, push the bottleneck along it, and stop when t cannot be reached.
         */
        int maxFlow(int s, int t) {
            int flow = 0;
            while (true) {
                int[] prevEdge = new int[adj.size()];
                Arrays.fill(prevEdge, -1);
                boolean[] visited = new boolean[adj.size()];
                Deque<Integer> queue = new ArrayDeque<>();
                queue.add(s);
                visited[s] = true;
                while (!queue.isEmpty()) {
                    int u = queue.poll();
                    // The search stops when t is polled; nodes already queued are simply not
                    // expanded.
                    if (u == t) break;
                    for (int eid : adj.get(u)) {
                        int v = edgeTo.get(eid);
                        if (!visited[v] && edgeCap.get(eid) > 0) {
                            visited[v] = true;
                            prevEdge[v] = eid;
                            queue.add(v);
                        }
                    }
                }
                // No augmenting path is left, so the flow is maximal.
                if (!visited[t]) return flow;
                // Walks back from t along prevEdge to find the smallest residual on the path.
                int aug = Integer.MAX_VALUE;
                for (int v = t; v != s; ) {
                    int eid = prevEdge[v];
                    aug = Math.min(aug, edgeCap.get(eid));
                    // The reverse edge points at the forward edge's tail, which steps one vertex
                    // back toward s.
                    v = edgeTo.get(eid ^ 1);
                }
                for (int v = t; v != s; ) {
                    int eid = prevEdge[v];
                    // Forward residual drops by the pushed amount and the reverse residual rises,
                    // which allows later paths to undo the flow.
                    edgeCap.set(eid, edgeCap.get(eid) - aug);
                    edgeCap.set(eid ^ 1, edgeCap.get(eid ^ 1) + aug);
                    v = edgeTo.get(eid ^ 1);
                }
                flow += aug;
            }
        }
    }

    /** Channels used by the link to {@code target}, or -1 when not linked. */
    public int getUsedChannelsFor(BlockPos target) {
        // Returns -1 for positions without a link, so callers can tell an unlinked target apart
        // from a link carrying 0 channels.
        IGridConnection conn = connections.get(target);
        return conn == null ? -1 : Math.max(0, conn.getUsedChannels());
    }

    /**
     * Online when any distinct node, including the quantum node, or the shared node reports
     * online.
     */
    public boolean isNetworkOnline() {
        for (IManagedGridNode managed : distinctNodes) {
            if (managed.isOnline()) return true;
        }
        return sharedNode != null && sharedNode.isOnline();
    }

    /**
     * Copies the settings and link positions into a tag; range and node data are not included.
     */
    public CompoundTag writeUpgradeSettings(CompoundTag tag) {
        tag.putBoolean("showRange", showRange);
        tag.putBoolean("autoConnect", autoConnect);
        tag.put("excluded", writePosList(excluded));
        tag.put("manual", writePosList(manual));
        tag.put("links", writePosList(connections.keySet()));
        tag.put("overCap", writePosList(overCapacity));
        return tag;
    }

    /** Links to re-establish on the next scan (from saved data). */
    private final Set<BlockPos> restoreLinks = new HashSet<>();
    /** Saved node assignment of {@link #restoreLinks}. */
    private final Map<BlockPos, Integer> savedAssignment = new HashMap<>();
    /** Node cap for the downstream channel-starvation walk. */
    private static final int DOWNSTREAM_BFS_LIMIT = 512;

    /**
     * Links from the tag go to restoreLinks without node assignments, so the next scan tries them
     * and pickNodeIndex chooses nodes; the overCap entry is not read.
     */
    public void readUpgradeSettings(CompoundTag tag) {
        showRange = tag.getBoolean("showRange");
        // A missing key means auto-connect is on.
        autoConnect = !tag.contains("autoConnect") || tag.getBoolean("autoConnect");
        excluded.clear();
        excluded.addAll(readPosList(tag.getList("excluded", Tag.TAG_LONG)));
        manual.clear();
        manual.addAll(readPosList(tag.getList("manual", Tag.TAG_LONG)));
        restoreLinks.clear();
        restoreLinks.addAll(readPosList(tag.getList("links", Tag.TAG_LONG)));
        setChanged();
        syncToClients();
        // The next tick scans and acts on the restored links, exclusions and manual set.
        forceRescan = true;
    }

    /**
     * Only the render flag changes, so clients are updated but no scan is needed.
     */
    public void toggleShowRange() {
        showRange = !showRange;
        setChanged();
        syncToClients();
    }

    /**
     * The next tick scans at once. autoConnect is not in the update tag, so no client sync is
     * sent.
     */
    public void toggleAutoConnect() {
        autoConnect = !autoConnect;
        setChanged();
        forceRescan = true;
        scanCooldown = 0;
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<BlockPos> getClientLinks() {
        return clientLinks;
    }

    public Set<BlockPos> getClientManualLinks() {
        return clientManual;
    }

    public Set<BlockPos> getClientOverCapacityLinks() {
        return clientOverCapacity;
    }

    public Set<BlockPos> getClientChannelShortageLinks() {
        return clientChannelShortage;
    }

    /** The range cube when shown, else the block itself. */
    public AABB getRangeRenderBoundingBox() {
        // half is the distance from the centre to a face: range 9 gives half 4, and the box spans
        // p - 4 to p + 5 on each axis, nine blocks.
        int half = (range - 1) / 2;
        BlockPos p = worldPosition;
        if (!showRange) return new AABB(p);
        return new AABB(p.getX() - half, p.getY() - half, p.getZ() - half,
                p.getX() + half + 1, p.getY() + half + 1, p.getZ() + half + 1);
    }

    /**
     * A cube test by the largest axis distance. With range 5 (half 2), an offset of (2, 0, -2) is
     * in range and (3, 0, 0) is not; the router's own position is excluded.
     */
    public boolean isInRange(BlockPos pos) {
        int half = (range - 1) / 2;
        return Math.abs(pos.getX() - worldPosition.getX()) <= half
                && Math.abs(pos.getY() - worldPosition.getY()) <= half
                && Math.abs(pos.getZ() - worldPosition.getZ()) <= half
                && !pos.equals(worldPosition);
    }

    /**
     * Server-side state; on the client, use getClientLinks.
     */
    public boolean isLinked(BlockPos pos) {
        return connections.containsKey(pos);
    }

    public boolean isManual(BlockPos pos) {
        return manual.contains(pos);
    }

    /** Schedule a scan within {@link #EVENT_RESCAN_DELAY_TICKS}. */
    public void requestRescan() {
        // Only ever shortens the countdown to EVENT_RESCAN_DELAY_TICKS: 80 becomes 10 and 4 stays
        // 4. A pending forced scan is also turned into this delay.
        if (scanCooldown > EVENT_RESCAN_DELAY_TICKS || forceRescan) {
            scanCooldown = EVENT_RESCAN_DELAY_TICKS;
            forceRescan = false;
        }
    }

    /** Drop the link to {@code target} and exclude it from auto-linking. */
    public boolean unlink(BlockPos target) {
        // Reports a change if any of the manual set, the excluded set or the link map changed.
        boolean changed = false;
        if (manual.remove(target)) changed = true;
        if (excluded.add(target)) changed = true;
        // The link leaves the map before release, since releaseConnection only clears the other
        // bookkeeping.
        IGridConnection conn = connections.remove(target);
        if (conn != null) {
            releaseConnection(target, conn, worldPosition, level.dimension());
            changed = true;
        }
        // The status is written even when nothing changed, so the status view shows the exclusion
        // at once.
        lastStatus.put(target, LinkStatus.EXCLUDED);
        if (changed) {
            setChanged();
            requestRescan();
            syncToClients();
        }
        return changed;
    }

    /** Link {@code target} manually; returns the message for the player. */
    public Component linkManual(BlockPos target) {
        // Each failed check returns a different translation key for the player.
        if (level == null || level.isClientSide) {
            return Component.translatable("message.merouter.link_tool.failed");
        }
        if (!isInRange(target)) {
            return Component.translatable("message.merouter.link_tool.out_of_range");
        }
        // A position without a block entity counts as never linkable.
        BlockEntity be = level.getBlockEntity(target);
        if (isNeverWirelessTarget(be)) {
            return Component.translatable("message.merouter.link_tool.not_host");
        }
        // Goes through the grid cache, so this can recompute capacities.
        if (!isWiredOnline()) {
            return Component.translatable("message.merouter.link_tool.router_offline");
        }
        // Host lookup goes through hostAt, which also falls back to the grid helper's host lookup.
        IInWorldGridNodeHost host = hostAt(level, target);
        if (host == null || findTargetNode(host) == null) {
            return Component.translatable("message.merouter.link_tool.not_grid_host");
        }
        IGridNode targetNode = findTargetNode(host);
        // Non-receivers whose node does not need a channel gain nothing from a wireless link and
        // are refused.
        if (!isReceiver(be) && targetNode != null && !targetNode.hasFlag(GridFlags.REQUIRE_CHANNEL)) {
            return Component.translatable("message.merouter.link_tool.no_channel");
        }
        // Only one member of a multiblock is linked.
        if (targetNode != null && targetNode.hasFlag(GridFlags.MULTIBLOCK) && !connections.containsKey(target)) {
            // Refused when any existing link's host node is one of this target's multiblock nodes,
            // so one structure never holds two links.
            Set<IGridNode> siblings = multiblockNodes(targetNode);
            for (BlockPos p : connections.keySet()) {
                if ((Object) hostAt(level, p) instanceof IInWorldGridNodeHost h && siblings.contains(findTargetNode(h))) {
                    return Component.translatable("message.merouter.link_tool.already_linked");
                }
            }
        }
        // A manual link overrides an earlier unlink.
        excluded.remove(target);
        manual.add(target);
        setChanged();
        // An existing link is only marked manual; no new connection is made.
        if (connections.containsKey(target)) {
            lastStatus.put(target, LinkStatus.MANUAL);
            syncToClients();
            return Component.translatable("message.merouter.link_tool.already_linked");
        }
        // Take the target over from another router.
        IMeRouterOwnership ownership = ModAttachments.getOwnership(be);
        // Ownership held by a router at a different position or in another dimension is taken
        // over.
        if (ownership != null && ownership.isOwned() && (!worldPosition.equals(ownership.getOwnerPos())
                || !level.dimension().equals(ownership.getOwnerDimension()))) {
            // The old owner is looked up in this level only; an owner in another dimension just
            // loses the record.
            BlockEntity otherBe = level.getBlockEntity(ownership.getOwnerPos());
            if (otherBe instanceof AbstractMeRouterBlockEntity other && other != this) {
                other.forceRelease(target);
            }
            // Cleared so tryClaim below can succeed.
            ownership.clear();
        }
        // Manual links ignore node capacity, so they can be linked even when every node is full.
        LinkStatus result = tryConnect(target, be, host, true);
        lastStatus.put(target, result);
        // The scan that follows re-checks the new link against multiblock and wired rules.
        requestRescan();
        syncToClients();
        MutableComponent component;
        // LINKED and MANUAL both count as success; other statuses except OTHER_ROUTER and
        // FOREIGN_NETWORK share the generic failure message.
        switch (result) {
            case LINKED:
            case MANUAL:
                component = Component.translatable("message.merouter.link_tool.linked");
                break;
            case OTHER_ROUTER:
                component = Component.translatable("message.merouter.link_tool.owned_by_other");
                break;
            case FOREIGN_NETWORK:
                component = Component.translatable("message.merouter.link_tool.foreign_network");
                break;
            default:
                component = Component.translatable("message.merouter.link_tool.failed");
                break;
        }
        return component;
    }

    /**
     * Toggling a linked target unlinks and excludes it; an unlinked target goes through the full
     * manual link checks.
     */
    public Component toggleManualLink(BlockPos target) {
        if (connections.containsKey(target)) {
            unlink(target);
            return Component.translatable("message.merouter.link_tool.unlinked");
        }
        return linkManual(target);
    }

    /** Drop our link to {@code target} because another router took it over. */
    void forceRelease(BlockPos target) {
        // Called by the router that takes over the target. The target is not added to excluded;
        // the ownership claim by the new router is what keeps this one from relinking.
        IGridConnection conn = connections.remove(target);
        if (conn != null && level != null) {
            releaseConnection(target, conn, worldPosition, level.dimension());
        }
        manual.remove(target);
        lastStatus.put(target, LinkStatus.OTHER_ROUTER);
        setChanged();
        syncToClients();
    }

    /**
     * A copy in insertion order, so callers can iterate while scans rewrite lastStatus.
     */
    public Map<BlockPos, LinkStatus> getStatusSnapshot() {
        return new LinkedHashMap<>(lastStatus);
    }

    @Override
    public void onLoad() {
        // Nodes are created on the server once per load; onChunkUnloaded resets the latch so a
        // reload creates them again.
        super.onLoad();
        if (level != null && !level.isClientSide) {
            if (!nodeCreated) {
                for (IManagedGridNode managed : distinctNodes) {
                    managed.create(level, worldPosition);
                }
                if (sharedNode != null) {
                    sharedNode.create(level, worldPosition);
                }
                nodeCreated = true;
            }
            // Registered on each server load; RouterRegistry.routersNear is what
            // belongsToForeignNetwork uses to find nearby routers.
            RouterRegistry.register(this);
        }
    }

    @Override
    public void setRemoved() {
        // Links and the quantum link are released before the nodes are destroyed, so ownership
        // records and limiter state on targets are cleared while the connections still report
        // their ends.
        super.setRemoved();
        if (level != null && !level.isClientSide) {
            RouterRegistry.unregister(this);
        }
        releaseAllConnections();
        disconnectQuantum();
        destroyNodes();
    }

    /**
     * Clearing the cached carrier and power means the next updatePowerUsage reapplies the draw;
     * the quantum node is destroyed as part of distinctNodes.
     */
    private void destroyNodes() {
        powerCarrier = null;
        lastIdlePower = -1.0;
        for (IManagedGridNode managed : distinctNodes) {
            managed.destroy();
        }
        if (sharedNode != null) {
            sharedNode.destroy();
        }
    }

    @Override
    public void onChunkUnloaded() {
        // Server-side, the same teardown as removal, plus clearing the latch so onLoad rebuilds
        // the nodes.
        super.onChunkUnloaded();
        if (level != null && !level.isClientSide) {
            RouterRegistry.unregister(this);
            releaseAllConnections();
            disconnectQuantum();
            destroyNodes();
            // Without this reset, a chunk reload would skip node creation and tick would keep
            // running with destroyed nodes.
            nodeCreated = false;
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        for (IManagedGridNode managed : distinctNodes) {
            managed.saveToNBT(tag);
        }
        if (sharedNode != null) {
            sharedNode.saveToNBT(tag);
        }
        tag.putBoolean("showRange", showRange);
        tag.putBoolean("autoConnect", autoConnect);
        tag.putInt("range", range);
        // The union of live and still-pending links means a save before the first scan after
        // loading keeps the pending ones.
        Set<BlockPos> savedLinks = new HashSet<>(connections.keySet());
        savedLinks.addAll(restoreLinks);
        tag.put("savedLinks", writePosList(savedLinks));
        ListTag assignTag = new ListTag();
        for (BlockPos p : savedLinks) {
            // Live links save their current index and pending ones their saved index; entries with
            // neither are skipped and get a freshly picked node on restore.
            Integer idx = connections.containsKey(p) ? assignment.get(p) : savedAssignment.get(p);
            if (idx == null) continue;
            CompoundTag e = new CompoundTag();
            e.putLong("p", p.asLong());
            e.putInt("i", idx);
            assignTag.add(e);
        }
        tag.put("savedAssign", assignTag);
        tag.put("excluded", writePosList(excluded));
        tag.put("manual", writePosList(manual));
        // The slot is saved only on tiers that have it.
        if (quantumBridgeCapable) {
            tag.put("quantumSlot", quantumSlot.serializeNBT(registries));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // The client also arrives here through handleUpdateTag with the update tag, so every
        // missing key must have a default.
        super.loadAdditional(tag, registries);
        // Runs before the nodes load so the copied face tags are read.
        migrateLegacyNodeTag(tag);
        for (IManagedGridNode managed : distinctNodes) {
            managed.loadFromNBT(tag);
        }
        if (sharedNode != null) {
            sharedNode.loadFromNBT(tag);
        }
        showRange = tag.getBoolean("showRange");
        // A missing key means auto-connect is on.
        autoConnect = !tag.contains("autoConnect") || tag.getBoolean("autoConnect");
        // Replaced only when the key exists; the update tag has no savedLinks, so client syncs
        // leave restoreLinks alone.
        if (tag.contains("savedLinks", Tag.TAG_LIST)) {
            restoreLinks.clear();
            restoreLinks.addAll(readPosList(tag.getList("savedLinks", Tag.TAG_LONG)));
        }
        // Always cleared; entries only exist for positions found in savedAssign.
        savedAssignment.clear();
        for (Tag t : tag.getList("savedAssign", Tag.TAG_COMPOUND)) {
            if (t instanceof CompoundTag e) {
                savedAssignment.put(BlockPos.of(e.getLong("p")), e.getInt("i"));
            }
        }
        // The same odd-and-clamp rule as setRange: a saved 12 on a tier with maximum 9 becomes 11
        // and then 9; a tag without range gets the maximum.
        if (tag.contains("range", Tag.TAG_INT)) {
            int loaded = tag.getInt("range");
            int odd = loaded % 2 == 0 ? loaded - 1 : loaded;
            range = Math.max(MIN_RANGE, Math.min(maxRange, odd));
        } else {
            range = maxRange;
        }
        excluded.clear();
        excluded.addAll(readPosList(tag.getList("excluded", Tag.TAG_LONG)));
        manual.clear();
        manual.addAll(readPosList(tag.getList("manual", Tag.TAG_LONG)));
        // The handler restores its slot from its own sub-tag.
        if (quantumBridgeCapable && tag.contains("quantumSlot", Tag.TAG_COMPOUND)) {
            quantumSlot.deserializeNBT(registries, tag.getCompound("quantumSlot"));
        }
        // Makes the next server tick rebuild the quantum link from the loaded slot.
        quantumDirty = true;
        // Client sync data (from the update tag).
        if (tag.contains("links", Tag.TAG_LIST)) {
            // Of the tags read here, only the update tag writes "links", so this branch fills the
            // client-side copies; clientManual mirrors the manual set read just above.
            clientLinks.clear();
            clientLinks.addAll(readPosList(tag.getList("links", Tag.TAG_LONG)));
            clientManual.clear();
            clientManual.addAll(manual);
            clientOverCapacity.clear();
            if (tag.contains("overCap", Tag.TAG_LIST)) {
                clientOverCapacity.addAll(readPosList(tag.getList("overCap", Tag.TAG_LONG)));
            }
            clientChannelShortage.clear();
            if (tag.contains("shortage", Tag.TAG_LIST)) {
                clientChannelShortage.addAll(readPosList(tag.getList("shortage", Tag.TAG_LONG)));
            }
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // A fresh tag: no node data, quantum slot or autoConnect key is sent, so on the client
        // loadAdditional falls back to auto-connect on.
        CompoundTag tag = new CompoundTag();
        tag.putInt("range", range);
        tag.putBoolean("showRange", showRange);
        tag.put("excluded", writePosList(excluded));
        tag.put("manual", writePosList(manual));
        tag.put("links", writePosList(connections.keySet()));
        tag.put("overCap", writePosList(overCapacity));
        tag.put("shortage", writePosList(channelShortage));
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag, which handleUpdateTag reads on the client.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // Reuses the full load path, so the client copies of links, overCap and shortage are
        // filled from the update tag.
        loadAdditional(tag, registries);
    }

    /** Per-face mode: seed missing face node tags from an old single-node tag. */
    private void migrateLegacyNodeTag(CompoundTag tag) {
        // Only per-face routers need it, and only when an old single-node tag is present.
        if (!perFaceNodes || !tag.contains("mainNode", Tag.TAG_COMPOUND)) return;
        CompoundTag legacy = tag.getCompound("mainNode");
        for (Direction dir : FACES) {
            String key = "node_" + dir.getSerializedName();
            if (!tag.contains(key, Tag.TAG_COMPOUND)) {
                // Copied per face so each face node loads from its own tag; face tags already
                // present win.
                tag.put(key, legacy.copy());
            }
        }
    }

    /**
     * Positions are stored as packed longs.
     */
    private static ListTag writePosList(Set<BlockPos> set) {
        ListTag list = new ListTag();
        for (BlockPos p : set) {
            list.add(LongTag.valueOf(p.asLong()));
        }
        return list;
    }

    /**
     * Entries of any other tag type are skipped.
     */
    private static List<BlockPos> readPosList(ListTag list) {
        List<BlockPos> out = new ArrayList<>(list.size());
        for (Tag t : list) {
            if (t instanceof LongTag l) {
                out.add(BlockPos.of(l.getAsLong()));
            }
        }
        return out;
    }

    private void syncToClients() {
        // Server only; the client receives the result through getUpdatePacket.
        if (level != null && !level.isClientSide) {
            BlockState state = getBlockState();
            // UPDATE_ALL notifies neighbours and sends the change to clients.
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
        }
    }

    /**
     * Static entry point for the block's ticker.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, AbstractMeRouterBlockEntity be) {
        be.tick();
    }

    private void tick() {
        // Nothing runs until onLoad has created the nodes.
        if (level == null || level.isClientSide || !nodeCreated) return;
        // A pending forced scan short-circuits the decrement. Otherwise the countdown drops by one
        // per tick, and after a scan sets it to 100 the next scan comes 100 ticks later.
        if (!forceRescan && --scanCooldown > 0) {
            // Between scans the quantum slot is checked only when something marked it dirty.
            if (quantumDirty && quantumBridgeCapable) {
                updateQuantumConnection();
            }
        } else {
            forceRescan = false;
            scanCooldown = SCAN_INTERVAL_TICKS;
            // A scan tick always re-evaluates the quantum link as well, which is how a NOT_FOUND
            // link gets retried.
            rescan();
            if (quantumBridgeCapable) {
                updateQuantumConnection();
            }
        }
        // Sync requests from this tick are batched into one block update.
        if (syncDirty) {
            syncDirty = false;
            setChanged();
            syncToClients();
        }
        // These three run every tick; updateOverCapacity throttles itself to once every 20 ticks.
        updatePowerUsage();
        updateOnlineState();
        updateOverCapacity();
    }

    /** True when a channel-requiring node lacking channels is wired behind {@code start} (bounded walk). */
    private static boolean hasChannelStarvedDownstream(IGridNode start, Set<IGridNode> selfNodes) {
        // Walks the wired network behind the target, not crossing any router's wireless links, our
        // own nodes or any router-owned node; the first node that requires a channel and lacks one
        // returns true.
        Set<IGridNode> seen = new HashSet<>();
        Deque<IGridNode> queue = new ArrayDeque<>();
        seen.add(start);
        queue.add(start);
        // Past DOWNSTREAM_BFS_LIMIT nodes the walk stops and reports no starvation.
        while (!queue.isEmpty() && seen.size() <= DOWNSTREAM_BFS_LIMIT) {
            IGridNode node = queue.poll();
            if (node.hasFlag(GridFlags.REQUIRE_CHANNEL) && !node.meetsChannelRequirements()) {
                return true;
            }
            for (IGridConnection conn : node.getConnections()) {
                if (WIRELESS_CONNECTIONS.contains(conn)) continue;
                IGridNode other = conn.getOtherSide(node);
                if (other != null && !selfNodes.contains(other)
                        && !(other.getOwner() instanceof AbstractMeRouterBlockEntity) && seen.add(other)) {
                    queue.add(other);
                }
            }
        }
        return false;
    }

    /** Every 20 ticks: recompute which links have targets short of channels. */
    private void updateOverCapacity() {
        // The cooldown reaches 0 on the 20th call, so the check runs once every 20 ticks.
        if (--overCapacityCooldown > 0) return;
        overCapacityCooldown = 20;
        Set<BlockPos> now = new HashSet<>();
        Set<IGridNode> selfNodes = ownNodes();
        boolean[] nodeOver = new boolean[distinctNodes.size()];
        for (int i = 0; i < distinctNodes.size(); i++) {
            // A node is over when its reservations exceed its capacity: nine links reserving one
            // channel each on a node of capacity 8 give 9 > 8.
            nodeOver[i] = reservedFor(i) > nodeCapacity[i];
        }
        for (Map.Entry<BlockPos, IGridConnection> e : connections.entrySet()) {
            IGridConnection conn = e.getValue();
            // Links with no foreign end are skipped.
            IGridNode other = otherSideOf(conn);
            if (other == null) continue;
            Integer idx = assignment.get(e.getKey());
            boolean routerOver = idx != null && idx >= 0 && idx < nodeOver.length && nodeOver[idx];
            // Receivers and other targets are judged differently below.
            boolean receiver = level.getBlockEntity(e.getKey()) instanceof AbstractMeReceiverBlockEntity;
            if (!receiver) {
                // For other targets only the target node's own channel state counts.
                if (other.hasFlag(GridFlags.REQUIRE_CHANNEL) && !other.meetsChannelRequirements()) {
                    now.add(e.getKey());
                }
                continue;
            }
            // A receiver is flagged when its router node is over and its link carries no channel,
            // or when something wired behind it lacks channels.
            if ((routerOver && conn.getUsedChannels() <= 0) || hasChannelStarvedDownstream(other, selfNodes)) {
                now.add(e.getKey());
            }
        }
        // Clients are synced only when the flagged set actually changed.
        if (!now.equals(overCapacity)) {
            overCapacity.clear();
            overCapacity.addAll(now);
            syncDirty = true;
        }
    }

    private void updateOnlineState() {
        // Blocks without the ONLINE property are skipped, and the state is written only on change,
        // so no block update goes out every tick.
        BlockState state = getBlockState();
        if (!state.hasProperty(AbstractMeRouterBlock.ONLINE)) return;
        boolean online = isNetworkOnline();
        if (state.getValue(AbstractMeRouterBlock.ONLINE) != online) {
            level.setBlock(worldPosition, state.setValue(AbstractMeRouterBlock.ONLINE, online), Block.UPDATE_ALL);
        }
    }

    /** Re-evaluate every grid host in range: drop stale links, then link what qualifies. */
    private void rescan() {
        // Full pass: offline check, candidate collection, clean-up of existing links, wired and
        // multiblock pruning, then linking in priority order.
        ResourceKey<Level> dim = level.dimension();
        BlockPos self = worldPosition;
        int half = (range - 1) / 2;
        // Offline: every link is dropped, shortages are cleared, stored statuses become
        // ROUTER_OFFLINE, and the next check comes after OFFLINE_RESCAN_TICKS.
        if (!isWiredOnline()) {
            if (!connections.isEmpty()) {
                releaseAllConnections();
                syncDirty = true;
            }
            if (!channelShortage.isEmpty()) {
                channelShortage.clear();
                syncDirty = true;
            }
            // Positions keep their entries, so the status view still lists them as offline.
            for (Map.Entry<BlockPos, LinkStatus> e : lastStatus.entrySet()) {
                e.setValue(LinkStatus.ROUTER_OFFLINE);
            }
            scanCooldown = OFFLINE_RESCAN_TICKS;
            availableChannels = 0;
            return;
        }
        // May reuse the cached capacities if they are still fresh.
        updateAvailableChannels();
        Map<BlockPos, LinkStatus> status = new LinkedHashMap<>();
        Set<BlockPos> found = new HashSet<>();
        List<Candidate> candidates = new ArrayList<>();
        // The full cube: range 9 gives 9 × 9 × 9 - 1 = 728 positions.
        for (int dx = -half; dx <= half; dx++) {
            for (int dy = -half; dy <= half; dy++) {
                for (int dz = -half; dz <= half; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    BlockPos target = self.offset(dx, dy, dz);
                    // Unloaded positions are not in found, so a link kept to one is released in
                    // the clean-up loop.
                    if (!level.isLoaded(target)) continue;
                    BlockEntity be = level.getBlockEntity(target);
                    // The router's own block entity is never a candidate.
                    IInWorldGridNodeHost host = be != null && be != this ? hostAt(level, target) : null;
                    if (host == null || isNeverWirelessTarget(be)) continue;
                    IGridNode targetNode = findTargetNode(host);
                    // Hosts that expose no node on any side are skipped.
                    if (targetNode != null) {
                        found.add(target);
                        candidates.add(new Candidate(target, be, host, targetNode));
                    }
                }
            }
        }
        // Drop links that are gone, on another grid, out of range, or on a node without capacity.
        Iterator<Map.Entry<BlockPos, IGridConnection>> it = connections.entrySet().iterator();
        // Each existing link is checked against four cases in turn.
        while (it.hasNext()) {
            Map.Entry<BlockPos, IGridConnection> entry = it.next();
            IGridNode assignedNode = nodeForConnection(entry.getKey());
            // Assigned node gone, or the connection no longer on it (destroyed elsewhere): only
            // the bookkeeping is cleared, since there is nothing left to destroy.
            if (assignedNode == null || !assignedNode.getConnections().contains(entry.getValue())) {
                forgetConnection(entry.getKey(), entry.getValue(), self, dim);
                it.remove();
                syncDirty = true;
                continue;
            }
            // The assigned node is now on a grid other than primaryGrid, so the link is released.
            if (assignedNode.getGrid() != primaryGrid) {
                releaseConnection(entry.getKey(), entry.getValue(), self, dim);
                it.remove();
                syncDirty = true;
                continue;
            }
            Integer assignedIdx = assignment.get(entry.getKey());
            // A node with capacity keeps the link only while its target is still a candidate in
            // range.
            if (assignedIdx != null && assignedIdx >= 0 && assignedIdx < nodeCapacity.length
                    && nodeCapacity[assignedIdx] > 0) {
                if (!found.contains(entry.getKey())) {
                    releaseConnection(entry.getKey(), entry.getValue(), self, dim);
                    it.remove();
                    syncDirty = true;
                }
                continue;
            }
            // A node without capacity, including any link assigned to the shared node, whose index
            // is negative: release it and record a shortage so the target is retried first.
            releaseConnection(entry.getKey(), entry.getValue(), self, dim);
            it.remove();
            channelShortage.add(entry.getKey());
            syncDirty = true;
        }
        // Exclusions and manual entries outlive a scan unless the position is no candidate and has
        // no host or is a never-linked target, so entries for hosts out of range are kept.
        excluded.removeIf(p -> !found.contains(p)
                && (hostAt(level, p) == null || isNeverWirelessTarget(level.getBlockEntity(p))));
        manual.removeIf(p -> !found.contains(p)
                && (hostAt(level, p) == null || isNeverWirelessTarget(level.getBlockEntity(p))));
        // Own nodes serve as reachability targets for the wired checks below.
        Set<IGridNode> selfNodes = ownNodes();
        // Our wireless links to non-receiver candidates; they are blocked in reachability tests so
        // one target cannot look wired through another target's wireless link.
        Set<IGridConnection> nonReceiverEdges = new HashSet<>();
        for (Candidate c : candidates) {
            IGridConnection conn = connections.get(c.pos);
            if (conn != null && !isReceiver(c.be)) {
                nonReceiverEdges.add(conn);
            }
        }
        // Drop automatic links whose target is also reachable by wire.
        List<Candidate> connectedAuto = new ArrayList<>();
        // Only automatic links are tested; manual, excluded and pending-restore positions are left
        // alone.
        for (Candidate c : candidates) {
            if (connections.containsKey(c.pos) && !manual.contains(c.pos) && !excluded.contains(c.pos)
                    && !restoreLinks.contains(c.pos)) {
                connectedAuto.add(c);
            }
        }
        // Non-receiver block entities come first, then part hosts, then receivers, with ties
        // broken by packed position so the result does not depend on map order.
        connectedAuto.sort(Comparator.comparingInt((Candidate c1) -> isReceiver(c1.be) ? 2
                : c1.be instanceof IPartHost ? 1 : 0).thenComparingLong(c1 -> c1.pos.asLong()));
        for (Candidate c : connectedAuto) {
            IGridConnection conn = connections.get(c.pos);
            // With no live own nodes, reachability cannot be judged and the link is kept.
            if (selfNodes.isEmpty() || conn == null) continue;
            // Besides the non-receiver links, this link itself is blocked, so reaching our nodes
            // proves a separate wired path.
            Set<IGridConnection> blocked = new HashSet<>(nonReceiverEdges);
            blocked.add(conn);
            // Single-channel dead ends and our shared node are not crossed, so a path through them
            // does not count as wired.
            if (isReachableToAny(c.node, selfNodes, blocked::contains,
                    node -> isChannelDeadEnd(node) || isSharedNode(node))) {
                // The target reaches our nodes by wire, so the wireless link is redundant and is
                // dropped as WIRED.
                releaseConnection(c.pos, conn, self, dim);
                connections.remove(c.pos);
                // Keeps the blocked set matching the links that still exist.
                nonReceiverEdges.remove(conn);
                status.put(c.pos, LinkStatus.WIRED);
                syncDirty = true;
            }
        }
        // Keep only one link per multiblock (manual first, then nearest).
        Set<IGridNode> coveredMultiblock = new HashSet<>();
        // Only linked multiblock candidates take part in the de-duplication.
        List<Candidate> connectedNow = new ArrayList<>();
        for (Candidate c : candidates) {
            if (connections.containsKey(c.pos) && c.node.hasFlag(GridFlags.MULTIBLOCK)) {
                connectedNow.add(c);
            }
        }
        // Manual links win, then the member nearest the router.
        connectedNow.sort(Comparator.comparingInt((Candidate c1) -> manual.contains(c1.pos) ? 0 : 1)
                .thenComparingDouble(c1 -> c1.pos.distSqr(self)));
        for (Candidate c : connectedNow) {
            // A member of a structure that already has a link is unlinked and also loses any
            // manual mark.
            if (coveredMultiblock.contains(c.node)) {
                IGridConnection conn = connections.remove(c.pos);
                if (conn != null) {
                    releaseConnection(c.pos, conn, self, dim);
                    syncDirty = true;
                }
                manual.remove(c.pos);
                status.put(c.pos, LinkStatus.MULTIBLOCK_MEMBER);
                continue;
            }
            // All sibling nodes are marked covered, so later members of the same structure are
            // caught.
            coveredMultiblock.addAll(multiblockNodes(c.node));
        }
        // Restored links first, then shortage retries, receivers, and nearest.
        candidates.sort(Comparator.comparingInt((Candidate c1) -> restoreLinks.contains(c1.pos) ? 0 : 1)
                .thenComparingInt(c1 -> channelShortage.contains(c1.pos) ? 0 : 1)
                .thenComparingInt(c1 -> isReceiver(c1.be) ? 0 : 1)
                .thenComparingDouble(c1 -> c1.pos.distSqr(self)));
        // The order set by the sort above decides which candidates get capacity first: pending
        // restores, then shortage retries, then receivers, then the nearest.
        for (Candidate c : candidates) {
            // Positions already decided in this scan, as WIRED or MULTIBLOCK_MEMBER, are not
            // revisited.
            if (status.containsKey(c.pos)) continue;
            // Excluded targets lose any link and are never auto-linked.
            if (excluded.contains(c.pos)) {
                IGridConnection conn = connections.remove(c.pos);
                if (conn != null) {
                    releaseConnection(c.pos, conn, self, dim);
                    syncDirty = true;
                }
                status.put(c.pos, LinkStatus.EXCLUDED);
                continue;
            }
            boolean isManual = manual.contains(c.pos);
            boolean linked = connections.containsKey(c.pos);
            // Non-receivers that need no channel are unlinked and lose any manual mark.
            if (!isReceiver(c.be) && !c.node.hasFlag(GridFlags.REQUIRE_CHANNEL)) {
                IGridConnection conn = connections.remove(c.pos);
                if (conn != null) {
                    releaseConnection(c.pos, conn, self, dim);
                    syncDirty = true;
                }
                manual.remove(c.pos);
                status.put(c.pos, LinkStatus.NO_CHANNEL);
                continue;
            }
            // Pending restores are re-made with their saved node and ignoring capacity, when
            // auto-connect is on or the link is manual.
            if (!linked && restoreLinks.contains(c.pos) && (autoConnect || isManual)) {
                LinkStatus restored = tryConnect(c.pos, c.be, c.host, isManual, true);
                status.put(c.pos, restored);
                if ((restored == LinkStatus.LINKED || restored == LinkStatus.MANUAL)
                        && c.node.hasFlag(GridFlags.MULTIBLOCK)) {
                    coveredMultiblock.addAll(multiblockNodes(c.node));
                }
                continue;
            }
            // With auto-connect off, non-manual links are dropped; an unlinked covered multiblock
            // member is reported as such rather than as excluded.
            if (!autoConnect && !isManual) {
                IGridConnection conn = connections.remove(c.pos);
                if (conn != null) {
                    releaseConnection(c.pos, conn, self, dim);
                    syncDirty = true;
                }
                status.put(c.pos, conn == null && coveredMultiblock.contains(c.node)
                        ? LinkStatus.MULTIBLOCK_MEMBER : LinkStatus.EXCLUDED);
                continue;
            }
            // An existing link only gets its status refreshed.
            if (linked) {
                status.put(c.pos, isManual ? LinkStatus.MANUAL : LinkStatus.LINKED);
                continue;
            }
            // Another member of this structure already holds the link.
            if (coveredMultiblock.contains(c.node)) {
                status.put(c.pos, LinkStatus.MULTIBLOCK_MEMBER);
                continue;
            }
            // An automatic candidate already on primaryGrid and wired to our nodes, not through
            // dead ends or the shared node, needs no link. The reachable set is recomputed for
            // each such candidate.
            if (!isManual && primaryGrid != null && c.node.getGrid() == primaryGrid && reachableFromAny(selfNodes,
                    conn -> false, node -> isChannelDeadEnd(node) || isSharedNode(node)).contains(c.node)) {
                status.put(c.pos, LinkStatus.WIRED);
                continue;
            }
            // ignoreCapacity follows isManual through the four-argument overload.
            LinkStatus result = tryConnect(c.pos, c.be, c.host, isManual);
            status.put(c.pos, result);
            // A new link on a multiblock covers its siblings for the rest of this pass.
            if ((result == LinkStatus.LINKED || result == LinkStatus.MANUAL) && c.node.hasFlag(GridFlags.MULTIBLOCK)) {
                coveredMultiblock.addAll(multiblockNodes(c.node));
            }
        }
        // Shortage entries persist only for candidates still found whose latest status is
        // NO_CAPACITY or that got no status.
        Iterator<BlockPos> shortageIt = channelShortage.iterator();
        while (shortageIt.hasNext()) {
            BlockPos p = shortageIt.next();
            if (!found.contains(p)) {
                shortageIt.remove();
                continue;
            }
            LinkStatus s = status.get(p);
            if (s != null && s != LinkStatus.NO_CAPACITY) {
                shortageIt.remove();
            }
        }
        // Statuses are replaced wholesale, so positions that left range drop out of the status
        // view.
        lastStatus.clear();
        lastStatus.putAll(status);
        // Restore data is used for one scan only, even for restores that failed.
        restoreLinks.clear();
        savedAssignment.clear();
        // New or dropped links invalidated the cache, so capacities are recomputed for the status
        // view.
        updateAvailableChannels();
    }

    /** {@code node} plus the other nodes of its multiblock. */
    private static Set<IGridNode> multiblockNodes(IGridNode node) {
        // Without a multiblock service the set holds only the node itself.
        Set<IGridNode> out = new HashSet<>();
        out.add(node);
        IGridMultiblock multiblock = node.getService(IGridMultiblock.class);
        if (multiblock != null) {
            Iterator<IGridNode> it = multiblock.getMultiblockNodes();
            while (it.hasNext()) {
                IGridNode n = it.next();
                if (n != null) out.add(n);
            }
        }
        return out;
    }

    /** True when the recorded owner no longer holds (or will restore) the link to {@code target}. */
    private boolean isStaleOwnership(IMeRouterOwnership ownership, BlockPos target) {
        // Missing owner data is stale.
        BlockPos ownerPos = ownership.getOwnerPos();
        ResourceKey<Level> ownerDim = ownership.getOwnerDimension();
        if (ownerPos == null || ownerDim == null) return true;
        // An owner in another dimension cannot be checked from here, so the claim is kept.
        if (!ownerDim.equals(level.dimension())) return false;
        // A record naming this router is not stale.
        if (ownerPos.equals(worldPosition)) return false;
        // An owner in an unloaded chunk may still restore the link, so the claim is kept.
        if (!level.isLoaded(ownerPos)) return false;
        if (level.getBlockEntity(ownerPos) instanceof AbstractMeRouterBlockEntity owner) {
            // The owner router still holds the link or will restore it, so the claim stands.
            return !owner.isLinked(target) && !owner.restoreLinks.contains(target);
        }
        // No router at the owner position any more: stale.
        return true;
    }

    /**
     * True when the target sits on another grid that has a controller, is wirelessly
     * linked by another router, or (for automatic links) is pinned by a nearby router.
     */
    private boolean belongsToForeignNetwork(IGridNode selfNode, IGridNode targetNode, boolean isManual) {
        // A target on the router's own grid, or on no grid, is never foreign.
        IGrid targetGrid = targetNode.getGrid();
        if (targetGrid == null || targetGrid == selfNode.getGrid()) return false;
        Set<IGridNode> island = new HashSet<>();
        Deque<IGridNode> queue = new ArrayDeque<>();
        island.add(targetNode);
        queue.add(targetNode);
        boolean claimedByOtherRouter = false;
        // Walks the target's wired island without entering router-owned nodes; a controller
        // anywhere on it makes the target foreign.
        while (!queue.isEmpty() && island.size() <= REACHABILITY_BFS_LIMIT) {
            IGridNode node = queue.poll();
            if (node.getOwner() instanceof ControllerBlockEntity) return true;
            for (IGridConnection conn : node.getConnections()) {
                // Wireless links are not crossed; one made by another router marks the island as
                // claimed.
                if (WIRELESS_CONNECTIONS.contains(conn)) {
                    if (!ownWirelessConnections.contains(conn)) claimedByOtherRouter = true;
                    continue;
                }
                IGridNode other = conn.getOtherSide(node);
                if (other != null && !(other.getOwner() instanceof AbstractMeRouterBlockEntity) && island.add(other)) {
                    queue.add(other);
                }
            }
        }
        if (claimedByOtherRouter) return true;
        // Automatic links also yield to any router within 64 blocks that has a manual link to a
        // block of this island.
        if (!isManual && level != null) {
            Set<BlockPos> islandPos = new HashSet<>();
            // Island nodes are mapped to positions through their owning block entity, or through
            // the part's host block entity.
            for (IGridNode node : island) {
                Object owner = node.getOwner();
                if (owner instanceof BlockEntity be) {
                    islandPos.add(be.getBlockPos());
                    continue;
                }
                if (owner instanceof AEBasePart part && part.getBlockEntity() != null) {
                    islandPos.add(part.getBlockEntity().getBlockPos());
                }
            }
            // The router registry limits this check to routers within 64 blocks of this one.
            for (AbstractMeRouterBlockEntity other : RouterRegistry.routersNear(level, worldPosition, 64.0)) {
                if (other == this) continue;
                for (BlockPos p : islandPos) {
                    if (other.manual.contains(p)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Manual links also ignore capacity; automatic ones respect it.
     */
    private LinkStatus tryConnect(BlockPos target, BlockEntity be, IInWorldGridNodeHost host, boolean isManual) {
        return tryConnect(target, be, host, isManual, isManual);
    }

    /** Claim {@code target} and create the wireless connection to it. */
    private LinkStatus tryConnect(BlockPos target, BlockEntity be, IInWorldGridNodeHost host, boolean isManual,
            boolean ignoreCapacity) {
        // The order matters: pick a node, check foreign networks, claim ownership, then connect; a
        // connection failure gives the claim back.
        ResourceKey<Level> dim = level.dimension();
        int nodeIndex = -1;
        // A saved index is reused only for a pending restore and only when it names a live
        // distinct node, so a saved SHARED_IDX is not reused.
        Integer saved = restoreLinks.contains(target) ? savedAssignment.get(target) : null;
        if (saved != null && saved >= 0 && saved < distinctNodes.size() && nodeAt(saved) != null) {
            nodeIndex = saved;
        }
        if (nodeIndex < 0) {
            nodeIndex = pickNodeIndex(ignoreCapacity);
        }
        if (nodeIndex < 0) {
            // No node fits: manual links report FAILED and automatic ones NO_CAPACITY.
            return isManual ? LinkStatus.FAILED : LinkStatus.NO_CAPACITY;
        }
        IGridNode selfNode = nodeAt(nodeIndex);
        IGridNode targetNode = findTargetNode(host);
        // Either end missing means no connection can be made.
        if (selfNode == null || targetNode == null) return LinkStatus.FAILED;
        // Checked before claiming, so a foreign target's ownership record is not touched.
        if (belongsToForeignNetwork(selfNode, targetNode, isManual)) {
            return LinkStatus.FOREIGN_NETWORK;
        }
        IMeRouterOwnership ownership = ModAttachments.getOwnership(be);
        // A block entity without the ownership attachment cannot be linked.
        if (ownership == null) return LinkStatus.FAILED;
        // A claim left behind by a router that no longer holds the link is cleared first.
        if (ownership.isOwned() && isStaleOwnership(ownership, target)) {
            ownership.clear();
        }
        // tryClaim fails while another router holds a live claim.
        if (!ownership.tryClaim(worldPosition, dim)) {
            return LinkStatus.OTHER_ROUTER;
        }
        IGridConnection connection;
        try {
            // A connection failure gives the claim back, so the target stays free for other
            // routers.
            connection = GridHelper.createConnection(selfNode, targetNode);
        } catch (Exception e) {
            ownership.release(worldPosition, dim);
            return LinkStatus.FAILED;
        }
        // All four records are written together; forgetConnection and its callers undo all of
        // them.
        connections.put(target, connection);
        assignment.put(target, nodeIndex);
        WIRELESS_CONNECTIONS.add(connection);
        ownWirelessConnections.add(connection);
        invalidateGridCache();
        // Non-receiver targets are limited by WirelessChannelLimiter, which forgetConnection
        // undoes with unlimit.
        if (!isReceiver(be)) {
            WirelessChannelLimiter.limit(targetNode);
        }
        syncDirty = true;
        // Receivers are told they are wirelessly linked; forgetConnection clears the flag.
        if (be instanceof AbstractMeReceiverBlockEntity receiver) {
            receiver.setWirelessLinked(true);
        }
        // The status records whether the link was manual.
        return isManual ? LinkStatus.MANUAL : LinkStatus.LINKED;
    }

    private static boolean isReceiver(BlockEntity be) {
        return be instanceof AbstractMeReceiverBlockEntity;
    }

    /**
     * Builds the whole reachable set from one start, then tests membership for each target.
     */
    private static boolean isReachableToAny(IGridNode from, Set<IGridNode> targets,
            Predicate<IGridConnection> blockedConn, @Nullable Predicate<IGridNode> blockedNode) {
        Set<IGridNode> visited = reachableFrom(from, blockedConn, blockedNode);
        for (IGridNode target : targets) {
            if (visited.contains(target)) return true;
        }
        return false;
    }

    /**
     * A multi-start breadth-first walk. The node predicate applies only to neighbours, never to
     * the start nodes, and past REACHABILITY_BFS_LIMIT the partial set is returned.
     */
    private static Set<IGridNode> reachableFromAny(Set<IGridNode> from, Predicate<IGridConnection> blockedConn,
            @Nullable Predicate<IGridNode> blockedNode) {
        Set<IGridNode> visited = new HashSet<>();
        Deque<IGridNode> queue = new ArrayDeque<>();
        for (IGridNode start : from) {
            if (visited.add(start)) queue.add(start);
        }
        while (!queue.isEmpty()) {
            IGridNode node = queue.poll();
            for (IGridConnection conn : node.getConnections()) {
                if (blockedConn.test(conn)) continue;
                IGridNode other = conn.getOtherSide(node);
                if (other != null && (blockedNode == null || !blockedNode.test(other)) && visited.add(other)) {
                    // Hitting the limit returns early, so nodes beyond it count as unreachable.
                    if (visited.size() > REACHABILITY_BFS_LIMIT) return visited;
                    queue.add(other);
                }
            }
        }
        return visited;
    }

    /**
     * Single-channel nodes as judged by WirelessChannelLimiter are treated as walls in the wired
     * checks.
     */
    private static boolean isChannelDeadEnd(IGridNode node) {
        return WirelessChannelLimiter.isSingleChannel(node);
    }

    /**
     * The single-start form of reachableFromAny, with the same blocking and limit rules.
     */
    private static Set<IGridNode> reachableFrom(IGridNode from, Predicate<IGridConnection> blockedConn,
            @Nullable Predicate<IGridNode> blockedNode) {
        Set<IGridNode> visited = new HashSet<>();
        Deque<IGridNode> queue = new ArrayDeque<>();
        queue.add(from);
        visited.add(from);
        while (!queue.isEmpty()) {
            IGridNode node = queue.poll();
            for (IGridConnection conn : node.getConnections()) {
                if (blockedConn.test(conn)) continue;
                IGridNode other = conn.getOtherSide(node);
                if (other != null && (blockedNode == null || !blockedNode.test(other)) && visited.add(other)) {
                    if (visited.size() > REACHABILITY_BFS_LIMIT) return visited;
                    queue.add(other);
                }
            }
        }
        return visited;
    }

    @Nullable
    public static IInWorldGridNodeHost hostAt(Level level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof IInWorldGridNodeHost host) {
            return host;
        }
        return GridHelper.getNodeHost(level, pos);
    }

    /** The first node the host exposes on any side. */
    @Nullable
    private static IGridNode findTargetNode(IInWorldGridNodeHost host) {
        // Sides are tried in Direction.values order (down, up, north, south, west, east), and the
        // first node found is used; exceptions from a host are skipped.
        for (Direction dir : Direction.values()) {
            try {
                IGridNode node = host.getGridNode(dir);
                if (node != null) return node;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Tier base draw, before per-link and quantum adjustments.
     */
    protected abstract double getBaseEnergy();

    /**
     * Requires both the LINKED status and live connection entries.
     */
    private boolean isQuantumLinked() {
        return quantumBridgeCapable && quantumStatus == QuantumLinkStatus.LINKED && !quantumConnections.isEmpty();
    }

    /** Base energy plus the per-connection rate; scaled and raised by the config while quantum-linked. */
    public double getTotalEnergyUsage() {
        // Example: base 5 plus 4 links at 2 each is 13; with a quantum multiplier of 2 and an
        // extra of 10 that becomes 36. Results below 0 are clamped to 0.
        double total = getBaseEnergy() + connections.size() * getEnergyRatePerConnection();
        if (isQuantumLinked()) {
            total = total * MERouterConfig.QUANTUM_ENERGY_MULTIPLIER.get()
                    + MERouterConfig.QUANTUM_ENERGY_EXTRA.get();
        }
        return Math.max(0.0, total);
    }

    /** The node currently carrying the router's idle power draw. */
    @Nullable
    private IManagedGridNode powerCarrier = null;
    /**
     * -1 never equals a computed draw, which is clamped to at least 0, so the first call always
     * applies it.
     */
    private double lastIdlePower = -1.0;

    /** Put the whole power draw on one node (preferably on the primary grid); the others draw nothing. */
    private void updatePowerUsage() {
        // The carrier is the first distinct node on primaryGrid, else the first live distinct
        // node.
        IManagedGridNode carrier = null;
        if (primaryGrid != null) {
            for (IManagedGridNode managed : distinctNodes) {
                IGridNode node = managed.getNode();
                if (node != null && node.getGrid() == primaryGrid) {
                    carrier = managed;
                    break;
                }
            }
        }
        if (carrier == null) {
            for (IManagedGridNode managed : distinctNodes) {
                if (managed.getNode() != null) {
                    carrier = managed;
                    break;
                }
            }
        }
        // No live node, nothing to set.
        if (carrier == null) return;
        double power = getTotalEnergyUsage();
        // Unchanged carrier and draw: the nodes are left as they are.
        if (carrier == powerCarrier && power == lastIdlePower) return;
        AEItemKey visual = AEItemKey.of(getBlockState().getBlock());
        List<IManagedGridNode> all = new ArrayList<>(distinctNodes);
        if (sharedNode != null) all.add(sharedNode);
        // Every other node, the shared one included, draws nothing and has no visual, so the
        // router shows up once with its full draw.
        for (IManagedGridNode managed : all) {
            if (managed.getNode() == null) continue;
            if (managed == carrier) {
                managed.setIdlePowerUsage(power);
                managed.setVisualRepresentation(visual);
                continue;
            }
            managed.setIdlePowerUsage(0.0);
            managed.setVisualRepresentation((AEItemKey) null);
        }
        powerCarrier = carrier;
        lastIdlePower = power;
    }

    private void releaseConnection(BlockPos targetPos, IGridConnection connection, BlockPos self,
            ResourceKey<Level> dim) {
        // The connection is destroyed before the bookkeeping is cleared; the caller still removes
        // it from the connections map.
        connection.destroy();
        forgetConnection(targetPos, connection, self, dim);
    }

    /** Clear our bookkeeping for a link and release the target's ownership. */
    private void forgetConnection(BlockPos targetPos, IGridConnection connection, BlockPos self, ResourceKey<Level> dim) {
        // Also used on its own when the connection is already gone, so it never destroys anything.
        WIRELESS_CONNECTIONS.remove(connection);
        ownWirelessConnections.remove(connection);
        assignment.remove(targetPos);
        invalidateGridCache();
        IGridNode a = connection.a();
        IGridNode b = connection.b();
        // Whichever end is not ours is the target's node, and its limit is lifted.
        if (a != null && !isOwnNode(a)) {
            WirelessChannelLimiter.unlimit(a);
        }
        if (b != null && !isOwnNode(b)) {
            WirelessChannelLimiter.unlimit(b);
        }
        // If the target block entity is gone, its ownership and receiver flag go with it.
        BlockEntity target = level.getBlockEntity(targetPos);
        if (target != null) {
            IMeRouterOwnership ownership = ModAttachments.getOwnership(target);
            if (ownership != null) {
                ownership.release(self, dim);
            }
            if (target instanceof AbstractMeReceiverBlockEntity receiver) {
                receiver.setWirelessLinked(false);
            }
        }
    }

    /**
     * releaseConnection leaves the connections map alone, so iterating it here is fine and it is
     * cleared afterwards; shared-node mirrors are torn down as well.
     */
    private void releaseAllConnections() {
        if (level == null) return;
        ResourceKey<Level> dim = level.dimension();
        BlockPos self = worldPosition;
        for (Map.Entry<BlockPos, IGridConnection> entry : connections.entrySet()) {
            releaseConnection(entry.getKey(), entry.getValue(), self, dim);
        }
        connections.clear();
        assignment.clear();
        for (IGridConnection mirror : sharedMirrors.values()) {
            mirror.destroy();
        }
        sharedMirrors.clear();
    }

    /**
     * Public so other code can force a recompute on the next refresh.
     */
    public void invalidateGridCache() {
        gridCacheDirty = true;
    }

    /**
     * May trigger a full capacity recompute through refreshGridCache.
     */
    private boolean isWiredOnline() {
        refreshGridCache();
        return cachedWiredOnline;
    }

    private void refreshGridCache() {
        // Recomputes when dirty or when GRID_CACHE_MAX_AGE_TICKS have passed since the last
        // refresh.
        long now = level != null ? level.getGameTime() : 0L;
        if (!gridCacheDirty && now - gridCacheTick < GRID_CACHE_MAX_AGE_TICKS) return;
        gridCacheDirty = false;
        gridCacheTick = now;
        computeNodeCapacities();
        cachedWiredOnline = primaryGrid != null;
        // Unreadable routes keep the cache dirty, so each later call recomputes until they can be
        // read.
        if (routeTreeUnavailable) {
            gridCacheDirty = true;
        }
    }

    /**
     * True when {@code selfNode} reaches a supply source over wires (not our wireless
     * links): a controller when the grid has one online, otherwise a power source.
     */
    private boolean isNodeWiredOnline(@Nullable IGridNode selfNode) {
        // Neither a missing node nor a node without a grid is wired online.
        if (selfNode == null) return false;
        IGrid grid = selfNode.getGrid();
        if (grid == null) return false;
        ControllerState controllerState = grid.getPathingService().getControllerState();
        if (controllerState == ControllerState.CONTROLLER_CONFLICT) return false;
        // With a controller online only a controller counts; without one, a power source counts.
        boolean needController = controllerState == ControllerState.CONTROLLER_ONLINE;
        Set<IGridNode> seen = new HashSet<>();
        Deque<IGridNode> queue = new ArrayDeque<>();
        seen.add(selfNode);
        queue.add(selfNode);
        while (!queue.isEmpty()) {
            IGridNode node = queue.poll();
            if (node != selfNode && isWiredSupplySource(node, needController)) return true;
            // A walk beyond WIRED_BFS_LIMIT nodes is taken as online.
            if (seen.size() > WIRED_BFS_LIMIT) return true;
            for (IGridConnection conn : node.getConnections()) {
                if (ownWirelessConnections.contains(conn)) continue;
                IGridNode other = conn.getOtherSide(node);
                // Our other nodes and every shared node are not entered, so each node is judged by
                // its own wiring.
                if (other == null || (other != selfNode && isOwnNode(other)) || isAnySharedNode(other) || !seen.add(other)) {
                    continue;
                }
                queue.add(other);
            }
        }
        return false;
    }

    /**
     * Energy cells do not count; acceptors, creative cells and vibration chambers do; other
     * external power sinks count only when their public storage allows extraction.
     */
    private static boolean isWiredSupplySource(IGridNode node, boolean needController) {
        if (needController) {
            return node.getOwner() instanceof ControllerBlockEntity;
        }
        Object owner = node.getOwner();
        if (owner instanceof EnergyCellBlockEntity) return false;
        if (owner instanceof EnergyAcceptorBlockEntity || owner instanceof EnergyAcceptorPart
                || owner instanceof CreativeEnergyCellBlockEntity || owner instanceof VibrationChamberBlockEntity) {
            return true;
        }
        if (owner instanceof IExternalPowerSink) {
            IAEPowerStorage storage = node.getService(IAEPowerStorage.class);
            return storage != null && storage.isAEPublicPowerStorage() && storage.getPowerFlow().isAllowExtraction();
        }
        return false;
    }

    /**
     * Registry id of the access point block, compared by key in isNeverWirelessTarget.
     */
    private static final ResourceLocation AE2_WIRELESS_ACCESS_POINT = ResourceLocation.fromNamespaceAndPath("ae2",
            "wireless_access_point");

    /** Missing block entities, routers and wireless access points are never linked. */
    private static boolean isNeverWirelessTarget(BlockEntity be) {
        // Null block entities and other routers are never targets, so routers are never linked to
        // each other.
        if (be == null) return true;
        if (be instanceof AbstractMeRouterBlockEntity) return true;
        // The block is matched by registry key, so no class from the access point is needed.
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(be.getBlockState().getBlock());
        return AE2_WIRELESS_ACCESS_POINT.equals(key);
    }

    /**
     * One in-range host found by rescan, with its block entity, host and first exposed node, used
     * by every later step of the scan.
     */
    private record Candidate(BlockPos pos, BlockEntity be, IInWorldGridNodeHost host, IGridNode node) {}
}
