// Stand-in for Minecraft: the name of a baked model: a block state variant, or "inventory" for an item.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record ModelResourceLocation(ResourceLocation id, String variant) {
    public String getVariant() { return variant; }

    @Override
    public String toString() { return id + "#" + variant; }
}
