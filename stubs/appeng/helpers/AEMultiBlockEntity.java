// Stand-in for AE2: a block entity that is a cable bus: a part host that exposes nodes in the world.
package appeng.helpers;

import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.parts.IPartHost;
import appeng.api.util.AECableType;

public interface AEMultiBlockEntity extends IInWorldGridNodeHost, IPartHost {
    /** How far a cable of this type reaches from the block edge to its core, in 1/16 block. */
    float getCableConnectionLength(AECableType cable);
}
