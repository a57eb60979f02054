package com.valtatia.merouter.router;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Server-side block place/break hooks that notify the {@link RouterRegistry}, so routers in range of
 * the changed position request a rescan.
 */
public final class RouterEvents {
    private RouterEvents() {
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        // Client-side events are ignored, and only server levels notify the registry.
        if (!event.getLevel().isClientSide()) {
            RouterRegistry.notifyBlockChanged(event.getLevel(), event.getPos());
        }
    }

    @SubscribeEvent
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        // Breaking a block uses the same range check as placing one.
        if (!event.getLevel().isClientSide()) {
            RouterRegistry.notifyBlockChanged(event.getLevel(), event.getPos());
        }
    }
}
