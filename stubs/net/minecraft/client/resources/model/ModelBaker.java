// Stand-in for Minecraft (with NeoForge's extensions): bakes models by name while models are loaded.
package net.minecraft.client.resources.model;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public interface ModelBaker {
    UnbakedModel getModel(ResourceLocation location);

    /** Bakes the named model with these sprites; null when it cannot be baked. */
    @Nullable
    BakedModel bake(ResourceLocation location, ModelState state, Function<Material, TextureAtlasSprite> sprites);

    /** Bakes this model anew, not taking or leaving a cached result. */
    @Nullable
    BakedModel bakeUncached(UnbakedModel model, ModelState state, Function<Material, TextureAtlasSprite> sprites);
}
