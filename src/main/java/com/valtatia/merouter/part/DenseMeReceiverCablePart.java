/*
 * Dense smart cable part that charges receiver power: its idle draw is a base cost plus a
 * per-channel cost for the channels its grid node uses, clamped at zero and pushed to the main
 * node only when the value changes.
 */
package com.valtatia.merouter.part;

import appeng.api.networking.IGridNode;
import appeng.api.parts.BusSupport;
import appeng.items.parts.ColoredPartItem;
import appeng.parts.networking.SmartDenseCablePart;

import com.valtatia.merouter.registry.ModItems;

public class DenseMeReceiverCablePart extends SmartDenseCablePart implements ReceiverPowerPart {
    public DenseMeReceiverCablePart(ColoredPartItem<?> partItem) {
        super(partItem);
        getMainNode().setVisualRepresentation(ModItems.DENSE_ME_RECEIVER.get());
    }

    @Override
    public BusSupport supportsBuses() {
        return BusSupport.DENSE_CABLE;
    }

    /**
     * Starts at -1, which the clamped result never equals, so the first update always sets the
     * idle usage.
     */
    private double lastIdlePower = -1;

    @Override
    public void updateReceiverPower(double baseEnergy, double energyPerChannel) {
        IGridNode node = getGridNode();
        // A part whose grid node is not yet available counts as using zero channels.
        int used = node == null ? 0 : node.getUsedChannels();
        double power = Math.max(0.0, baseEnergy + used * energyPerChannel);
        if (power != lastIdlePower) {
            lastIdlePower = power;
            getMainNode().setIdlePowerUsage(power);
        }
    }
}
