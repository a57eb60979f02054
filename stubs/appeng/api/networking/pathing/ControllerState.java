// Stand-in for AE2: whether a grid has working controllers.
package appeng.api.networking.pathing;

public enum ControllerState {
    NO_CONTROLLER,
    CONTROLLER_ONLINE,
    CONTROLLER_CONFLICT
}
