/*
 * Checks channel capacity and energy. A base router links at most eight devices on its own and
 * flags the rest as NO_CAPACITY, while a manual link may pass that limit and leave one device
 * without a channel. A mystic router pools channels from two dense cables to serve forty drives,
 * and a dense router caps its used count when touching drives form their own grid. The last test
 * checks the energy a router adds to its grid.
 */
package com.valtatia.merouter.router;

import static com.valtatia.merouter.TestWorld.pos;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.core.definitions.AEBlocks;

import com.valtatia.merouter.MERouterConfig;
import com.valtatia.merouter.TestWorld;
import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

class RouterCapacityTest {
    /**
     * Reads the grid node a device exposes on its top face; drives and the controller node are
     * both read this way.
     */
    private static IGridNode node(TestWorld w, BlockPos pos) {
        return ((IInWorldGridNodeHost) w.level.getBlockEntity(pos)).getGridNode(Direction.UP);
    }

    @Test
    void aRouterOfEightLinksEightAndFlagsAManualLinkBeyondIt() {
        TestWorld w = new TestWorld();
        w.network(false);
        AbstractMeRouterBlockEntity router = w.router(pos(0, 64, 0), ModBlocks.ME_ROUTER.get());
        List<BlockPos> drives = new ArrayList<>();
        // Nine drives on a 3 by 3 layout at y 66, two blocks apart from x -2 to 2 and z -2 to 2: i
        // = 4 gives (0, 66, 0) and i = 8 gives (2, 66, 2). The gap of one block means no two
        // drives touch.
        for (int i = 0; i < 9; i++) drives.add(pos(-2 + 2 * (i % 3), 66, -2 + 2 * (i / 3)));
        for (BlockPos d : drives) w.place(d, AEBlocks.DRIVE.get());
        w.tick(40);
        long linked = drives.stream().filter(router::isLinked).count();
        // Which drive is left over is not fixed by the test, so it takes the first unlinked one.
        BlockPos left = drives.stream().filter(d -> !router.isLinked(d)).findFirst().orElseThrow();
        assertEquals(8, linked);
        assertEquals(LinkStatus.NO_CAPACITY, router.getStatusSnapshot().get(left));
        assertEquals(8, router.getUsedChannels());

        // A ninth link forced past the limit of eight holds, but exactly one drive then fails its
        // channel requirement.
        router.linkManual(left);
        w.tick(40);
        assertTrue(router.isLinked(left), "a manual link ignores capacity");
        long starved = drives.stream().filter(d -> !node(w, d).meetsChannelRequirements()).count();
        assertEquals(1, starved);
        // The client-side copy of the router, read from the client level, lists all nine links and
        // marks one of them as over capacity.
        var client = (AbstractMeRouterBlockEntity) Minecraft.getInstance().level.getBlockEntity(pos(0, 64, 0));
        assertEquals(1, client.getClientOverCapacityLinks().size(), "the client copy flags the link short of a channel");
        assertEquals(9, client.getClientLinks().size());
    }

    @Test
    void theMysticPoolGivesMoreDevicesChannelsThanOneFaceNodeHolds() {
        TestWorld w = new TestWorld();
        w.network(true);
        // A second dense cable reaches the router's east face from the controller.
        for (int z = -10; z <= 0; z++) w.cable(true, pos(2, 64, z));
        // Only two pieces at x 1: one at z -10 and one at z 0 touching the router's east face,
        // joining both ends of the x 2 column.
        w.cable(true, pos(1, 64, -10), pos(1, 64, 0));
        AbstractMeRouterBlockEntity router = w.router(pos(0, 64, 0), ModBlocks.MYSTIC_ME_ROUTER.get());
        List<BlockPos> drives = new ArrayList<>();
        // Forty drives spaced two apart: nine per row in x from -8 to 8, four rows in y from 66 to
        // 72, and a second layer at z 6 from i = 36. For example, i = 35 gives (8, 72, 4) and i =
        // 39 gives (-2, 66, 6).
        for (int i = 0; i < 40; i++) drives.add(pos(-8 + 2 * (i % 9), 66 + 2 * ((i / 9) % 4), 4 + 2 * (i / 36)));
        for (BlockPos d : drives) w.place(d, AEBlocks.DRIVE.get());
        w.tick(80);
        // Available channels reach 64, against 32 for the same tier in RouterLinkingTest. All
        // forty drives come online, more than 32 channels could serve.
        assertEquals(64, router.getAvailableChannels());
        for (BlockPos d : drives) {
            assertTrue(router.isLinked(d), d.toString());
            assertTrue(node(w, d).isOnline(), d + " has a channel");
        }
        assertEquals(40, router.getUsedChannels());
    }

    @Test
    void aDenseRouterCountsItsChannelsAgainOnceTouchingDrivesJoinItsGrid() {
        TestWorld w = new TestWorld();
        w.network(true);
        AbstractMeRouterBlockEntity router = w.router(pos(0, 64, 0), ModBlocks.DENSE_ME_ROUTER.get());
        // Forty drives in one touching slab form a grid of their own, larger than the router's.
        for (int i = 0; i < 40; i++) w.place(pos(-4 + i % 8, 66, 2 + i / 8), AEBlocks.DRIVE.get());
        w.tick(80);
        // Used channels stop at 32, matching the available count, even though forty drives are in
        // range.
        assertEquals(32, router.getUsedChannels());
        assertEquals(32, router.getAvailableChannels());
    }

    @Test
    void theRouterDrawsBasePlusPerLinkOnItsGrid() {
        TestWorld w = new TestWorld();
        w.network(false);
        AbstractMeRouterBlockEntity router = w.router(pos(0, 64, 0), ModBlocks.ME_ROUTER.get());
        w.place(pos(2, 64, 2), AEBlocks.DRIVE.get());
        w.place(pos(-2, 64, 2), AEBlocks.DRIVE.get());
        w.tick(30);
        // The router's own draw is its base plus one per-connection share for each of the two
        // drives.
        double routerDraw = MERouterConfig.ME_ROUTER_BASE_ENERGY.get() + 2 * MERouterConfig.ME_ROUTER_ENERGY_PER_CONNECTION.get();
        assertEquals(routerDraw, router.getTotalEnergyUsage(), 1e-9);
        // Controller 3 AE/t, two drives at 2 AE/t each, cables and the cell nothing.
        double grid = node(w, pos(0, 64, -10)).getGrid().getEnergyService().getIdlePowerUsage();
        assertEquals(3 + 2 * 2 + routerDraw, grid, 1e-9);
    }
}
