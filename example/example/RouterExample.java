/*
 * Builds a small ME network on a fresh integrated server and prints what a router beside it has
 * linked. A controller and a creative energy cell sit side by side. Three smart-cable buses run
 * from the controller along z to a router at z = 4. Three drives are placed a few blocks from the
 * router, each touching none of those blocks. The server is then ticked so the router can update.
 * Finally the router's range, online state, each link with its status and channel use, and the
 * channel and energy totals are printed.
 */
package example;

import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;

import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.registry.ModBlocks;
import com.valtatia.merouter.router.LinkStatus;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

/**
 * The host's part: a server and its client with the mod loaded, a small ME network (controller,
 * creative energy cell, a smart cable) with three drives around it, and a router beside the cable.
 * After a few seconds of game time it prints the router's links.
 */
public final class RouterExample {
    private RouterExample() {}

    public static void run() {
        IntegratedServer server = new IntegratedServer(Minecraft.getInstance());
        ServerLevel level = server.overworld();
        level.setBlock(new BlockPos(0, 64, 0), AEBlocks.CONTROLLER.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(new BlockPos(-1, 64, 0), AEBlocks.CREATIVE_ENERGY_CELL.get().defaultBlockState(), Block.UPDATE_ALL);
        // Cables at z = 1, 2 and 3 join the controller at z = 0 to the router at z = 4 in one
        // straight line.
        for (int z = 1; z <= 3; z++) {
            BlockPos pos = new BlockPos(0, 64, z);
            // The cast relies on the cable bus block having created its block entity during
            // setBlock; the null side makes the smart cable the bus's centre part.
            level.setBlock(pos, AEBlocks.CABLE_BUS.get().defaultBlockState(), Block.UPDATE_ALL);
            ((CableBusBlockEntity) level.getBlockEntity(pos)).addPart(AEItems.SMART_CABLE.get(), null, null);
        }
        BlockPos routerPos = new BlockPos(0, 64, 4);
        level.setBlock(routerPos, ModBlocks.ME_ROUTER.get().defaultBlockState(), Block.UPDATE_ALL);
        // The drives sit at offsets (2,0,2), (-2,1,1) and (1,-2,-1) from the router, so none of
        // them touches the cable line or the router.
        for (BlockPos drive : new BlockPos[] {new BlockPos(2, 64, 6), new BlockPos(-2, 65, 5), new BlockPos(1, 62, 3)}) {
            level.setBlock(drive, AEBlocks.DRIVE.get().defaultBlockState(), Block.UPDATE_ALL);
        }
        // A hundred ticks, five seconds at the usual twenty ticks per second, run before anything
        // is read.
        for (int i = 0; i < 100; i++) server.tick();

        // The cast holds only if the router block created its router block entity at this
        // position.
        AbstractMeRouterBlockEntity router = (AbstractMeRouterBlockEntity) level.getBlockEntity(routerPos);
        System.out.println(level.getBlockState(routerPos).getBlock().getName().getString() + " at " + str(routerPos)
                + ", range " + router.getRange() + ", online " + router.isNetworkOnline());
        // Each link prints the registry id of the block at the linked position, its status and the
        // channels it uses.
        for (Map.Entry<BlockPos, LinkStatus> e : router.getStatusSnapshot().entrySet()) {
            System.out.println("  " + BuiltInRegistries.BLOCK.getKey(level.getBlockState(e.getKey()).getBlock()) + " at "
                    + str(e.getKey()) + ": " + e.getValue() + ", channels " + router.getUsedChannelsFor(e.getKey()));
        }
        System.out.println("channels " + router.getUsedChannels() + "/" + router.getAvailableChannels()
                + ", energy " + router.getTotalEnergyUsage() + " AE/t");
    }

    /**
     * Formats a position as "x,y,z", for example 0,64,4 for the router.
     */
    private static String str(BlockPos p) {
        return p.getX() + "," + p.getY() + "," + p.getZ();
    }
}
