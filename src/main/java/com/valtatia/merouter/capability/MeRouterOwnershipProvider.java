/*
 * Keeps one ownership record per attached block entity and hands it out only for the router
 * ownership capability. The side is ignored, so every face sees the same record.
 */
package com.valtatia.merouter.capability;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

public class MeRouterOwnershipProvider implements ICapabilityProvider  {
    private final IMeRouterOwnership instance = new MeRouterOwnership();
    private final LazyOptional<IMeRouterOwnership> lazyOptional = LazyOptional.of(() -> instance);

    @Nonnull
    @Override
    public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
        return ModCapabilities.ME_ROUTER_OWNERSHIP.orEmpty(cap, lazyOptional);
    }
}
