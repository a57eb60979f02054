// Stand-in for AE2: something in the world that exposes grid nodes on its sides.
package appeng.api.networking;

import javax.annotation.Nullable;

import appeng.api.util.AECableType;

import net.minecraft.core.Direction;

public interface IInWorldGridNodeHost {
    @Nullable
    IGridNode getGridNode(Direction dir);

    default AECableType getCableConnectionType(Direction dir) {
        return AECableType.GLASS;
    }
}
