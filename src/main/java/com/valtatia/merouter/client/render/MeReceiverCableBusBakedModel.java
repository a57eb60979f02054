package com.valtatia.merouter.client.render;

import appeng.api.util.AEColor;
import appeng.client.render.cablebus.CableBusRenderState;
import appeng.client.render.cablebus.CubeBuilder;
import appeng.client.render.cablebus.SmartCableTextures;

import com.mojang.math.Transformation;
import com.valtatia.merouter.blockentity.AbstractMeReceiverBlockEntity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.QuadTransformers;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

import org.joml.Vector3f;

/**
 * Baked model of the receivers: delegates to AE2's cable-bus baked model, but replaces the cable
 * core with the receiver's own core model (or a plain cube when none is present) and replaces the
 * cable arms with thin smart-cable arms that show the channel count on each side.
 */
public final class MeReceiverCableBusBakedModel implements IDynamicBakedModel {

    private final BakedModel ae2Model;
    private final SmartCableTextures smartCableTextures;
    private final Function<Material, TextureAtlasSprite> spriteGetter;
    private final TextureAtlasSprite coreSprite;

    /** Same property the block entity sets; selects the lit glow layer. */
    public static final ModelProperty<Boolean> WIRELESS_LINKED = AbstractMeReceiverBlockEntity.WIRELESS_LINKED;

    @Nullable private final BakedModel coreModel;
    @Nullable private final BakedModel coreModelOn;   // used while the network is online
    private final List<BakedQuad> glowQuadsOff;
    private final List<BakedQuad> glowQuadsOn;

    /**
     * Merges the unculled list and all six face lists into one immutable list. Since these quads
     * are later added only to the unculled result, the glow is never face-culled. The fixed seed
     * makes repeated bakes give the same quads.
     */
    private static List<BakedQuad> allQuads(BakedModel model) {
        var rand = RandomSource.create(42);
        var out = new ArrayList<>(model.getQuads(null, null, rand, ModelData.EMPTY, null));
        for (var dir : Direction.values()) {
            out.addAll(model.getQuads(null, dir, rand, ModelData.EMPTY, null));
        }
        return List.copyOf(out);
    }

