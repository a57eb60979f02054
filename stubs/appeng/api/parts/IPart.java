// Stand-in for AE2: something that sits in a cable bus, in its centre or on a side.
package appeng.api.parts;

import java.util.List;

import javax.annotation.Nullable;

import appeng.api.networking.IGridNode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public interface IPart {
    IPartItem<?> getPartItem();

    void setPartHostInfo(@Nullable Direction side, IPartHost host, BlockEntity blockEntity);

    @Nullable
    IGridNode getGridNode();

    /** The node a neighbour on this part's side connects to; most parts have none. */
    @Nullable
    default IGridNode getExternalFacingNode() {
        return null;
    }

    void addToWorld();

    void removeFromWorld();

    void writeToNBT(CompoundTag data, HolderLookup.Provider registries);

    void readFromNBT(CompoundTag data, HolderLookup.Provider registries);

    void writeToStream(RegistryFriendlyByteBuf data);

    /** Returns true when what was read changes how the part looks. */
    boolean readFromStream(RegistryFriendlyByteBuf data);

    /** The part's boxes in block units, as the host's shape is built from them. */
    List<AABB> getBoxes();

    default void onNeighborChanged(net.minecraft.world.level.BlockGetter level, BlockPos pos, BlockPos neighbor) {
    }

    default boolean onUseItemOn(ItemStack stack, Player player, InteractionHand hand, Vec3 pos) {
        return false;
    }

    default boolean onUseWithoutItem(Player player, Vec3 pos) {
        return false;
    }

    default int isProvidingStrongPower() {
        return 0;
    }

    default int isProvidingWeakPower() {
        return 0;
    }

    default boolean canConnectRedstone() {
        return false;
    }

    default int getLightLevel() {
        return 0;
    }
}
