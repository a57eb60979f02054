// Stand-in for AE2: a node of an ME grid.
package appeng.api.networking;

import java.util.List;

import javax.annotation.Nullable;

public interface IGridNode {
    /** The grid the node is in; every live node is in one. */
    IGrid getGrid();

    List<IGridConnection> getConnections();

    Object getOwner();

    boolean hasFlag(GridFlags flag);

    /** Channels this node can carry. */
    int getMaxChannels();

    /** Channels that pass through this node after the last pathing. */
    int getUsedChannels();

    /** True for nodes that need no channel, or that got one. */
    boolean meetsChannelRequirements();

    boolean isPowered();

    /** Powered and, if it needs a channel, holding one. */
    boolean isOnline();

    @Nullable
    <T> T getService(Class<T> serviceClass);
}
