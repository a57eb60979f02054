// Stand-in for Minecraft: a texture atlas; it hands out one sprite per texture name, made on first request.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() { return location; }

    /** The same sprite instance for the same name, every time. */
    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return sprites.computeIfAbsent(name, n -> new TextureAtlasSprite(location, new SpriteContents(n)));
    }
}
