/*
 * Checks two parts of ChannelPoolPlan. One is truncate cutting its pooled and redirects lists to
 * given sizes and clearing vanillaStart. The other is a per-thread pending delta that is set, read
 * once and then reset.
 */
package com.valtatia.merouter.router;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import appeng.me.GridNode;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ChannelPoolPlanTest {
    @Test
    void truncateDropsTheTailsAndAlwaysClearsTheStart() {
        // Three entries go in each list; truncate(1, 5) cuts pooled to 1 but leaves redirects at
        // 3, since 5 is above its size.
        ChannelPoolPlan plan = new ChannelPoolPlan();
        for (int i = 0; i < 3; i++) {
            plan.pooled.add(null);
            plan.redirects.add(new GridNode[2]);
        }
        plan.truncate(1, 5);
        assertEquals(1, plan.pooled.size());
        assertEquals(3, plan.redirects.size(), "a size above the current one leaves the list as it is");
        assertNull(plan.vanillaStart);
    }

    @Test
    void pendingDeltaIsTakenOnceAndKeptPerThread() throws InterruptedException {
        ChannelPoolPlan.setPendingDelta(5);
        ChannelPoolPlan.setPendingDelta(-2);
        AtomicInteger otherThread = new AtomicInteger(99);
        // The delta is taken on a new thread, which reads 0, so the value set here is kept per
        // thread.
        Thread t = new Thread(() -> otherThread.set(ChannelPoolPlan.takePendingDelta()));
        t.start();
        t.join();
        assertEquals(0, otherThread.get(), "another thread sees nothing of this thread's delta");
        // Two sets followed by one take return -2, not 3, so a set replaces the pending delta and
        // does not add to it.
        assertEquals(-2, ChannelPoolPlan.takePendingDelta(), "the last set delta wins");
        assertEquals(0, ChannelPoolPlan.takePendingDelta(), "a second take finds nothing");
    }
}
