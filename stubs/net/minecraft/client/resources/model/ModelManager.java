// Stand-in for Minecraft: loads and bakes the models of every registered block state variant (from
// assets/<ns>/blockstates/<block>.json) and item (assets/<ns>/models/item/<item>.json) with one block atlas.
package net.minecraft.client.resources.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Reads models from the classpath, not resource packs, and makes sprites on request instead of
 * stitching an atlas.
 */
public class ModelManager implements ModelBaker {
    private static final ModelState IDENTITY = new ModelState() {
    };

    private final TextureAtlas blockAtlas = new TextureAtlas(TextureAtlas.LOCATION_BLOCKS);
    private final Function<Material, TextureAtlasSprite> sprites = m -> blockAtlas.getSprite(m.texture());
    private final Map<ResourceLocation, UnbakedModel> unbaked = new HashMap<>();
    private final Map<ResourceLocation, BakedModel> baked = new HashMap<>();
    private Map<ModelResourceLocation, BakedModel> models = Map.of();

    @Nullable
    private static JsonObject readJson(String path) {
        try (InputStream in = ModelManager.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Bakes every variant and item model it finds; the result is handed to the model events before use. */
    public Map<ModelResourceLocation, BakedModel> bakeAll() {
        Map<ModelResourceLocation, BakedModel> out = new LinkedHashMap<>();
        for (var block : BuiltInRegistries.BLOCK.values()) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            JsonObject states = readJson("assets/" + id.getNamespace() + "/blockstates/" + id.getPath() + ".json");
            if (states == null) continue;
            for (Map.Entry<String, JsonElement> v : states.getAsJsonObject("variants").entrySet()) {
                // Only a variant's model is read; its x, y, uvlock and weighted lists, and
                // multipart files, are not, unlike the game.
                ResourceLocation model = ResourceLocation.parse(v.getValue().getAsJsonObject().get("model").getAsString());
                out.put(new ModelResourceLocation(id, v.getKey()), bake(model, IDENTITY, sprites));
            }
        }
        for (var item : BuiltInRegistries.ITEM.values()) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            ResourceLocation model = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "item/" + id.getPath());
            if (readJson(path(model)) != null) out.put(new ModelResourceLocation(id, "inventory"), bake(model, IDENTITY, sprites));
        }
        return out;
    }

    public void setModels(Map<ModelResourceLocation, BakedModel> models) { this.models = models; }

    @Nullable
    public BakedModel getModel(ModelResourceLocation location) { return models.get(location); }

    public Map<ModelResourceLocation, BakedModel> getModels() { return models; }

    private static String path(ResourceLocation model) {
        return "assets/" + model.getNamespace() + "/models/" + model.getPath() + ".json";
    }

    @Override
    public UnbakedModel getModel(ResourceLocation location) {
        return unbaked.computeIfAbsent(location, loc -> {
            JsonObject json = readJson(path(loc));
            // A missing model file fails here; the game logs it and bakes its missing model
            // instead.
            if (json == null) throw new IllegalStateException("Missing model " + loc);
            return BlockModel.fromJson(json);
        });
    }

    @Override
    public BakedModel bake(ResourceLocation location, ModelState state, Function<Material, TextureAtlasSprite> sprites) {
        // Cached by location alone, whatever state is passed; the game's cache also keys on
        // rotation.
        BakedModel model = baked.get(location);
        if (model == null) {
            model = bakeUncached(getModel(location), state, sprites);
            baked.put(location, model);
        }
        return model;
    }

    @Override
    public BakedModel bakeUncached(UnbakedModel model, ModelState state, Function<Material, TextureAtlasSprite> sprites) {
        model.resolveParents(this::getModel);
        return model.bake(this, sprites, state);
    }
}
