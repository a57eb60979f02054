// Stand-in for NeoForge: a registry entry that is filled once its registry event has run.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    @Nullable private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    /**
     * The value is set only by DeferredRegister through this method, unlike NeoForge, which looks
     * the key up in its registry on first access.
     */
    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return value;
    }

    public ResourceLocation getId() { return key.location(); }

    public ResourceKey<R> getKey() { return key; }
}
