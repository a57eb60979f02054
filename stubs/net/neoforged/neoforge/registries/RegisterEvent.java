// Stand-in for NeoForge: fired on the mod bus once per registry so mods add their entries.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final Registry<?> registry;

    public RegisterEvent(Registry<?> registry) {
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registry.key(); }

    /** Adds the entry; a block item also becomes its block's item. */
    @SuppressWarnings("unchecked")
    public <T> T register(ResourceKey<? extends Registry<T>> key, ResourceLocation id, Supplier<? extends T> supplier) {
        if (!key.equals(registry.key())) return null;
        T value = ((Registry<T>) registry).register(id, supplier.get());
        if (value instanceof BlockItem blockItem) blockItem.registerBlocks();
        return value;
    }
}