    MeReceiverCableBusBakedModel(BakedModel ae2Model,
                                 Function<Material, TextureAtlasSprite> spriteGetter,
                                 TextureAtlasSprite coreSprite,
                                 @Nullable BakedModel coreModel,
                                 @Nullable BakedModel coreModelOn,
                                 @Nullable BakedModel glowModelOff,
                                 @Nullable BakedModel glowModelOn) {
        this.ae2Model = ae2Model;
        this.spriteGetter = spriteGetter;
        this.smartCableTextures = new SmartCableTextures(spriteGetter);
        this.coreSprite = coreSprite;
        this.coreModel = coreModel;
        this.coreModelOn = coreModelOn;
        // Built once at bake time. A missing glow model yields an empty list, so getQuads can add
        // the list unconditionally.
        this.glowQuadsOff = glowModelOff == null ? List.of() : allQuads(glowModelOff);
        // Lit glow quads get maximum emissivity, so they render full-bright whatever the
        // surrounding light.
        this.glowQuadsOn = glowModelOn == null
                ? List.of()
                : QuadTransformers.settingMaxEmissivity().process(allQuads(glowModelOn));
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
                                    RandomSource rand, ModelData extraData,
                                    @Nullable RenderType renderType) {
        // The wrapped model must be an IDynamicBakedModel, or this cast throws. The result is
        // copied so it can be edited without touching AE2's list.
        var quads = new ArrayList<>(((IDynamicBakedModel) ae2Model).getQuads(state, side, rand, extraData, renderType));

        var renderState = extraData.get(CableBusRenderState.PROPERTY);
        // A null render type, meaning a request for all layers, is treated like the cutout layer.
        boolean cutout = renderType == null || renderType == RenderType.cutout();
        // Any other request returns AE2's quads unchanged. This includes face-culled sides, other
        // layers, and a missing render state or core type.
        if (cutout && side == null && renderState != null && renderState.getCoreType() != null) {
            // All modifications touch only the cutout layer and the unculled quads.
            // Core swap: strip the cable core the AE2 smart cable bakes into quads.
            var coreMaterial =
                    renderState.getCoreType().getTexture(renderState.getCableColor());
            // Quads are removed by sprite identity, so this lookup must return the same sprite
            // instances AE2 baked with.
            var ae2CoreSprite = spriteGetter.apply(coreMaterial);
            quads.removeIf(q -> q.getSprite() == ae2CoreSprite);
            if (coreModel != null) {
                // The online flag picks the body model, the wireless-linked flag picks the glow layer.
                var linked = Boolean.TRUE.equals(extraData.get(WIRELESS_LINKED));
                var online = Boolean.TRUE.equals(extraData.get(AbstractMeReceiverBlockEntity.NETWORK_ONLINE));
                // If there is no online model, the plain core model is used even while online.
                var coreBody = (online && coreModelOn != null) ? coreModelOn : coreModel;
                quads.addAll(coreBody.getQuads(state, null, rand, ModelData.EMPTY, renderType));
                for (var dir : Direction.values()) {
                    quads.addAll(coreBody.getQuads(state, dir, rand, ModelData.EMPTY, renderType));
                }
                quads.addAll(linked ? glowQuadsOn : glowQuadsOff);
            } else {
                // No core model: draw a plain cube with the core sprite.
                var core = new ArrayList<BakedQuad>();
                var cb = new CubeBuilder(core);
                cb.setTexture(coreSprite);
                float c0, c1;
                // Plain cube bounds in sixteenths: glass 6..10 (4 wide), dense 3..13 (10 wide),
                // any other core type 5..11 (6 wide).
                switch (renderState.getCoreType()) {
                    case GLASS: c0 = 6f; c1 = 10f; break;
                    case DENSE: c0 = 3f; c1 = 13f; break;
                    default:    c0 = 5f; c1 = 11f; break;
                }
                cb.addCube(c0, c0, c0, c1, c1, c1);
                quads.addAll(core);
            }

            // Replace AE2's cable arms with thin smart-cable arms showing the channel count.
            AEColor color = renderState.getCableColor();
            var strippedSprites = new HashSet<TextureAtlasSprite>();
            // Strips the arms of every listed cable kind in this color before the thin arms are
            // drawn. Arm quads using other sprites stay.
            for (String texture : new String[]{"glass", "covered", "smart", "dense_covered", "dense_smart"}) {
                strippedSprites.add(spriteGetter.apply(cableMaterial(texture, color)));
            }
            quads.removeIf(q -> strippedSprites.contains(q.getSprite()));
            var smartBodySprite = spriteGetter.apply(cableMaterial("smart", color));
            // If the property is missing, every side gets no extension.
            var arms = extraData.get(AbstractMeReceiverBlockEntity.ARM_EXTENSION);
            // One thin arm per connected side. Sides without a connection get no arm.
            for (var conn : renderState.getConnectionTypes().entrySet()) {
                var dir = conn.getKey();
                Integer chObj = renderState.getChannelsOnSide().get(dir);
                // A side with no channel entry is drawn as 0 channels.
                int channels = chObj == null ? 0 : chObj;
                Integer extObj = arms == null ? null : arms.get(dir);
                int ext = extObj == null ? 0 : extObj;

                addThinSmartArm(dir, color, channels, ext, smartBodySprite, quads);
            }
        }

        return quads;
    }

    private static Material cableMaterial(String texture, AEColor color) {
        return new Material(TextureAtlas.LOCATION_BLOCKS,
                ResourceLocation.fromNamespaceAndPath("ae2",
                        "part/cable/" + texture + "/" + color.name().toLowerCase(Locale.ROOT)));
    }

