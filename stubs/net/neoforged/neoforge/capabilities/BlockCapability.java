// Stand-in for NeoForge: a capability looked up on blocks, answered by the providers registered per block entity type.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> providers = new IdentityHashMap<>();

    private BlockCapability(ResourceLocation name, Class<T> typeClass) {
        this.name = name;
        this.typeClass = typeClass;
    }

    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return new BlockCapability<>(name, typeClass);
    }

    public ResourceLocation name() { return name; }

    public Class<T> typeClass() { return typeClass; }

    @SuppressWarnings("unchecked")
    <BE extends BlockEntity> void register(BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        providers.computeIfAbsent(type, t -> new ArrayList<>()).add((ICapabilityProvider<BlockEntity, C, T>) provider);
    }

    /** The first non-null answer of the providers registered for the block entity's type at pos. */
    @Nullable
    public T getCapability(Level level, BlockPos pos, @Nullable C context) {
        // Only block entity providers are asked here, so a position with no block entity always
        // gives null; NeoForge also asks providers registered on the block itself.
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) return null;
        for (ICapabilityProvider<BlockEntity, C, T> provider : providers.getOrDefault(be.getType(), List.of())) {
            T value = provider.getCapability(be, context);
            if (value != null) return value;
        }
        return null;
    }
}
