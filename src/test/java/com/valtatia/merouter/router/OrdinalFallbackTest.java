/*
 * Checks that LinkStatus and QuantumLinkStatus each map every ordinal back to its own constant.
 * Both fall back to FAILED and EMPTY respectively for -1 and for one past the last ordinal, and
 * each yields the translation key expected for one of its constants.
 */
package com.valtatia.merouter.router;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OrdinalFallbackTest {
    @Test
    void linkStatusDecodesItsOrdinalsAndFallsBackToFailed() {
        for (LinkStatus s : LinkStatus.values()) assertEquals(s, LinkStatus.byOrdinal(s.ordinal()));
        assertEquals(LinkStatus.FAILED, LinkStatus.byOrdinal(-1));
        assertEquals(LinkStatus.FAILED, LinkStatus.byOrdinal(LinkStatus.values().length));
        assertEquals("gui.merouter.status.no_channel", LinkStatus.NO_CHANNEL.translationKey());
    }

    @Test
    void quantumStatusDecodesItsOrdinalsAndFallsBackToEmpty() {
        for (QuantumLinkStatus s : QuantumLinkStatus.values()) assertEquals(s, QuantumLinkStatus.byOrdinal(s.ordinal()));
        assertEquals(QuantumLinkStatus.EMPTY, QuantumLinkStatus.byOrdinal(-1));
        assertEquals(QuantumLinkStatus.EMPTY, QuantumLinkStatus.byOrdinal(QuantumLinkStatus.values().length));
        assertEquals("gui.merouter.quantum.not_found", QuantumLinkStatus.NOT_FOUND.translationKey());
    }
}
