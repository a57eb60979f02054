// Stand-in for AE2: how a node tells its owner about changes.
package appeng.api.networking;

public interface IGridNodeListener<T> {
    void onSaveChanges(T owner, IGridNode node);

    default void onInWorldConnectionChanged(T owner, IGridNode node) {
    }

    default void onGridChanged(T owner, IGridNode node) {
    }

    default void onStateChanged(T owner, IGridNode node, State state) {
    }

    enum State {
        POWER,
        CHANNEL,
        GRID_BOOT
    }
}
