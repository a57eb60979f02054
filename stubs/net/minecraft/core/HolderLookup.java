// Stand-in for Minecraft: access to registries while (de)serializing.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
