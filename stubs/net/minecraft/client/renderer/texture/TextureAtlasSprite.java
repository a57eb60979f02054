// Stand-in for Minecraft: a texture's place on an atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds no UV coordinates or pixel size, unlike the game's sprite, only its atlas and contents.
 */
public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final SpriteContents contents;

    public TextureAtlasSprite(ResourceLocation atlasLocation, SpriteContents contents) {
        this.atlasLocation = atlasLocation;
        this.contents = contents;
    }

    public ResourceLocation atlasLocation() { return atlasLocation; }

    public SpriteContents contents() { return contents; }

    @Override
    public String toString() { return atlasLocation + "/" + contents.name(); }
}
