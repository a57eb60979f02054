/*
 * Keeps a per-level set of router block entities that register and unregister themselves, and
 * answers proximity queries and block-change notifications against that set. Every method
 * synchronizes on the class, so the shared map is never read and written concurrently; entries go
 * away once their level or router is garbage collected.
 */
package com.valtatia.merouter.router;

import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

/**
 * Tracks registered {@link AbstractMeRouterBlockEntity} instances per level. Levels and routers are
 * held weakly.
 */
public final class RouterRegistry {
    private static final Map<LevelAccessor, Set<AbstractMeRouterBlockEntity>> ROUTERS = new WeakHashMap<>();

    private RouterRegistry() {
    }

    public static synchronized void register(AbstractMeRouterBlockEntity router) {
        Level level = router.getLevel();
        // A router not yet placed in a level has no key to be filed under, so registration is
        // skipped.
        if (level == null) {
            return;
        }
        // The per-level set is itself weak-keyed, so a router that is never unregistered still
        // drops out after collection.
        ROUTERS.computeIfAbsent(level, l -> Collections.newSetFromMap(new WeakHashMap<>()))
                .add(router);
    }

    public static synchronized void unregister(AbstractMeRouterBlockEntity router) {
        Level level = router.getLevel();
        if (level == null) {
            return;
        }
        Set<AbstractMeRouterBlockEntity> set = ROUTERS.get(level);
        if (set != null) {
            set.remove(router);
        }
    }

    public static synchronized List<AbstractMeRouterBlockEntity> routersNear(LevelAccessor level, BlockPos origin,
            double radius) {
        List<AbstractMeRouterBlockEntity> result = new ArrayList<>();
        Set<AbstractMeRouterBlockEntity> set = ROUTERS.get(level);
        if (set == null) {
            return result;
        }
        // Squared distances are compared to avoid a square root, e.g. radius 8 accepts routers
        // whose squared distance to origin is at most 64.
        double r2 = radius * radius;
        for (AbstractMeRouterBlockEntity router : set) {
            if (!router.isRemoved() && router.getBlockPos().distSqr(origin) <= r2) {
                result.add(router);
            }
        }
        return result;
    }

    public static synchronized void notifyBlockChanged(LevelAccessor level, BlockPos pos) {
        Set<AbstractMeRouterBlockEntity> set = ROUTERS.get(level);
        if (set == null) {
            return;
        }
        for (AbstractMeRouterBlockEntity router : set) {
            // Range here is decided by each router's own isInRange rather than a radius, and
            // removed routers are skipped.
            if (!router.isRemoved() && router.isInRange(pos)) {
                router.requestRescan();
            }
        }
    }
}
