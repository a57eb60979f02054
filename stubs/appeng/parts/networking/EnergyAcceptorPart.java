// Stand-in for AE2: the energy acceptor as a part on a cable's side; it takes power from outside the grid.
package appeng.parts.networking;

import appeng.api.parts.IPartItem;
import appeng.parts.AEBasePart;

public class EnergyAcceptorPart extends AEBasePart {
    public EnergyAcceptorPart(IPartItem<?> partItem) {
        super(partItem);
    }
}
