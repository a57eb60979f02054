/*
 * Attaches a new ownership provider to every block entity that is an in-world grid node host, so
 * each host carries its own claim record. Other block entities get nothing.
 */
package com.valtatia.merouter.capability;

import appeng.api.networking.IInWorldGridNodeHost;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class CapabilityEvents {

    /**
     * Key under which the provider is registered on each host.
     */
    private static final ResourceLocation CAPABILITY_ID = new ResourceLocation("merouter", "me_router_ownership");

    private CapabilityEvents() {
    }

    @SubscribeEvent
    public static void onAttachCapabilitiesBlockEntity(AttachCapabilitiesEvent<BlockEntity> event) {
        if (event.getObject() instanceof IInWorldGridNodeHost) {
            event.addCapability(CAPABILITY_ID, new MeRouterOwnershipProvider());
        }
    }
}
