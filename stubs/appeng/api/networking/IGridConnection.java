// Stand-in for AE2: a connection between two grid nodes.
package appeng.api.networking;

public interface IGridConnection {
    /** One end; null once destroyed. */
    IGridNode a();

    /** The other end; null once destroyed. */
    IGridNode b();

    IGridNode getOtherSide(IGridNode node);

    int getUsedChannels();

    boolean isInWorld();

    void destroy();
}
