// Stand-in for AE2: a node service that stores AE power.
package appeng.api.networking.energy;

import appeng.api.config.AccessRestriction;

public interface IAEPowerStorage {
    double getAECurrentPower();

    /** Whether the grid may draw on this storage. */
    boolean isAEPublicPowerStorage();

    AccessRestriction getPowerFlow();
}
