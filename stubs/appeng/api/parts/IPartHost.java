// Stand-in for AE2: a block entity that holds parts.
package appeng.api.parts;

import javax.annotation.Nullable;

import appeng.api.util.AEColor;
import appeng.api.util.DimensionalBlockPos;

import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public interface IPartHost {
    IFacadeContainer getFacadeContainer();

    @Nullable
    IPart getPart(@Nullable Direction side);

    boolean canAddPart(ItemStack part, @Nullable Direction side);

    @Nullable
    <T extends IPart> T addPart(IPartItem<T> partItem, @Nullable Direction side, @Nullable Player owner);

    @Nullable
    <T extends IPart> T replacePart(IPartItem<T> partItem, @Nullable Direction side, @Nullable Player owner,
            @Nullable InteractionHand hand);

    void removePartFromSide(@Nullable Direction side);

    boolean removePart(IPart part);

    void markForUpdate();

    void markForSave();

    void partChanged();

    DimensionalBlockPos getLocation();

    BlockEntity getBlockEntity();

    AEColor getColor();

    void clearContainer();

    boolean isBlocked(Direction side);

    SelectedPart selectPartLocal(Vec3 pos);

    boolean hasRedstone();

    boolean isEmpty();

    void cleanup();

    void notifyNeighbors();

    void notifyNeighborNow(Direction side);

    boolean isInWorld();
}
