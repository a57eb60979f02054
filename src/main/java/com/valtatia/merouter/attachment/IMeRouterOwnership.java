package com.valtatia.merouter.attachment;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Ownership claim attached to a grid node host, held by at most one router position and dimension at a time.
 */
public interface IMeRouterOwnership {
    /**
     * The owning router's position. Read it together with getOwnerDimension, because a position
     * alone does not identify a router across dimensions.
     */
    BlockPos getOwnerPos();

    ResourceKey<Level> getOwnerDimension();

    boolean isOwned();

    /**
     * Claims ownership for the router at {@code routerPos} in {@code routerDimension}. Succeeds if unclaimed or
     * already held by the same position and dimension.
     *
     * @return {@code true} if the claim is held by {@code routerPos} after this call.
     */
    boolean tryClaim(BlockPos routerPos, ResourceKey<Level> routerDimension);

    /**
     * Releases the claim only if it is currently held by {@code routerPos} in {@code routerDimension}; otherwise a
     * no-op.
     */
    void release(BlockPos routerPos, ResourceKey<Level> routerDimension);

    /** Frees the claim unconditionally. */
    void clear();
}
