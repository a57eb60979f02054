// Stand-in for AE2: keeps a node's settings, makes the node on create and removes it on destroy.
package appeng.me.helpers;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.api.stacks.AEItemKey;
import appeng.me.GridNode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class ManagedGridNode implements IManagedGridNode {
    private final Object owner;
    private final IGridNodeListener<?> listener;
    private final Map<Class<?>, Object> services = new HashMap<>();
    private boolean inWorldNode;
    private Set<Direction> exposedOnSides = EnumSet.allOf(Direction.class);
    private double idlePowerUsage = 1.0;
    private String tagName = "gn";
    private Set<GridFlags> flags = EnumSet.noneOf(GridFlags.class);
    @Nullable private AEItemKey visual;
    @Nullable private GridNode node;

    public ManagedGridNode(Object owner, IGridNodeListener<?> listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public IManagedGridNode setInWorldNode(boolean inWorldNode) {
        this.inWorldNode = inWorldNode;
        return this;
    }

    @Override
    public IManagedGridNode setExposedOnSides(Set<Direction> sides) {
        this.exposedOnSides = sides.isEmpty() ? EnumSet.noneOf(Direction.class) : EnumSet.copyOf(sides);
        if (node != null) node.setExposedOnSides(exposedOnSides);
        return this;
    }

    @Override
    public IManagedGridNode setIdlePowerUsage(double usagePerTick) {
        this.idlePowerUsage = usagePerTick;
        if (node != null) node.setIdlePowerUsage(usagePerTick);
        return this;
    }

    @Override
    public IManagedGridNode setTagName(String tagName) {
        this.tagName = tagName;
        return this;
    }

    @Override
    public IManagedGridNode setFlags(GridFlags... newFlags) {
        this.flags = newFlags.length == 0 ? EnumSet.noneOf(GridFlags.class) : EnumSet.copyOf(List.of(newFlags));
        if (node != null) node.setFlags(flags);
        return this;
    }

    @Override
    public IManagedGridNode setVisualRepresentation(@Nullable ItemLike visual) {
        return setVisualRepresentation(visual == null ? null : AEItemKey.of(visual));
    }

    @Override
    public IManagedGridNode setVisualRepresentation(@Nullable AEItemKey visual) {
        this.visual = visual;
        if (node != null) node.setVisualRepresentation(visual);
        return this;
    }

    @Override
    public <T> IManagedGridNode addService(Class<T> serviceClass, T service) {
        services.put(serviceClass, service);
        return this;
    }

    @Override
    public void create(Level level, @Nullable BlockPos pos) {
        if (node != null) throw new IllegalStateException("Grid node was already created");
        node = new GridNode(owner, listener, flags, services, inWorldNode, level, pos, exposedOnSides, idlePowerUsage, visual);
        node.markReady();
    }

    @Override
    public void destroy() {
        if (node != null) {
            GridNode n = node;
            node = null;
            n.destroy();
        }
    }

    @Override
    @Nullable
    public IGridNode getNode() { return node; }

    @Override
    public boolean isReady() { return node != null; }

    @Override
    public boolean isOnline() { return node != null && node.isOnline(); }

    @Override
    public boolean isPowered() { return node != null && node.isPowered(); }

    /** The node's own data lives under its tag name; the stand-in keeps no data beyond the tag itself. */
    @Override
    public void saveToNBT(CompoundTag tag) {
        // AE2 writes the node's own data here, such as its owning player, while this stub only
        // ever writes an empty tag.
        if (node != null) tag.put(tagName, new CompoundTag());
    }

    /**
     * AE2 reads the owning player and the node's other saved data back from the tag named by the
     * tag name, while this stub ignores the tag entirely.
     */
    @Override
    public void loadFromNBT(CompoundTag tag) {
        // Nothing of the node's state is restored from save data: flags, sides and power are set by the owner.
    }
}
