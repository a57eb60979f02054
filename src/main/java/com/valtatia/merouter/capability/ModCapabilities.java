/*
 * Registers AE2's in-world grid node host capability for five block entity types (three routers,
 * two receivers) when NeoForge fires its capability registration event. Each provider ignores the
 * query context and returns the block entity itself, so AE2 gets the same node host from every
 * side. This compiles only because each of these types is itself such a host. One debug line is
 * logged after all five are registered.
 */
package com.valtatia.merouter.capability;

import appeng.api.AECapabilities;

import com.mojang.logging.LogUtils;
import com.valtatia.merouter.blockentity.DenseMeReceiverBlockEntity;
import com.valtatia.merouter.blockentity.DenseMeRouterBlockEntity;
import com.valtatia.merouter.blockentity.MeReceiverBlockEntity;
import com.valtatia.merouter.blockentity.MeRouterBlockEntity;
import com.valtatia.merouter.blockentity.MysticMeRouterBlockEntity;
import com.valtatia.merouter.registry.ModBlockEntities;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import org.slf4j.Logger;

/**
 * Exposes the router and receiver block entities as AE2's
 * {@link appeng.api.AECapabilities#IN_WORLD_GRID_NODE_HOST} capability.
 */
@EventBusSubscriber(modid = "merouter")
public final class ModCapabilities {

    private static final Logger LOGGER = LogUtils.getLogger();

    private ModCapabilities() {}

    @SubscribeEvent
    public static void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        // Routers and receivers all use this same identity provider; a new block entity type needs
        // its own call like this, or AE2 will not find it through this capability.
        event.registerBlockEntity(
                AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ModBlockEntities.ME_ROUTER.get(),
                (be, ctx) -> be
        );
        event.registerBlockEntity(
                AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ModBlockEntities.DENSE_ME_ROUTER.get(),
                (be, ctx) -> be
        );
        event.registerBlockEntity(
                AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ModBlockEntities.MYSTIC_ME_ROUTER.get(),
                (be, ctx) -> be
        );
        event.registerBlockEntity(
                AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ModBlockEntities.ME_RECEIVER.get(),
                (be, ctx) -> be
        );
        event.registerBlockEntity(
                AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ModBlockEntities.DENSE_ME_RECEIVER.get(),
                (be, ctx) -> be
        );
        LOGGER.debug("[merouter] IN_WORLD_GRID_NODE_HOST capability registered for router/receiver block entities");
    }
}
