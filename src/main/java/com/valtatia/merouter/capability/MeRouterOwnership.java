/*
 * Holds the claim as a position and dimension pair, where a null position means unowned. Claim,
 * release and clear are synchronized, so both fields always change together.
 */
package com.valtatia.merouter.capability;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class MeRouterOwnership implements IMeRouterOwnership {

  private BlockPos ownerPos;

  private ResourceKey<Level> ownerDimension;

  @Override
  public BlockPos getOwnerPos() {
    return ownerPos;
  }

  @Override
  public ResourceKey<Level> getOwnerDimension() {
    return ownerDimension;
  }

  @Override
  public boolean isOwned() {
    return ownerPos != null;
  }

  @Override
  public synchronized boolean tryClaim(BlockPos routerPos, ResourceKey<Level> routerDimension) {
    // A claim fails only when a different router holds it. For example, the owner at (1,2,3)
    // claiming again in the same dimension returns true.
    if (ownerPos != null
        && (!Objects.equals(ownerPos, routerPos)
        || !Objects.equals(ownerDimension, routerDimension))) {
      return false;
    }
    ownerPos = routerPos;
    ownerDimension = routerDimension;
    return true;
  }

  @Override
  public synchronized void release(BlockPos routerPos, ResourceKey<Level> routerDimension) {
    // Release by any router other than the current owner is ignored.
    if (Objects.equals(ownerPos, routerPos) && Objects.equals(ownerDimension, routerDimension)) {
      clear();
    }
  }

  @Override
  public synchronized void clear() {
    ownerPos = null;
    ownerDimension = null;
  }
}
