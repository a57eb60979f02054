// Stand-in for AE2: the channel-count overlay sprites of smart cables, 0 to 8 steps in odd and even sets.
package appeng.client.render.cablebus;

import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;

public class SmartCableTextures {
    private static final int MAX_STEP = 8;

    private final TextureAtlasSprite[] odd = new TextureAtlasSprite[MAX_STEP + 1];
    private final TextureAtlasSprite[] even = new TextureAtlasSprite[MAX_STEP + 1];

    /** Looks every sprite up once, through the given getter. */
    public SmartCableTextures(Function<Material, TextureAtlasSprite> spriteGetter) {
        for (int i = 0; i <= MAX_STEP; i++) {
            odd[i] = spriteGetter.apply(material("channels_odd_" + i));
            even[i] = spriteGetter.apply(material("channels_even_" + i));
        }
    }

    private static Material material(String name) {
        return new Material(TextureAtlas.LOCATION_BLOCKS,
                ResourceLocation.fromNamespaceAndPath("ae2", "part/cable/smart/" + name));
    }

    /** {@code ae2:part/cable/smart/channels_odd_<n>}, n clamped to 0..8. */
    public TextureAtlasSprite getOddTextureForChannels(int channels) {
        return odd[clamp(channels)];
    }

    /** {@code ae2:part/cable/smart/channels_even_<n>}, n clamped to 0..8. */
    public TextureAtlasSprite getEvenTextureForChannels(int channels) {
        return even[clamp(channels)];
    }

    private static int clamp(int channels) {
        return Math.max(0, Math.min(MAX_STEP, channels));
    }
}
