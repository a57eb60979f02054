// Stand-in for Minecraft: the registries a level hands to (de)serialization; the stand-in's registries are global.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILTIN = new RegistryAccess() {
    };
}
