// Stand-in for AE2: a grid's channel assignment.
package appeng.api.networking.pathing;

public interface IPathingService {
    ControllerState getControllerState();

    /** True while a change to the grid waits for channels to be assigned again. */
    boolean isNetworkBooting();

    ChannelMode getChannelMode();
}
