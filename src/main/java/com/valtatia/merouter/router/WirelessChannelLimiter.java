package com.valtatia.merouter.router;

import appeng.api.networking.IGridNode;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tracks which grid nodes are limited to a single channel. Nodes are held weakly.
 */
public final class WirelessChannelLimiter {

    /**
     * A node stays limited until unlimit is called or the node is collected.
     */
    private static final Set<IGridNode> SINGLE_CHANNEL_NODES =
            Collections.newSetFromMap(new WeakHashMap<>());

    private WirelessChannelLimiter() {}

    public static void limit(IGridNode node) {
        // Adding a node twice has no extra effect, and a single unlimit clears it.
        SINGLE_CHANNEL_NODES.add(node);
    }

    public static void unlimit(IGridNode node) {
        SINGLE_CHANNEL_NODES.remove(node);
    }

    /** Returns true if the given node is currently limited to a single channel. */
    public static boolean isSingleChannel(IGridNode node) {
        return SINGLE_CHANNEL_NODES.contains(node);
    }
}
