/*
 * Smart cable part that charges receiver power on a plain cable bus. Each update turns the grid
 * node's used channel count into an idle power draw and writes it to the main node only when it
 * differs from the last value written.
 */
package com.valtatia.merouter.part;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGridNode;
import appeng.api.parts.BusSupport;
import appeng.items.parts.ColoredPartItem;
import appeng.parts.networking.SmartCablePart;

import com.valtatia.merouter.registry.ModItems;

public class MeReceiverCablePart extends SmartCablePart implements ReceiverPowerPart {
    public MeReceiverCablePart(ColoredPartItem<?> partItem) {
        super(partItem);
        // Unlike the dense variant, this part's main node also carries the PREFERRED grid flag.
        getMainNode().setFlags(GridFlags.PREFERRED);
        getMainNode().setVisualRepresentation(ModItems.ME_RECEIVER.get());
    }

    @Override
    public BusSupport supportsBuses() {
        // Plain cable bus support, as for the smart cable this part extends.
        return BusSupport.CABLE;
    }

    private double lastIdlePower = -1;

    @Override
    public void updateReceiverPower(double baseEnergy, double energyPerChannel) {
        IGridNode node = getGridNode();
        int used = node == null ? 0 : node.getUsedChannels();
        // Example: base 2 and 0.5 per channel with 8 channels used gives 2 + 4 = 6; base -5 with 2
        // channels at 1 gives -3, clamped to 0.
        double power = Math.max(0.0, baseEnergy + used * energyPerChannel);
        if (power != lastIdlePower) {
            lastIdlePower = power;
            getMainNode().setIdlePowerUsage(power);
        }
    }
}
