// Stand-in for AE2: a connection between two nodes; creating and destroying one merges and splits grids.
package appeng.me;

import javax.annotation.Nullable;

import appeng.api.networking.FailedConnectionException;
import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;
import appeng.me.pathfinding.IPathItem;

public class GridConnection implements IGridConnection, IPathItem {
    @Nullable private GridNode sideA;
    @Nullable private GridNode sideB;
    private final boolean inWorld;
    /** The end that is nearer the controller after the last pathing. */
    @Nullable private GridNode controllerRoute;
    private int usedChannels;

    private GridConnection(GridNode a, GridNode b, boolean inWorld) {
        this.sideA = a;
        this.sideB = b;
        this.inWorld = inWorld;
    }

    /**
     * AE2's own create takes the direction from a to b, which is null for a connection that is not
     * in the world; this stub takes only an in-world flag, so a connection here records no side.
     */
    public static GridConnection create(GridNode a, GridNode b, boolean inWorld) throws FailedConnectionException {
        if (a == b) throw new FailedConnectionException("Cannot connect a node to itself");
        if (a.isDestroyed() || b.isDestroyed()) throw new FailedConnectionException("Cannot connect a destroyed node");
        if (a.hasConnectionTo(b)) throw new FailedConnectionException("Connection already exists");
        GridConnection c = new GridConnection(a, b, inWorld);
        a.addConnection(c);
        b.addConnection(c);
        Grid.join(a, b);
        if (inWorld) {
            a.inWorldConnectionChanged();
            b.inWorldConnectionChanged();
        }
        return c;
    }

    @Override
    public IGridNode a() { return sideA; }

    @Override
    public IGridNode b() { return sideB; }

    @Override
    public GridNode getOtherSide(IGridNode node) {
        if (node == sideA) return sideB;
        if (node == sideB) return sideA;
        throw new IllegalArgumentException("Node is not an end of this connection");
    }

    @Override
    public boolean isInWorld() { return inWorld; }

    @Override
    public int getUsedChannels() { return usedChannels; }

    @Override
    @Nullable
    public GridNode getControllerRoute() { return controllerRoute; }

    @Override
    public void setControllerRoute(@Nullable IPathItem route) {
        this.controllerRoute = (GridNode) route;
    }

    /** Copies the channels of the end that hangs below this connection. */
    public int propagateChannelsUpwards() {
        GridNode child = controllerRoute == null ? null : getOtherSide(controllerRoute);
        usedChannels = child == null ? 0 : child.getUsedChannels();
        return usedChannels;
    }

    void resetPathing() {
        controllerRoute = null;
        usedChannels = 0;
    }

    @Override
    public void destroy() {
        GridNode a = sideA;
        GridNode b = sideB;
        if (a == null || b == null) return;
        sideA = null;
        sideB = null;
        a.removeConnection(this);
        b.removeConnection(this);
        Grid.splitIfDisconnected(a, b);
        if (inWorld) {
            a.inWorldConnectionChanged();
            b.inWorldConnectionChanged();
        }
    }

    @Override
    public String toString() {
        return "GridConnection[" + sideA + " <-> " + sideB + "]";
    }
}
