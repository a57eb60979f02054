// Stand-in for AE2: a node or connection on a route towards the controller.
package appeng.me.pathfinding;

import javax.annotation.Nullable;

public interface IPathItem {
    /** The next item towards the controller, or null for a controller or an unrouted item. */
    @Nullable
    IPathItem getControllerRoute();

    void setControllerRoute(@Nullable IPathItem route);
}
