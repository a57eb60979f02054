// Stand-in for Minecraft: a registry of named game objects.
package net.minecraft.core;

import java.util.Collection;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    ResourceKey<? extends Registry<T>> key();

    @Nullable
    ResourceLocation getKey(T value);

    @Nullable
    T get(ResourceLocation id);

    Collection<T> values();

    /** Adds an entry; fails when the id is taken, as the game does. */
    T register(ResourceLocation id, T value);
}
