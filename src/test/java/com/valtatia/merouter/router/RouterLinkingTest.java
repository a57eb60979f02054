/*
 * Checks that each router tier links the drives in its range and that they then get channels
 * through it. It also checks how link statuses follow cabling, ownership by another router,
 * channel need and loss of power. Finally, it checks that placing or breaking a block near a
 * router makes it rescan early. Each test starts from linkDrives, which builds a network, a router
 * at ROUTER and the three drives in DRIVES, and ticks the world before returning.
 */
package com.valtatia.merouter.router;

import static com.valtatia.merouter.TestWorld.pos;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.networking.IInWorldGridNodeHost;
import appeng.core.definitions.AEBlocks;

import com.valtatia.merouter.MERouterConfig;
import com.valtatia.merouter.TestWorld;
import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.registry.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class RouterLinkingTest {
    private static final BlockPos ROUTER = pos(0, 64, 0);
    /**
     * Three drives at different heights around ROUTER, each within range of every tier, as the
     * first test asserts.
     */
    private static final List<BlockPos> DRIVES = List.of(pos(2, 64, 2), pos(-2, 65, 1), pos(1, 62, -2));

    /**
     * True when the device's top-face grid node is online, which the tests take as the drive
     * having its channel.
     */
    private static boolean online(TestWorld w, BlockPos device) {
        return ((IInWorldGridNodeHost) w.level.getBlockEntity(device)).getGridNode(Direction.UP).isOnline();
    }

    private static AbstractMeRouterBlockEntity linkDrives(TestWorld w, Block tier, boolean dense) {
        w.network(dense);
        AbstractMeRouterBlockEntity router = w.router(ROUTER, tier);
        for (BlockPos d : DRIVES) w.place(d, AEBlocks.DRIVE.get());
        w.tick(40);
        return router;
    }

    @Test
    void eachTierLinksTheDevicesInItsRangeAndTheyGetChannelsThroughIt() {
        double[][] energy = {
            {MERouterConfig.ME_ROUTER_BASE_ENERGY.get(), MERouterConfig.ME_ROUTER_ENERGY_PER_CONNECTION.get()},
            {MERouterConfig.DENSE_ME_ROUTER_BASE_ENERGY.get(), MERouterConfig.DENSE_ME_ROUTER_ENERGY_PER_CONNECTION.get()},
            {MERouterConfig.MYSTIC_ME_ROUTER_BASE_ENERGY.get(), MERouterConfig.MYSTIC_ME_ROUTER_ENERGY_PER_CONNECTION.get()}};
        Block[] tiers = {ModBlocks.ME_ROUTER.get(), ModBlocks.DENSE_ME_ROUTER.get(), ModBlocks.MYSTIC_ME_ROUTER.get()};
        // Expected available channels per tier, in the same order as tiers.
        int[] available = {8, 32, 32};
        for (int t = 0; t < tiers.length; t++) {
            TestWorld w = new TestWorld();
            // Dense cable is used for every tier but the first, since t > 0.
            AbstractMeRouterBlockEntity router = linkDrives(w, tiers[t], t > 0);
            for (BlockPos d : DRIVES) {
                assertEquals(LinkStatus.LINKED, router.getStatusSnapshot().get(d), tiers[t] + " " + d);
                assertTrue(online(w, d), "the drive has its channel through the router");
                assertEquals(1, router.getUsedChannelsFor(d));
            }
            assertEquals(3, router.getUsedChannels());
            assertEquals(available[t], router.getAvailableChannels(), tiers[t].toString());
            // Router energy is the base plus one per-connection share per linked drive, with three
            // drives here.
            assertEquals(energy[t][0] + 3 * energy[t][1], router.getTotalEnergyUsage(), 1e-9);
            // The router block state's ONLINE property must be set as well as the block entity's
            // own fields.
            assertTrue(w.level.getBlockState(ROUTER).getValue(com.valtatia.merouter.block.AbstractMeRouterBlock.ONLINE));
        }
    }

    @Test
    void statusesFollowOwnershipWiringChannelNeedAndPower() {
        TestWorld w = new TestWorld();
        AbstractMeRouterBlockEntity router = linkDrives(w, ModBlocks.ME_ROUTER.get(), false);
        BlockPos wired = pos(1, 64, -1);
        BlockPos cell = pos(-2, 63, 0);
        w.place(wired, AEBlocks.DRIVE.get());
        w.place(cell, AEBlocks.ENERGY_CELL.get());
        // A second router beside the cable reaches the first router's drive at (2, 64, 2) too.
        AbstractMeRouterBlockEntity second = w.router(pos(3, 64, 0), ModBlocks.ME_ROUTER.get());
        // The cable chain runs from under wired to under the second router at (3, 64, 0), putting
        // both on one cable; wired is then reported as WIRED.
        w.cable(false, pos(1, 63, -1), pos(2, 63, -1), pos(3, 63, -1), pos(3, 63, 0));
        w.tick(110);
        assertEquals(LinkStatus.WIRED, router.getStatusSnapshot().get(wired));
        // The energy cell needs no channel, so it is reported as NO_CHANNEL and left unlinked.
        assertEquals(LinkStatus.NO_CHANNEL, router.getStatusSnapshot().get(cell));
        assertFalse(router.isLinked(cell));
        // The first router keeps DRIVES.get(0), and the second router reports that drive as
        // OTHER_ROUTER.
        assertEquals(LinkStatus.OTHER_ROUTER, second.getStatusSnapshot().get(DRIVES.get(0)));
        assertTrue(router.isLinked(DRIVES.get(0)));

        // Removing the block at (-1, 64, -10) from the built network is expected to take the
        // router offline, which also drops its connection count to 0.
        w.level.removeBlock(pos(-1, 64, -10), false);
        w.tick(40);
        for (BlockPos d : DRIVES) assertEquals(LinkStatus.ROUTER_OFFLINE, router.getStatusSnapshot().get(d));
        assertEquals(0, router.getConnectionCount());
        assertFalse(router.isNetworkOnline());
    }

    @Test
    void placingOrBreakingABlockInRangeMakesTheRouterRescan() {
        TestWorld w = new TestWorld();
        AbstractMeRouterBlockEntity router = linkDrives(w, ModBlocks.ME_ROUTER.get(), false);
        BlockPos quiet = pos(-2, 62, 2);
        BlockPos placed = pos(2, 66, 0);
        // Placing a drive with setBlock skips the player placement event, so 12 ticks later the
        // router has still not linked it.
        w.level.setBlock(quiet, AEBlocks.DRIVE.get().defaultBlockState(), Block.UPDATE_ALL);
        w.tick(12);
        assertFalse(router.isLinked(quiet), "without an event the router waits for its next regular scan");

        // Stone under placed gives a face to click, and the drive is then placed by the player's
        // item use, which triggers the rescan.
        w.place(placed.below(), Blocks.STONE);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AEBlocks.DRIVE.get().asItem()));
        w.player.gameMode.useItemOn(w.player, w.level, w.player.getMainHandItem(), InteractionHand.MAIN_HAND,
                TestWorld.hit(placed.below(), Direction.UP));
        w.tick(12);
        assertTrue(router.isLinked(placed));
        // The rescan caused by the placed drive also picks up quiet.
        assertTrue(router.isLinked(quiet));

        w.player.gameMode.destroyBlock(placed);
        w.tick(12);
        // After placed is broken it is gone from the status map entirely, and four connections
        // remain: the three DRIVES and quiet.
        assertFalse(router.getStatusSnapshot().containsKey(placed));
        assertEquals(4, router.getConnectionCount());
    }
}
