// Stand-in for AE2: a grid's power: whether it has any, and what its nodes draw.
package appeng.api.networking.energy;

public interface IEnergyService {
    boolean isNetworkPowered();

    /** Sum of the idle draw of every node in the grid, AE/t. */
    double getIdlePowerUsage();
}
