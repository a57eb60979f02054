// Stand-in for Minecraft: a model as read from its JSON, before baking.
package net.minecraft.client.resources.model;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public interface UnbakedModel {
    /** Looks up the models this one inherits from. */
    void resolveParents(Function<ResourceLocation, UnbakedModel> modelGetter);

    @Nullable
    BakedModel bake(ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState state);
}
