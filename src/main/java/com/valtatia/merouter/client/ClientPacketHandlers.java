/*
 * Applies server-to-client router packets on the client. A router list replaces the current screen
 * with a selection screen, and a status packet updates the router screen only when that screen is
 * open.
 */
package com.valtatia.merouter.client;

import com.valtatia.merouter.client.screen.MeRouterScreen;
import com.valtatia.merouter.client.screen.RouterSelectScreen;
import com.valtatia.merouter.network.RouterListPacket;
import com.valtatia.merouter.network.RouterStatusPacket;

import net.minecraft.client.Minecraft;

/**
 * Client-side handlers for the server-to-client router packets.
 */
public final class ClientPacketHandlers {

    private ClientPacketHandlers() {}

    public static void handleRouterList(RouterListPacket pkt) {
        Minecraft.getInstance().setScreen(new RouterSelectScreen(pkt.entries()));
    }

    public static void handleStatus(RouterStatusPacket pkt) {
        // A status packet for a different router position, or one that arrives after the screen
        // has closed, is dropped.
        if (Minecraft.getInstance().screen instanceof MeRouterScreen screen
                && screen.getMenu().getRouterPos().equals(pkt.routerPos())) {
            screen.applyStatus(pkt);
        }
    }
}
