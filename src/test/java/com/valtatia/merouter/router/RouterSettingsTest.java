/*
 * Three tests share one setup: a router at the origin, with NEAR (offset 1,0,1) and FAR (offset
 * 3,2,2) drives, ticked 30 times. The tests then change the range, turn off auto-connect, or
 * unlink and relink by hand. Link-tool results are checked by the translation keys of the
 * components the router returns.
 */
package com.valtatia.merouter.router;

import static com.valtatia.merouter.TestWorld.pos;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.core.definitions.AEBlocks;

import com.valtatia.merouter.TestWorld;
import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.registry.ModBlocks;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class RouterSettingsTest {
    private static final BlockPos NEAR = pos(1, 64, 1);
    /**
     * FAR is linked at the default range but falls outside range 3, which is what the first test
     * relies on.
     */
    private static final BlockPos FAR = pos(3, 66, 2);

    /**
     * The 30 ticks let the router link both drives before each test acts.
     */
    private static AbstractMeRouterBlockEntity setUp(TestWorld w) {
        w.network(false);
        AbstractMeRouterBlockEntity router = w.router(pos(0, 64, 0), ModBlocks.ME_ROUTER.get());
        w.place(NEAR, AEBlocks.DRIVE.get());
        w.place(FAR, AEBlocks.DRIVE.get());
        w.tick(30);
        return router;
    }

    @Test
    void rangeIsOddAndClampedToTheTierAndDropsLinksThatLeaveIt() {
        TestWorld w = new TestWorld();
        AbstractMeRouterBlockEntity router = setUp(w);
        assertTrue(router.isLinked(FAR));
        // An even request moves down to odd (4 gives 3), 40 is capped at 7, and -4 rises to the
        // minimum of 3.
        router.setRange(4);
        assertEquals(3, router.getRange());
        // The range check takes effect at once, while dropping FAR's link waits for the ticks
        // below.
        assertFalse(router.isInRange(FAR));
        assertFalse(router.isInRange(pos(0, 64, 0)), "the router's own block is never in range");
        w.tick(30);
        assertFalse(router.isLinked(FAR));
        assertTrue(router.isLinked(NEAR));
        router.setRange(40);
        assertEquals(7, router.getRange());
        router.setRange(-4);
        assertEquals(3, router.getRange());
    }

    @Test
    void autoConnectOffKeepsOnlyManualLinks() {
        TestWorld w = new TestWorld();
        AbstractMeRouterBlockEntity router = setUp(w);
        router.toggleAutoConnect();
        w.tick(2);
        // Auto-connect starts on (setUp linked FAR), so toggling it off drops every auto link
        // within two ticks.
        assertEquals(0, router.getConnectionCount());
        assertEquals(LinkStatus.EXCLUDED, router.getStatusSnapshot().get(NEAR));
        // A hand link succeeds even with auto-connect off, and only that drive returns.
        assertEquals("message.merouter.link_tool.linked", key(router.linkManual(NEAR)));
        w.tick(30);
        assertEquals(LinkStatus.MANUAL, router.getStatusSnapshot().get(NEAR));
        assertTrue(router.isLinked(NEAR));
        assertFalse(router.isLinked(FAR));
    }

    @Test
    void anUnlinkedDeviceStaysExcludedUntilLinkedByHand() {
        TestWorld w = new TestWorld();
        AbstractMeRouterBlockEntity router = setUp(w);
        assertTrue(router.unlink(NEAR));
        // 120 ticks give the router many chances to relink, and the exclusion must hold through
        // all of them.
        w.tick(120);
        assertFalse(router.isLinked(NEAR));
        assertEquals(LinkStatus.EXCLUDED, router.getStatusSnapshot().get(NEAR));
        assertEquals("message.merouter.link_tool.linked", key(router.linkManual(NEAR)));
        assertEquals("message.merouter.link_tool.already_linked", key(router.linkManual(NEAR)));
        // Toggling an existing hand link removes it and reports unlinked.
        assertEquals("message.merouter.link_tool.unlinked", key(router.toggleManualLink(NEAR)));
        assertEquals("message.merouter.link_tool.out_of_range", key(router.linkManual(pos(9, 64, 0))));
        // A spot inside range where this test placed no drive gives not_host.
        assertEquals("message.merouter.link_tool.not_host", key(router.linkManual(pos(0, 63, 1))));
    }

    /**
     * Tests compare this key rather than the displayed text. The cast throws ClassCastException if
     * a result is not a MutableComponent.
     */
    static String key(net.minecraft.network.chat.Component c) {
        return ((net.minecraft.network.chat.MutableComponent) c).getKey();
    }
}
