package com.valtatia.merouter.router;

import appeng.me.GridNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel-pool allocation plan: the pooled nodes, the recorded redirects and an optional start node.
 */
public final class ChannelPoolPlan {
    /** nodes that are part of this plan's pool. */
    public final List<GridNode> pooled = new ArrayList<>();
    /** recorded redirects, each stored as a node array. */
    public final List<GridNode[]> redirects = new ArrayList<>();
    /** optional start node; cleared by {@link #truncate}. */
    public GridNode vanillaStart;

    /** whether {@code n} is in {@link #pooled} (identity comparison). */
    public boolean contains(GridNode n) {
        for (GridNode p : pooled) if (p == n) return true;
        return false;
    }

    /**
     * Per-thread channel delta: stored by {@link #setPendingDelta} and read and reset by
     * {@link #takePendingDelta}.
     */
    private static final ThreadLocal<int[]> PENDING_DELTA = ThreadLocal.withInitial(() -> new int[1]);

    /**
     * Overwrites any delta this thread has not yet taken. Other threads keep their own values.
     */
    public static void setPendingDelta(int delta) {
        PENDING_DELTA.get()[0] = delta;
    }

    /**
     * Returns 0 if nothing was set on this thread since the last take. The reset makes a second
     * take return 0.
     */
    public static int takePendingDelta() {
        int[] holder = PENDING_DELTA.get();
        int d = holder[0];
        holder[0] = 0;
        return d;
    }

    /** drops the tail entries past the given sizes and clears {@link #vanillaStart}. */
    public void truncate(int pooledSize, int redirectSize) {
        while (pooled.size() > pooledSize) pooled.remove(pooled.size() - 1);
        while (redirects.size() > redirectSize) redirects.remove(redirects.size() - 1);
        // A size at or above the current size leaves that list unchanged, but the start node is
        // always cleared.
        vanillaStart = null;
    }
}
