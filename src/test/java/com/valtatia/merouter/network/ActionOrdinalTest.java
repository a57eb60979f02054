/*
 * Checks that RouterActionPacket.Action.byOrdinal returns each constant for its own ordinal and
 * returns REFRESH for -1 and for one past the last ordinal.
 */
package com.valtatia.merouter.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ActionOrdinalTest {
    @Test
    void actionDecodesItsOrdinalsAndFallsBackToRefresh() {
        for (RouterActionPacket.Action a : RouterActionPacket.Action.values()) {
            assertEquals(a, RouterActionPacket.Action.byOrdinal(a.ordinal()));
        }
        assertEquals(RouterActionPacket.Action.REFRESH, RouterActionPacket.Action.byOrdinal(-1));
        assertEquals(RouterActionPacket.Action.REFRESH,
                RouterActionPacket.Action.byOrdinal(RouterActionPacket.Action.values().length));
    }
}