    /**
     * Thin smart-cable arm: a base layer with the smart cable texture, then the odd and even
     * channel layers, each slightly larger and emissive, tinted with the cable color.
     */
    private void addThinSmartArm(Direction side, AEColor color, int channels, int extension, TextureAtlasSprite smartBodySprite, List<BakedQuad> quads) {
        // Examples: 0 channels gives 0, 1 to 4 give 1, 5 gives 2, and 32 or more give 8.
        int pulseCount = Math.min(8, (channels + 3) / 4); // one texture step per four channels, capped at 8

        var cb = new CubeBuilder(quads);
        // The face at the block edge is left open.
        cb.setDrawFaces(EnumSet.complementOf(EnumSet.of(side)));
        cb.setTexture(smartBodySprite);

        // Base layer.
        addThinArmCube(side, cb, 0.03f, extension, quads);
        cb.setEmissiveMaterial(true);

        cb.setTexture(smartCableTextures.getOddTextureForChannels(pulseCount));
        cb.setColorRGB(color.blackVariant);
        // The layers grow by 0.03, 0.06 and 0.09, so each shell lies just outside the previous one
        // instead of sharing its faces. The odd layer is tinted with the black variant and the
        // even layer with the white variant.
        addThinArmCube(side, cb, 0.06f, extension, quads);

        cb.setTexture(smartCableTextures.getEvenTextureForChannels(pulseCount));
        cb.setColorRGB(color.whiteVariant);
        addThinArmCube(side, cb, 0.09f, extension, quads);
        cb.setEmissiveMaterial(false);

    }

    /** Arm box of {@code 6 - grow .. 10 + grow} (16-units) across the arm, 5 units long from the
     *  block edge on {@code side}. When {@code length > 0} it also adds a box {@code length} units
     *  long, shifted outward by {@code length} along the arm direction. */
    private static void addThinArmCube(Direction side, CubeBuilder cb, float grow, int length, List<BakedQuad> into) {
        // For example, grow 0.03 gives an arm spanning 5.97..10.03 across.
        float in = 6f - grow;
        float out = 10f + grow;
        switch (side) {
            case DOWN  -> cb.addCube(in, 0f, in, out, 5f, out);
            case UP    -> cb.addCube(in, 11f, in, out, 16f, out);
            case NORTH -> cb.addCube(in, in, 0f, out, out, 5f);
            case SOUTH -> cb.addCube(in, in, 11f, out, out, 16f);
            case WEST  -> cb.addCube(0f, in, in, 5f, out, out);
            case EAST  -> cb.addCube(11f, in, in, 16f, out, out);
        }
        if (length <= 0) return;
        // The list size is recorded so that only the extension box's quads are pulled out and
        // translated. This relies on cb appending to the same list passed as into.
        int from = into.size();
        float l = length;
        switch (side) {
            case DOWN  -> cb.addCube(in, 0f, in, out, l, out);
            case UP    -> cb.addCube(in, 16f - l, in, out, 16f, out);
            case NORTH -> cb.addCube(in, in, 0f, out, out, l);
            case SOUTH -> cb.addCube(in, in, 16f - l, out, out, 16f);
            case WEST  -> cb.addCube(0f, in, in, l, out, out);
            case EAST  -> cb.addCube(16f - l, in, in, 16f, out, out);
        }
        var extensionQuads = new ArrayList<>(into.subList(from, into.size()));
        into.subList(from, into.size()).clear();
        // The translation is in block units, hence l / 16. For example, length 3 on EAST builds a
        // box at 13..16, which is shifted by 3/16 to span 16..19 outside the block. DOWN ends up
        // at -3..0.
        into.addAll(QuadTransformers.applying(new Transformation(
                new Vector3f(side.getStepX(), side.getStepY(), side.getStepZ()).mul(l / 16f),
                null, null, null)).process(extensionQuads));
    }

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData modelData) {
        // Delegated, so the cable-bus render state read in getQuads comes from AE2's model.
        return ae2Model.getModelData(level, pos, state, modelData);
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        return ae2Model.getRenderTypes(state, rand, data);
    }

    @Override
    public List<RenderType> getRenderTypes(ItemStack itemStack, boolean fabulous) {
        return ae2Model.getRenderTypes(itemStack, fabulous);
    }

    @Override
    public boolean useAmbientOcclusion() {
        return ae2Model.useAmbientOcclusion();
    }

    @Override
    public boolean isGui3d() {
        return ae2Model.isGui3d();
    }

    @Override
    public boolean usesBlockLight() {
        return ae2Model.usesBlockLight();
    }

    @Override
    public boolean isCustomRenderer() {
        return ae2Model.isCustomRenderer();
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return ae2Model.getParticleIcon();
    }

    @Override
    public ItemTransforms getTransforms() {
        return ae2Model.getTransforms();
    }

    @Override
    public ItemOverrides getOverrides() {
        return ae2Model.getOverrides();
    }
}
