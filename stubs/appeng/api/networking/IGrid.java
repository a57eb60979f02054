// Stand-in for AE2: a connected set of grid nodes with its services.
package appeng.api.networking;

import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.pathing.IPathingService;

public interface IGrid {
    Iterable<IGridNode> getNodes();

    int size();

    IPathingService getPathingService();

    IEnergyService getEnergyService();
}
