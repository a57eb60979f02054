// Stand-in for AE2: the owner's handle on a grid node; settings apply before and after the node exists.
package appeng.api.networking;

import java.util.Set;

import javax.annotation.Nullable;

import appeng.api.stacks.AEItemKey;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public interface IManagedGridNode {
    IManagedGridNode setInWorldNode(boolean inWorldNode);

    IManagedGridNode setExposedOnSides(Set<Direction> sides);

    IManagedGridNode setIdlePowerUsage(double usagePerTick);

    IManagedGridNode setTagName(String tagName);

    IManagedGridNode setFlags(GridFlags... flags);

    IManagedGridNode setVisualRepresentation(@Nullable ItemLike visual);

    IManagedGridNode setVisualRepresentation(@Nullable AEItemKey visual);

    <T> IManagedGridNode addService(Class<T> serviceClass, T service);

    /** Makes the node (in-world nodes then connect to their neighbours). */
    void create(Level level, @Nullable BlockPos pos);

    /** Removes the node and its connections. */
    void destroy();

    @Nullable
    IGridNode getNode();

    @Nullable
    default IGrid getGrid() {
        IGridNode node = getNode();
        return node == null ? null : node.getGrid();
    }

    boolean isReady();

    boolean isOnline();

    boolean isPowered();

    void saveToNBT(CompoundTag tag);

    void loadFromNBT(CompoundTag tag);
}
