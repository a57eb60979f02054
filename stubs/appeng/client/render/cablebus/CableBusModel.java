// Stand-in for AE2: the cable bus's model ("loader": "ae2:cable_bus"). Baked, it draws the cable's core and an
// arm to each connected side, each with the cable texture of its kind and colour, from the bus's render state.
package appeng.client.render.cablebus;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import javax.annotation.Nullable;

import appeng.api.util.AECableType;
import appeng.api.util.AEColor;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;

public final class CableBusModel implements IUnbakedGeometry<CableBusModel> {
    public static final Loader LOADER = new Loader();

    /** The texture of a cable kind in a colour, as AE2 names it. */
    public static Material cableTexture(AECableType type, AEColor color) {
        return new Material(TextureAtlas.LOCATION_BLOCKS, ResourceLocation.fromNamespaceAndPath("ae2",
                "part/cable/" + type.name().toLowerCase(Locale.ROOT) + "/" + color.name().toLowerCase(Locale.ROOT)));
    }

    @Override
    public BakedModel bake(IGeometryBakingContext context, ModelBaker baker, Function<Material, TextureAtlasSprite> sprites,
            ModelState modelState, ItemOverrides overrides) {
        return new Baked(sprites);
    }

    public static final class Loader implements IGeometryLoader<CableBusModel> {
        @Override
        public CableBusModel read(JsonObject json, JsonDeserializationContext context) {
            return new CableBusModel();
        }
    }

    private record Baked(Function<Material, TextureAtlasSprite> sprites) implements IDynamicBakedModel {
        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand, ModelData data,
                @Nullable RenderType renderType) {
            CableBusRenderState rs = data.get(CableBusRenderState.PROPERTY);
            List<BakedQuad> quads = new ArrayList<>();
            // This model draws only the core and the cable arms from the render state, whereas
            // AE2's cable bus model also draws the attached parts, facades and the channel lights
            // of smart cables.
            if (side != null || rs == null || rs.getCoreType() == null) return quads;
            CubeBuilder cb = new CubeBuilder(quads);
            float lo = switch (rs.getCoreType()) {
                case GLASS -> 6;
                case COVERED -> 5;
                case DENSE -> 3;
            };
            float hi = 16 - lo;
            cb.setTexture(sprites.apply(rs.getCoreType().getTexture(rs.getCableColor())));
            cb.addCube(lo, lo, lo, hi, hi, hi);
            rs.getConnectionTypes().forEach((dir, type) -> {
                cb.setTexture(sprites.apply(cableTexture(type, rs.getCableColor())));
                cb.setDrawFaces(EnumSet.complementOf(EnumSet.of(dir.getOpposite())));
                float[] a = {lo, lo, lo};
                float[] b = {hi, hi, hi};
                int axis = dir.getAxis().ordinal();
                if (dir.getStepX() + dir.getStepY() + dir.getStepZ() > 0) {
                    a[axis] = hi;
                    b[axis] = 16;
                } else {
                    a[axis] = 0;
                    b[axis] = lo;
                }
                cb.addCube(a[0], a[1], a[2], b[0], b[1], b[2]);
                cb.setDrawFaces(EnumSet.allOf(Direction.class));
            });
            return quads;
        }

        @Override
        public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
            return ChunkRenderTypeSet.of(RenderType.cutout());
        }

        @Override public boolean useAmbientOcclusion() { return false; }
        @Override public boolean isGui3d() { return true; }
        @Override public boolean usesBlockLight() { return true; }
        @Override public boolean isCustomRenderer() { return false; }
        @Override public TextureAtlasSprite getParticleIcon() {
            return sprites.apply(cableTexture(AECableType.GLASS, AEColor.TRANSPARENT));
        }
        @Override public ItemTransforms getTransforms() { return ItemTransforms.NO_TRANSFORMS; }
        @Override public ItemOverrides getOverrides() { return ItemOverrides.EMPTY; }
    }
}
