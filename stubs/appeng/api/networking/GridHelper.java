// Stand-in for AE2: creating nodes and connections, and finding node hosts in the world.
package appeng.api.networking;

import javax.annotation.Nullable;

import appeng.api.AECapabilities;
import appeng.me.GridConnection;
import appeng.me.GridNode;
import appeng.me.helpers.ManagedGridNode;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class GridHelper {
    private GridHelper() {}

    public static <T> IManagedGridNode createManagedNode(T owner, IGridNodeListener<? super T> listener) {
        return new ManagedGridNode(owner, listener);
    }

    /** An explicit (not in-world) connection; fails for missing, equal or already connected nodes. */
    public static IGridConnection createConnection(IGridNode a, IGridNode b) throws FailedConnectionException {
        if (!(a instanceof GridNode na) || !(b instanceof GridNode nb)) {
            throw new FailedConnectionException("Both ends must be live grid nodes");
        }
        return GridConnection.create(na, nb, false);
    }

    /** The grid node host at pos, found through the block capability as AE2 does. */
    @Nullable
    public static IInWorldGridNodeHost getNodeHost(Level level, BlockPos pos) {
        if (!level.hasChunkAt(pos)) return null;
        return AECapabilities.IN_WORLD_GRID_NODE_HOST.getCapability(level, pos, null);
    }
}
