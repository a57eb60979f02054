/*
 * Builds a custom model geometry from JSON: Loader.read parses a required core texture, four
 * optional sub-model locations and a texture swap map into an immutable geometry object.
 * resolveParents walks the parent chains of the optional sub-models, and bake fetches those same
 * locations. bake bakes the AE2 cable bus model as the base, then bakes the core and glow
 * sub-models twice: an OFF variant with the incoming sprite function and an ON variant whose
 * sprite function redirects textures listed in the swap map. The base model, the core sprite and
 * the OFF/ON pairs are all passed to MeReceiverCableBusBakedModel.
 */
package com.valtatia.merouter.client.render;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;

/**
 * AE2本体の {@code ae2:block/cable_bus} を土台とし、ME Receiver独自のコアを重ねるカスタムジオメトリ。
 */
public final class MeReceiverCableBusGeometry implements IUnbakedGeometry<MeReceiverCableBusGeometry> {

    /**
     * Baked through baker.bake by location rather than through bakeOptional, and always with the
     * original sprite function, so the swap map never touches the cable itself.
     */
    private static final ResourceLocation AE2_CABLE_BUS_MODEL = ResourceLocation.fromNamespaceAndPath("ae2", "block/cable_bus");

    /**
     * Required JSON value; it is resolved against the block atlas only, so state texture swaps
     * never apply to this sprite.
     */
    private final ResourceLocation coreTexture;
    /**
     * When null, both bodyOff and bodyOn come out null.
     */
    @Nullable
    private final ResourceLocation coreModel;
    /**
     * Shared glow model, used for whichever of the OFF or ON sides has no dedicated model below.
     */
    @Nullable
    private final ResourceLocation glowModel;
    /**
     * Dedicated OFF glow model; when present it replaces glowModel for the OFF side.
     */
    @Nullable
    private final ResourceLocation glowModelOff;
    /**
     * Dedicated ON glow model; it is baked with the unswapped sprite function, so state textures
     * do not affect it.
     */
    @Nullable
    private final ResourceLocation glowModelOn;
    /**
     * ベーステクスチャ → ON状態用テクスチャのマップ。
     * キーは {@link net.minecraft.client.resources.model.Material} のテクスチャ名で照合する。
     */
    private final Map<ResourceLocation, ResourceLocation> stateTextures;

    /**
     * Only Loader.read calls this, and it always passes a non-null map, possibly empty.
     */
    private MeReceiverCableBusGeometry(
            ResourceLocation coreTexture,
            @Nullable ResourceLocation coreModel,
            @Nullable ResourceLocation glowModel,
            @Nullable ResourceLocation glowModelOff,
            @Nullable ResourceLocation glowModelOn,
            Map<ResourceLocation, ResourceLocation> stateTextures) {
        this.coreTexture = coreTexture;
        this.coreModel = coreModel;
        this.glowModel = glowModel;
        this.glowModelOff = glowModelOff;
        this.glowModelOn = glowModelOn;
        this.stateTextures = stateTextures;
    }

    @Override
    public void resolveParents(Function<ResourceLocation, UnbakedModel> modelGetter, IGeometryBakingContext context) {
        // 指定された独自サブモデルの親チェーンを解決する。
        for (ResourceLocation loc : new ResourceLocation[] { coreModel, glowModel, glowModelOff, glowModelOn }) {
            // All four locations are optional, so nulls are skipped; the AE2 base model is not
            // part of this loop.
            if (loc != null) {
                UnbakedModel unbaked = modelGetter.apply(loc);
                // A location the getter returns nothing for is skipped rather than failing here.
                if (unbaked != null) {
                    unbaked.resolveParents(modelGetter);
                }
            }
        }
    }

