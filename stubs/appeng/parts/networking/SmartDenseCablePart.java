// Stand-in for AE2: a dense smart cable (32 channels).
package appeng.parts.networking;

import appeng.api.util.AECableType;
import appeng.items.parts.ColoredPartItem;

public class SmartDenseCablePart extends CablePart {
    public SmartDenseCablePart(ColoredPartItem<?> partItem) {
        super(partItem);
    }

    @Override
    public AECableType getCableConnectionType() { return AECableType.DENSE_SMART; }
}
