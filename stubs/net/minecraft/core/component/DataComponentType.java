// Stand-in for Minecraft: a typed item data component with its network codec.
package net.minecraft.core.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class DataComponentType<T> {
    private static final Map<ResourceLocation, DataComponentType<?>> BY_ID = new ConcurrentHashMap<>();

    private final ResourceLocation id;
    private final StreamCodec<RegistryFriendlyByteBuf, T> streamCodec;

    public DataComponentType(ResourceLocation id, StreamCodec<RegistryFriendlyByteBuf, T> streamCodec) {
        this.id = id;
        this.streamCodec = streamCodec;
        // Made types register themselves, a later one replacing an earlier with its id; the game's
        // registry rejects a repeated id.
        BY_ID.put(id, this);
    }

    public ResourceLocation id() { return id; }

    public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() { return streamCodec; }

    @Nullable
    public static DataComponentType<?> byId(ResourceLocation id) { return BY_ID.get(id); }

    @Override
    public String toString() { return id.toString(); }
}
