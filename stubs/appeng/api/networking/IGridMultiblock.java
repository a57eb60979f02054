// Stand-in for AE2: the service of a node that is part of a multiblock, listing all its nodes.
package appeng.api.networking;

import java.util.Iterator;

public interface IGridMultiblock {
    Iterator<IGridNode> getMultiblockNodes();
}
