// Stand-in for AE2: the AE2 mod itself, loaded by the stand-in loader beside the add-on; registers the stand-in's
// AE2 blocks, items and block entities and exposes its block entities as grid node hosts.
package appeng.core;

import appeng.api.AECapabilities;
import appeng.client.render.cablebus.CableBusModel;
import appeng.core.definitions.AEBlockEntities;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.me.Grid;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

@Mod("ae2")
public final class AppEng {
    public AppEng(IEventBus modBus, Dist dist) {
        AEBlocks.DR.register(modBus);
        AEItems.DR.register(modBus);
        AEBlockEntities.DR.register(modBus);
        modBus.addListener(AppEng::registerCapabilities);
        if (dist.isClient()) {
            modBus.addListener(ModelEvent.RegisterGeometryLoaders.class,
                    event -> event.register(ResourceLocation.fromNamespaceAndPath("ae2", "cable_bus"), CableBusModel.LOADER));
        }
        // Grids reassign channels and report state changes at the end of each server tick.
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> Grid.tickAll());
    }

    @SuppressWarnings("unchecked")
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        for (var holder : AEBlockEntities.nodeHosts()) {
            event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, (BlockEntityType<BlockEntity>) holder.get(),
                    (be, side) -> (appeng.api.networking.IInWorldGridNodeHost) be);
        }
    }
}
