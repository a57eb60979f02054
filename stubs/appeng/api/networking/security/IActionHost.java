// Stand-in for AE2: something that acts on a grid through one of its nodes.
package appeng.api.networking.security;

import javax.annotation.Nullable;

import appeng.api.networking.IGridNode;

public interface IActionHost {
    @Nullable
    IGridNode getActionableNode();
}
