/*
 * Checks the mod's baked models through the client's model manager: that every block and item
 * resolves to a model and the JSON model files name only files that exist, that router models
 * split into a body layer and a full-bright glow layer, and that the receiver model follows its
 * block entity's model data. The helpers reduce quads to sprite names and a largest x coordinate,
 * so shapes and textures can be compared as plain values.
 */
package com.valtatia.merouter.client;

import static com.valtatia.merouter.TestWorld.pos;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtatia.merouter.TestWorld;
import com.valtatia.merouter.block.AbstractMeRouterBlock;
import com.valtatia.merouter.blockentity.AbstractMeReceiverBlockEntity;
import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.client.render.EmissiveModelWrapper;
import com.valtatia.merouter.registry.ModBlocks;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.junit.jupiter.api.Test;

class ModelTest {
    /**
     * Compared with int 6 of a quad's vertex data, the light slot of the first vertex in the
     * eight-int-per-vertex layout that maxX also relies on.
     */
    private static final int FULL_BRIGHT = 15728880;

    private static BakedModel model(String id, String variant) {
        // The key is the merouter namespace, the given id as path, and a variant string such as
        // online=true, empty, or inventory.
        BakedModel model = Minecraft.getInstance().getModelManager()
                .getModel(new ModelResourceLocation(ResourceLocation.fromNamespaceAndPath("merouter", id), variant));
        assertNotNull(model, id + "#" + variant);
        return model;
    }

    private static Set<String> sprites(List<BakedQuad> quads) {
        return quads.stream().map(q -> q.getSprite().contents().name().getPath()).collect(Collectors.toSet());
    }

    /**
     * Each quad holds four vertices of eight ints with x as the first int, read back as a float;
     * an empty list leaves the start value -1.
     */
    private static float maxX(List<BakedQuad> quads) {
        float max = -1;
        for (BakedQuad q : quads) for (int i = 0; i < 4; i++) max = Math.max(max, Float.intBitsToFloat(q.getVertices()[i * 8]));
        return max;
    }

    @Test
    void everyBlockAndItemHasAModelAndEveryNamedFileExists() throws Exception {
        for (Block block : BuiltInRegistries.BLOCK.values()) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            if (!id.getNamespace().equals("merouter")) continue;
            model(id.getPath(), block instanceof AbstractMeRouterBlock ? "online=true" : "");
            model(id.getPath(), "inventory");
        }
        for (String item : List.of("me_receiver_cable", "dense_me_receiver_cable", "router_link_tool",
                "dense_me_router_upgrade", "mystic_me_router_upgrade")) {
            model(item, "inventory");
        }
        // Every name a model file gives is another model file or a texture.
        Pattern names = Pattern.compile("\"merouter:((block|item)/[a-z0-9_]+)\"");
        ClassLoader cl = getClass().getClassLoader();
        for (String file : List.of("block/router", "block/me_router", "block/me_receiver", "block/dense_me_receiver",
                "block/receiver_core_me", "block/receiver_glow_dense", "item/router_link_tool")) {
            // getResourceAsStream gives null for a listed file that is absent, so readAllBytes
            // throws and the test fails there.
            try (InputStream in = cl.getResourceAsStream("assets/merouter/models/" + file + ".json")) {
                Matcher m = names.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                // Only quoted references written out in full as merouter:block/... or
                // merouter:item/... are matched, and a name passes if either a model JSON or a PNG
                // texture with that path exists.
                while (m.find()) {
                    assertTrue(cl.getResource("assets/merouter/models/" + m.group(1) + ".json") != null
                            || cl.getResource("assets/merouter/textures/" + m.group(1) + ".png") != null, m.group(1));
                }
            }
        }
    }

    @Test
    void routerModelsGlowOnALayerOfTheirOwn() {
        BakedModel model = model("me_router", "online=false");
        assertInstanceOf(EmissiveModelWrapper.class, model);
        BlockState state = ModBlocks.ME_ROUTER.get().defaultBlockState();
        RandomSource rand = RandomSource.create(0);
        // The wrapper reports exactly two render types in this order, cutout for the body and
        // cutoutMipped for the glow, and each layer's quads are then fetched separately.
        assertEquals(List.of(RenderType.cutout(), RenderType.cutoutMipped()),
                model.getRenderTypes(state, rand, ModelData.EMPTY).asList());
        List<BakedQuad> glow = model.getQuads(state, null, rand, ModelData.EMPTY, RenderType.cutoutMipped());
        assertEquals(Set.of("block/router_side_me", "block/router_antenna_me"), sprites(glow));
        for (BakedQuad q : glow) assertEquals(FULL_BRIGHT, q.getVertices()[6], "glow quads are full bright");
        List<BakedQuad> body = model.getQuads(state, null, rand, ModelData.EMPTY, RenderType.cutout());
        assertEquals(Set.of("block/router_body_me"), sprites(body));
        assertEquals(1.002f, maxX(body), 1e-6, "the body's sides move out past the smaller glow band on them");
    }

    @Test
    void theReceiverModelShowsItsLinkOnlineStateAndArms() {
        TestWorld w = new TestWorld();
        w.network(false);
        AbstractMeRouterBlockEntity router = w.router(pos(0, 64, 0), ModBlocks.ME_ROUTER.get());
        // The receiver at (2, 64, 2) has the router at (0, 64, 0) to link it and a smart cable on
        // its east side at (3, 64, 2) for its arm to reach.
        BlockPos at = pos(2, 64, 2);
        w.place(at, ModBlocks.ME_RECEIVER.get());
        w.cable(false, pos(3, 64, 2));
        w.tick(40);
        BakedModel model = model("me_receiver", "");
        var client = (AbstractMeReceiverBlockEntity) Minecraft.getInstance().level.getBlockEntity(at);
        BlockState state = ModBlocks.ME_RECEIVER.get().defaultBlockState();
        // Quads are built from the client-side entity's model data, so they reflect only the state
        // synced from the server.
        List<BakedQuad> linked = model.getQuads(state, null, RandomSource.create(0), client.getModelData(), RenderType.cutout());
        Set<String> names = sprites(linked);
        assertTrue(names.contains("block/receiver_status_me_on"), "online: the core's state texture is swapped: " + names);
        assertTrue(names.contains("block/receiver_side_me_glow"), "linked: the lit glow");
        assertTrue(linked.stream().filter(q -> q.getSprite().contents().name().getPath().equals("block/receiver_side_me_glow"))
                .allMatch(q -> q.getVertices()[6] == FULL_BRIGHT));
        // 21/16 is 1.3125, so the arm runs five sixteenths past the east face into the
        // neighbouring block's space.
        assertEquals(21 / 16f, maxX(linked), 1e-6, "the east arm reaches into the smart cable beside it");

        router.unlink(at);
        // After the unlink and twelve ticks the same client entity is read again, and its model
        // data must now select the unlit glow texture.
        w.tick(12);
        Set<String> unlinked = sprites(model.getQuads(state, null, RandomSource.create(0), client.getModelData(),
                RenderType.cutout()));
        assertTrue(unlinked.contains("block/receiver_side_me_glow_off"), unlinked.toString());
    }
}
