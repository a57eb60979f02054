// Stand-in for AE2: a cable in a bus's centre; its node connects in the world on every side no part covers.
package appeng.parts.networking;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import appeng.api.implementations.parts.ICablePart;
import appeng.api.networking.GridFlags;
import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;
import appeng.api.parts.BusSupport;
import appeng.api.util.AEColor;
import appeng.items.parts.ColoredPartItem;
import appeng.me.GridNode;
import appeng.parts.AEBasePart;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.phys.AABB;

public abstract class CablePart extends AEBasePart implements ICablePart {
    private AEColor color;
    /** Client copy of the sides the cable connects to and the channels on each, from the stream. */
    private final Map<Direction, Integer> clientSides = new EnumMap<>(Direction.class);

    protected CablePart(ColoredPartItem<?> partItem) {
        super(partItem);
        this.color = partItem.getColor();
        getMainNode().setInWorldNode(true);
        // This stub sets only the dense capacity flag, while AE2 also flags every cable node as
        // preferred for channel routing.
        if (getCableConnectionType().isDense()) getMainNode().setFlags(GridFlags.DENSE_CAPACITY);
    }

    @Override
    public AEColor getCableColor() { return color; }

    @Override
    public boolean changeColor(AEColor newColor) {
        // Only the colour field changes here and the part item stays the same, while AE2 swaps the
        // cable for the part of the new colour.
        if (newColor == color) return false;
        color = newColor;
        if (getHost() != null) getHost().markForUpdate();
        return true;
    }

    @Override
    public BusSupport supportsBuses() {
        return getCableConnectionType().isDense() ? BusSupport.DENSE_CABLE : BusSupport.CABLE;
    }

    /** Server: the sides with an in-world connection and the channels on each. Client: what the stream said. */
    public Map<Direction, Integer> getConnectedSides() {
        IGridNode node = getGridNode();
        if (!(node instanceof GridNode gn) || getBlockEntity() == null) return clientSides;
        Map<Direction, Integer> out = new EnumMap<>(Direction.class);
        BlockPos pos = getBlockEntity().getBlockPos();
        for (IGridConnection c : gn.getConnections()) {
            if (!c.isInWorld()) continue;
            Object other = c.getOtherSide(gn).getOwner();
            BlockPos otherPos = other instanceof AEBasePart p && p.getBlockEntity() != null ? p.getBlockEntity().getBlockPos()
                    : other instanceof net.minecraft.world.level.block.entity.BlockEntity be ? be.getBlockPos() : null;
            for (Direction dir : Direction.values()) {
                if (pos.relative(dir).equals(otherPos)) out.put(dir, c.getUsedChannels());
            }
        }
        return out;
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        data.putInt("color", color.ordinal());
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        if (data.contains("color")) color = AEColor.values()[data.getInt("color")];
    }

    @Override
    public void writeToStream(RegistryFriendlyByteBuf data) {
        data.writeVarInt(color.ordinal());
        Map<Direction, Integer> sides = getConnectedSides();
        data.writeVarInt(sides.size());
        sides.forEach((dir, channels) -> {
            data.writeVarInt(dir.ordinal());
            data.writeVarInt(channels);
        });
    }

    @Override
    public boolean readFromStream(RegistryFriendlyByteBuf data) {
        AEColor newColor = AEColor.values()[data.readVarInt()];
        Map<Direction, Integer> sides = new EnumMap<>(Direction.class);
        int n = data.readVarInt();
        for (int i = 0; i < n; i++) sides.put(Direction.values()[data.readVarInt()], data.readVarInt());
        boolean changed = newColor != color || !sides.equals(clientSides);
        color = newColor;
        clientSides.clear();
        clientSides.putAll(sides);
        return changed;
    }

    /** The core box: glass 6..10, smart and covered 5..11, dense 3..13 (in 1/16 block). */
    @Override
    public List<AABB> getBoxes() {
        // Only the core box is returned, while AE2's cable also adds an arm towards each connected
        // side.
        double lo = coreStart() / 16.0, hi = 1 - lo;
        List<AABB> boxes = new ArrayList<>();
        boxes.add(new AABB(lo, lo, lo, hi, hi, hi));
        return boxes;
    }

    private int coreStart() {
        return switch (getCableConnectionType()) {
            case GLASS -> 6;
            case DENSE_SMART, DENSE_COVERED -> 3;
            default -> 5;
        };
    }
}