    @Override
    public BakedModel bake(IGeometryBakingContext context, ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState modelState, ItemOverrides overrides) {
        // ae2:block/cable_bus をベークする。null なら明示的に落とす。
        BakedModel ae2Model = baker.bake(AE2_CABLE_BUS_MODEL, modelState, spriteGetter);
        // Failing here stops loading outright instead of producing a receiver model with no cable
        // under it.
        if (ae2Model == null) {
            throw new IllegalStateException("merouter: " + AE2_CABLE_BUS_MODEL + " のベイクに失敗しました。AE2本体が正しくロードされているか確認してください。");
        }

        // AE2のケーブル本体には元の spriteGetter を使い、
        // 差し替え済みのものはコア/発光のベークにだけ渡す。
        Material coreMaterial = new Material(TextureAtlas.LOCATION_BLOCKS, coreTexture);
        // Looked up before the swap function exists, so this sprite is always the OFF-state
        // texture.
        TextureAtlasSprite coreSprite = spriteGetter.apply(coreMaterial);

        // With an empty map, the ON bakes use exactly the same sprites as the OFF bakes.
        Function<Material, TextureAtlasSprite> onSprites = spriteGetter;
        if (!stateTextures.isEmpty()) {
            // Materialのテクスチャ名がマップのキーと一致したら、ON用テクスチャのMaterialへ向け替える。
            onSprites = material -> {
                // Example: with the map entry modid:block/lamp → modid:block/lamp_on, a material
                // for modid:block/lamp becomes a new material in the same atlas with
                // modid:block/lamp_on; every other material passes through unchanged.
                ResourceLocation on = stateTextures.get(material.texture());
                return spriteGetter.apply(on != null ? new Material(material.atlasLocation(), on) : material);
            };
        }

        // 本体コア: OFFは元のスプライト、ONは差し替え済みスプライトでベークする。
        BakedModel bodyOff = bakeOptional(baker, coreModel, modelState, spriteGetter);
        // Both bakes use the same coreModel location; only the sprite function differs, which is
        // what makes the ON variant look different.
        BakedModel bodyOn  = bakeOptional(baker, coreModel, modelState, onSprites);

        // 発光パーツ: OFF/ONで専用モデルがあればそれを使い、無ければ共通モデルにフォールバック。
        // 共通モデルのON側は差し替え済みスプライトでベークする。
        BakedModel glowOff = glowModelOff != null
                ? bakeOptional(baker, glowModelOff, modelState, spriteGetter)
                : bakeOptional(baker, glowModel, modelState, spriteGetter);
        // If glowModel, glowModelOff and glowModelOn are all null, both glow parts are null.
        BakedModel glowOn = glowModelOn != null
                ? bakeOptional(baker, glowModelOn, modelState, spriteGetter)
                : bakeOptional(baker, glowModel, modelState, onSprites);

        // The original spriteGetter is handed on as well, next to the pre-resolved core sprite.
        return new MeReceiverCableBusBakedModel(ae2Model, spriteGetter, coreSprite, bodyOff, bodyOn, glowOff, glowOn);
    }

    /**
     * {@code loc} が指定されていればベークして返す。未指定なら {@code null}。
     * 指定されているのにベークに失敗した場合は明示的に落とす。
     */
    @Nullable
    private static BakedModel bakeOptional(
            ModelBaker baker,
            @Nullable ResourceLocation loc,
            ModelState modelState,
            Function<Material, TextureAtlasSprite> sprites) {
        // An unset location yields null rather than an error, so callers get a null part.
        if (loc == null) {
            return null;
        }
        UnbakedModel unbaked = baker.getModel(loc);
        // Each call bakes afresh with the supplied sprite function, so one location can yield
        // separate OFF and ON models.
        BakedModel baked = baker.bakeUncached(unbaked, modelState, sprites);
        if (baked == null) {
            throw new IllegalStateException("merouter: model " + loc + " could not be baked.");
        }
        return baked;
    }

    /**
     * Stateless singleton; INSTANCE is the only object the private constructor creates.
     */
    public static final class Loader implements IGeometryLoader<MeReceiverCableBusGeometry> {
        public static final Loader INSTANCE = new Loader();

        private Loader() {
        }

        @Override
        public MeReceiverCableBusGeometry read(JsonObject jsonObject, JsonDeserializationContext context) throws JsonParseException {
            // Required key: GsonHelper throws a JSON syntax exception when core_texture is missing
            // or not a string.
            String coreTexturePath = GsonHelper.getAsString(jsonObject, "core_texture");
            return new MeReceiverCableBusGeometry(
                    ResourceLocation.parse(coreTexturePath),
                    optionalLocation(jsonObject, "core_model"),
                    optionalLocation(jsonObject, "glow_model"),
                    optionalLocation(jsonObject, "glow_model_off"),
                    optionalLocation(jsonObject, "glow_model_on"),
                    readStateTextures(jsonObject)
            );
        }

        /** {@code state_textures} マップ（基底→差し替え先）に加えて {@code state_texture_off}/{@code state_texture_on} の組も読む。 */
        private static Map<ResourceLocation, ResourceLocation> readStateTextures(JsonObject json) {
            // The two sources are merged into one map; a key repeated in state_textures keeps its
            // last value.
            Map<ResourceLocation, ResourceLocation> map = new HashMap<>();
            if (json.has("state_textures")) {
                for (Map.Entry<String, JsonElement> e : GsonHelper.getAsJsonObject(json, "state_textures").entrySet()) {
                    map.put(ResourceLocation.parse(e.getKey()), ResourceLocation.parse(e.getValue().getAsString()));
                }
            }
            // off/on の両方が指定されていれば組としてマップに追加する。
            ResourceLocation off = optionalLocation(json, "state_texture_off");
            ResourceLocation on = optionalLocation(json, "state_texture_on");
            // A lone state_texture_off or state_texture_on without its partner is ignored. Because
            // this pair is put last, it overrides a state_textures entry that has the same key.
            if (off != null && on != null) {
                map.put(off, on);
            }
            return map;
        }

        @Nullable
        private static ResourceLocation optionalLocation(JsonObject json, String key) {
            // A key that is present but not a string throws instead of returning null.
            return json.has(key) ? ResourceLocation.parse(GsonHelper.getAsString(json, key)) : null;
        }
    }
}
