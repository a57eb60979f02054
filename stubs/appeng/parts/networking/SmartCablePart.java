// Stand-in for AE2: a smart cable (8 channels).
package appeng.parts.networking;

import appeng.api.util.AECableType;
import appeng.items.parts.ColoredPartItem;

public class SmartCablePart extends CablePart {
    public SmartCablePart(ColoredPartItem<?> partItem) {
        super(partItem);
    }

    @Override
    public AECableType getCableConnectionType() { return AECableType.SMART; }
}
