/*
 * Checks the mod as loaded before any test class by the launcher session listener, which loads it
 * as a client. The first test checks registrations: blocks, block entities, items, menu, tab and
 * attachment, payloads in both directions, mod order, menu screen, block entity renderers, the
 * receiver geometry loader and the tooltip provider counts. The second test edits the common
 * config file, reloads it, checks the new values including clamping, and restores the file. The
 * third test creates a grid node and checks that the wireless limiter takes its channels from 8 to
 * 1 and back.
 */
package com.valtatia.merouter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;

import com.valtatia.merouter.client.render.MeReceiverCableBusGeometry;
import com.valtatia.merouter.registry.ModBlockEntities;
import com.valtatia.merouter.registry.ModMenus;
import com.valtatia.merouter.router.WirelessChannelLimiter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.MixinLauncher;
import net.neoforged.neoforge.client.model.geometry.GeometryLoaderManager;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;

import snownee.jade.impl.WailaRegistrar;

class StartTest {
    /**
     * Builds an id in the mod's merouter namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("merouter", path);
    }

    private static void assertRegistered(Registry<?> registry, String... paths) {
        // A registry returns null for an unknown id, and the failure message names both the
        // registry and the missing path.
        for (String path : paths) assertNotNull(registry.get(id(path)), registry.key().location() + " lacks " + path);
    }

    @Test
    void startingTheModRegistersItsContentPayloadsAndClientParts() {
        // Each name serves three times: as a block, as a block entity type and as a block item.
        String[] blocks = {"me_router", "dense_me_router", "mystic_me_router", "me_receiver", "dense_me_receiver"};
        assertRegistered(BuiltInRegistries.BLOCK, blocks);
        assertRegistered(BuiltInRegistries.BLOCK_ENTITY_TYPE, blocks);
        assertRegistered(BuiltInRegistries.ITEM, blocks);
        assertRegistered(BuiltInRegistries.ITEM, "me_receiver_cable", "dense_me_receiver_cable", "router_link_tool",
                "dense_me_router_upgrade", "mystic_me_router_upgrade");
        assertRegistered(BuiltInRegistries.MENU, "me_router");
        assertRegistered(BuiltInRegistries.CREATIVE_MODE_TAB, "main");
        assertRegistered(NeoForgeRegistries.ATTACHMENT_TYPES, "me_router_ownership");
        // The true group holds payloads the server sends, such as router_list; the false group
        // below holds those sent to the server.
        for (String p : List.of("router_status", "router_list")) assertTrue(NetworkRegistry.isRegistered(true, id(p)), p);
        for (String p : List.of("router_action", "router_bind", "router_set_range")) {
            assertTrue(NetworkRegistry.isRegistered(false, id(p)), p);
        }
        // Checks the exact list of loaded mods and their order: ae2 first, then merouter.
        assertEquals(List.of("ae2", "merouter"), ModLoader.getMods().stream().map(m -> m.getModId()).toList());

        assertNotNull(MenuScreens.getConstructor(ModMenus.ME_ROUTER.get()));
        assertNotNull(BlockEntityRenderers.getProvider(ModBlockEntities.ME_ROUTER.get()));
        assertNotNull(BlockEntityRenderers.getProvider(ModBlockEntities.DENSE_ME_ROUTER.get()));
        assertNotNull(BlockEntityRenderers.getProvider(ModBlockEntities.MYSTIC_ME_ROUTER.get()));
        // Unlike the three router tiers, the receiver has no block entity renderer.
        assertNull(BlockEntityRenderers.getProvider(ModBlockEntities.ME_RECEIVER.get()));
        assertSame(MeReceiverCableBusGeometry.Loader.INSTANCE, GeometryLoaderManager.get(id("cable_bus_receiver")));
        assertEquals(4, WailaRegistrar.INSTANCE.serverProviderCount());
        assertEquals(5, WailaRegistrar.INSTANCE.clientProviderCount());
    }

    @Test
    void energyConfigIsReadFromItsFileAfterLoading() throws Exception {
        // Checks the default before the file is edited.
        assertEquals(4.0, MERouterConfig.ME_ROUTER_ENERGY_PER_CONNECTION.get());
        Path file = ModLoader.configDir().resolve("merouter-common.toml");
        // The file's text is kept so the finally block can restore it and reload, even when an
        // assertion fails, leaving the other tests unaffected.
        String original = Files.readString(file);
        try {
            // The replacements need these exact default lines in the file; if a line differs,
            // replace leaves it alone and the assertions below fail.
            Files.writeString(file, original.replace("meRouterBaseEnergy = 10.0", "meRouterBaseEnergy = 12.5")
                    .replace("quantumEnergyMultiplier = 2.0", "quantumEnergyMultiplier = 500.0"));
            ModLoader.reloadConfigs();
            assertEquals(12.5, MERouterConfig.ME_ROUTER_BASE_ENERGY.get());
            // The file sets 500.0, but the value read back is 100.0, the top of the option's
            // range.
            assertEquals(100.0, MERouterConfig.QUANTUM_ENERGY_MULTIPLIER.get(), "a value past the range is held at its bound");
        } finally {
            Files.writeString(file, original);
            ModLoader.reloadConfigs();
        }
        // After the restore and reload, the base energy is back at its default of 10.0.
        assertEquals(10.0, MERouterConfig.ME_ROUTER_BASE_ENERGY.get());
    }

    @Test
    void mixinsLimitWirelessNodesToOneChannel() {
        // A null failure means the mixins were applied without error.
        assertNull(MixinLauncher.failure());
        // The node's owner is a bare object and its listener ignores every callback; only the
        // channel limit is under test.
        IManagedGridNode managed = GridHelper.createManagedNode(new Object(), (owner, node) -> { });
        managed.create(new ServerLevel(Level.OVERWORLD), null);
        IGridNode node = managed.getNode();
        // A new node allows 8 channels, limit lowers this to 1, and unlimit restores the original
        // 8.
        assertEquals(8, node.getMaxChannels());
        WirelessChannelLimiter.limit(node);
        assertEquals(1, node.getMaxChannels());
        WirelessChannelLimiter.unlimit(node);
        assertEquals(8, node.getMaxChannels());
        managed.destroy();
    }
}
