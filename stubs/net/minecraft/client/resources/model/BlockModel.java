// Stand-in for Minecraft (with NeoForge's custom geometry): a block or item model read from its JSON: parent,
// textures ("#name" refers to another texture entry), box elements with their faces (unshaded with "shade": false),
// or a "loader" that reads the JSON into a custom geometry instead.
package net.minecraft.client.resources.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.FaceBakery;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.model.geometry.GeometryLoaderManager;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;

public class BlockModel implements UnbakedModel {
    private static final Gson GSON = new Gson();
    /**
     * One empty context shared by all custom geometry, where NeoForge gives each model its own.
     */
    private static final IGeometryBakingContext CONTEXT = new IGeometryBakingContext() {
    };

    private record Face(Direction direction, String texture, @Nullable Direction cullFace) {}

    private record Element(float[] from, float[] to, List<Face> faces, boolean shade) {}

    @Nullable private final ResourceLocation parentLocation;
    private final Map<String, String> textures = new HashMap<>();
    private final List<Element> elements = new ArrayList<>();
    @Nullable private final IUnbakedGeometry<?> customGeometry;
    @Nullable private BlockModel parent;

    private BlockModel(JsonObject json) {
        parentLocation = json.has("parent") ? ResourceLocation.parse(json.get("parent").getAsString()) : null;
        if (json.has("textures")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("textures").entrySet()) {
                textures.put(e.getKey(), e.getValue().getAsString());
            }
        }
        if (json.has("elements")) {
            for (JsonElement el : json.getAsJsonArray("elements")) elements.add(element(el.getAsJsonObject()));
        }
        customGeometry = json.has("loader") ? geometry(json) : null;
    }

    public static BlockModel fromJson(JsonObject json) {
        return new BlockModel(json);
    }

    private static IUnbakedGeometry<?> geometry(JsonObject json) {
        ResourceLocation id = ResourceLocation.parse(json.get("loader").getAsString());
        IGeometryLoader<?> loader = GeometryLoaderManager.get(id);
        if (loader == null) throw new IllegalStateException("No geometry loader " + id);
        JsonDeserializationContext context = GSON::fromJson;
        return loader.read(json, context);
    }

    /**
     * Reads each face's texture and cullface only; the game also reads uv, rotation and tintindex,
     * and element rotation.
     */
    private static Element element(JsonObject json) {
        List<Face> faces = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("faces").entrySet()) {
            JsonObject face = e.getValue().getAsJsonObject();
            faces.add(new Face(Direction.valueOf(e.getKey().toUpperCase(java.util.Locale.ROOT)), face.get("texture").getAsString(),
                    face.has("cullface") ? Direction.valueOf(face.get("cullface").getAsString().toUpperCase(java.util.Locale.ROOT)) : null));
        }
        return new Element(floats(json.getAsJsonArray("from")), floats(json.getAsJsonArray("to")), faces,
                !json.has("shade") || json.get("shade").getAsBoolean());
    }

    private static float[] floats(JsonArray a) {
        return new float[] {a.get(0).getAsFloat() / 16f, a.get(1).getAsFloat() / 16f, a.get(2).getAsFloat() / 16f};
    }

    @Override
    public void resolveParents(Function<ResourceLocation, UnbakedModel> modelGetter) {
        if (parentLocation != null && parent == null) {
            parent = (BlockModel) modelGetter.apply(parentLocation);
            parent.resolveParents(modelGetter);
        }
        if (customGeometry != null) customGeometry.resolveParents(modelGetter, CONTEXT);
    }

    /** Follows "#name" references through this model and its parents; null when unset. */
    @Nullable
    public ResourceLocation resolveTexture(String name) {
        // An unset reference gives null here, where the game uses its missing texture instead.
        String value = name;
        for (int guard = 0; value != null && value.startsWith("#") && guard < 16; guard++) value = lookup(value.substring(1));
        return value == null || value.startsWith("#") ? null : ResourceLocation.parse(value);
    }

    @Nullable
    private String lookup(String key) {
        for (BlockModel m = this; m != null; m = m.parent) {
            if (m.textures.containsKey(key)) return m.textures.get(key);
        }
        return null;
    }

    private List<Element> elements() {
        for (BlockModel m = this; m != null; m = m.parent) {
            if (!m.elements.isEmpty()) return m.elements;
        }
        return List.of();
    }

    @Override
    public BakedModel bake(ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState state) {
        if (customGeometry != null) return customGeometry.bake(CONTEXT, baker, spriteGetter, state, ItemOverrides.EMPTY);
        if (parent != null && parent.customGeometry != null && elements.isEmpty()) return parent.bake(baker, spriteGetter, state);
        Function<String, TextureAtlasSprite> sprite = name -> spriteGetter.apply(new Material(TextureAtlas.LOCATION_BLOCKS,
                resolveTexture(name)));
        List<BakedQuad> unculled = new ArrayList<>();
        Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
        for (Element el : elements()) {
            for (Face f : el.faces()) {
                BakedQuad quad = FaceBakery.bakeQuad(el.from()[0], el.from()[1], el.from()[2], el.to()[0], el.to()[1],
                        el.to()[2], f.direction(), sprite.apply(f.texture()), 0xFFFFFF, 0, el.shade());
                if (f.cullFace() == null) unculled.add(quad);
                else culled.computeIfAbsent(f.cullFace(), d -> new ArrayList<>()).add(quad);
            }
        }
        ResourceLocation particle = resolveTexture("#particle");
        return new SimpleBakedModel(unculled, culled, particle == null ? null
                : spriteGetter.apply(new Material(TextureAtlas.LOCATION_BLOCKS, particle)));
    }
}
