package com.valtatia.merouter.client;

import com.valtatia.merouter.block.AbstractMeRouterBlock;
import com.valtatia.merouter.client.render.EmissiveModelWrapper;
import com.valtatia.merouter.client.render.LinkToolLaserRenderer;
import com.valtatia.merouter.client.render.MeReceiverCableBusGeometry;
import com.valtatia.merouter.client.render.MeRouterRangeRenderer;
import com.valtatia.merouter.client.screen.MeRouterScreen;
import com.valtatia.merouter.registry.ModBlockEntities;
import com.valtatia.merouter.registry.ModMenus;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-only registration: menu screens, block-entity renderers, the receiver geometry loader and the
 * emissive wrapping of the glowing block models.
 */
@EventBusSubscriber(modid = "merouter", value = Dist.CLIENT)
public final class ClientSetup {

    private ClientSetup() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The laser renderer listens on the game event bus, so it is registered there explicitly.
        NeoForge.EVENT_BUS.register(LinkToolLaserRenderer.class);
    }

    @SubscribeEvent
    public static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        // Menus of this type open this screen on the client. Without this mapping the menu would
        // have no screen.
        event.register(ModMenus.ME_ROUTER.get(), MeRouterScreen::new);
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Only the three router types get the range renderer. The receivers are drawn through the
        // cable-bus geometry loader below.
        event.registerBlockEntityRenderer(ModBlockEntities.ME_ROUTER.get(), MeRouterRangeRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.DENSE_ME_ROUTER.get(), MeRouterRangeRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.MYSTIC_ME_ROUTER.get(), MeRouterRangeRenderer::new);
    }

    @SubscribeEvent
    public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        // The router and receiver block models carry the glow sprites GlowQuads picks out. Receiver models build
        // new quad lists on every call and keep their own layers, so they get the glow alone.
        event.getModels().replaceAll((id, model) -> {
            if (!"merouter".equals(id.id().getNamespace()) || "inventory".equals(id.getVariant())) return model;
            boolean router = BuiltInRegistries.BLOCK.get(id.id()) instanceof AbstractMeRouterBlock;
            return new EmissiveModelWrapper(model, router, router);
        });
    }

    @SubscribeEvent
    public static void onRegisterGeometryLoaders(ModelEvent.RegisterGeometryLoaders event) {
        // Block models select this loader by this exact id. Renaming it breaks every model that
        // names it as its loader.
        event.register(ResourceLocation.fromNamespaceAndPath("merouter", "cable_bus_receiver"),
                MeReceiverCableBusGeometry.Loader.INSTANCE);
    }

}
