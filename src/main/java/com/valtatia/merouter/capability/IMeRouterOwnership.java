/*
 * Describes a single-owner claim that a router, identified by position and dimension, can take,
 * query and give back.
 */
package com.valtatia.merouter.capability;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface IMeRouterOwnership {

  BlockPos getOwnerPos();

  ResourceKey<Level> getOwnerDimension();

  boolean isOwned();

  boolean tryClaim(BlockPos routerPos, ResourceKey<Level> routerDimension);

  void release(BlockPos routerPos, ResourceKey<Level> routerDimension);

  void clear();
}
