// Stand-in for Minecraft: what a sprite shows; the stand-in keeps only the texture name.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class SpriteContents {
    private final ResourceLocation name;

    public SpriteContents(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation name() { return name; }

    @Override
    public String toString() { return name.toString(); }
}
