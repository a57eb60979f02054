/*
 * Lets a receiver part recompute its idle power from base and per-channel costs.
 */
package com.valtatia.merouter.part;

public interface ReceiverPowerPart {
    void updateReceiverPower(double baseEnergy, double energyPerChannel);
}
