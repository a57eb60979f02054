/*
 * Wires the mod into the loader at construction: every deferred registry is attached to the mod
 * bus, and the common config spec is registered under the container. The payload registration hook
 * is added to the mod bus, and the router's game-bus listeners are registered on the game event
 * bus.
 */
package com.valtatia.merouter;

import com.valtatia.merouter.attachment.ModAttachments;
import com.valtatia.merouter.network.ModNetwork;
import com.valtatia.merouter.registry.ModBlockEntities;
import com.valtatia.merouter.registry.ModBlocks;
import com.valtatia.merouter.registry.ModCreativeTabs;
import com.valtatia.merouter.registry.ModItems;
import com.valtatia.merouter.registry.ModMenus;
import com.valtatia.merouter.router.RouterEvents;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

/** The mod's start: registries, energy config, payloads and the block place/break listeners. */
@Mod("merouter")
public final class MERouter {

    public MERouter(IEventBus modBus, ModContainer container) {
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModCreativeTabs.CREATIVE_TABS.register(modBus);
        ModAttachments.ATTACHMENT_TYPES.register(modBus);
        container.registerConfig(ModConfig.Type.COMMON, MERouterConfig.SPEC);
        // The payload types are registered only when the mod bus fires the event this method
        // reference listens for.
        modBus.addListener(ModNetwork::register);
        // Registering a class, not an instance, subscribes its static event handler methods.
        NeoForge.EVENT_BUS.register(RouterEvents.class);
    }
}
