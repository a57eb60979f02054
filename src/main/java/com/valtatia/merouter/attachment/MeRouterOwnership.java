/*
 * Stores which router, identified by block position and dimension, currently holds a claim on a
 * grid node host, with a null position meaning unclaimed. The three mutators are synchronized on
 * the instance, so a claim check and its write happen as one step.
 */
package com.valtatia.merouter.attachment;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class MeRouterOwnership implements IMeRouterOwnership {
    private BlockPos ownerPos;
    private ResourceKey<Level> ownerDimension;

    @Override
    public BlockPos getOwnerPos() {
        return this.ownerPos;
    }

    @Override
    public ResourceKey<Level> getOwnerDimension() {
        return this.ownerDimension;
    }

    @Override
    public boolean isOwned() {
        return this.ownerPos != null;
    }

    @Override
    public synchronized boolean tryClaim(BlockPos routerPos, ResourceKey<Level> routerDimension) {
        // A repeat claim by the current owner passes this check and returns true again; only a
        // different position or dimension is refused.
        if (this.ownerPos != null && (!Objects.equals(this.ownerPos, routerPos) || !Objects.equals(this.ownerDimension, routerDimension))) {
            return false;
        }
        this.ownerPos = routerPos;
        this.ownerDimension = routerDimension;
        return true;
    }

    @Override
    public synchronized void release(BlockPos routerPos, ResourceKey<Level> routerDimension) {
        if (Objects.equals(this.ownerPos, routerPos) && Objects.equals(this.ownerDimension, routerDimension)) {
            clear();
        }
    }

    @Override
    public synchronized void clear() {
        this.ownerPos = null;
        this.ownerDimension = null;
    }
}
