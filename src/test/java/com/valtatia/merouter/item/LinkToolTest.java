/*
 * Drives the router link tool through a test world. It covers binding by sneak-use on a router,
 * toggling manual links on devices, taking a device over from another router, reports for a
 * missing router or another dimension, the router picker opened by use in the air, and the
 * server's checks on a bind packet. The binding lives on the item stack: it is read back through
 * getBoundPos and shown as foil and a tooltip line. Each test builds its own world with the shared
 * network helper.
 */
package com.valtatia.merouter.item;

import static com.valtatia.merouter.TestWorld.pos;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.core.definitions.AEBlocks;

import com.valtatia.merouter.TestWorld;
import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.client.screen.RouterSelectScreen;
import com.valtatia.merouter.network.ModNetwork;
import com.valtatia.merouter.network.RouterBindPacket;
import com.valtatia.merouter.registry.ModBlocks;
import com.valtatia.merouter.registry.ModItems;
import com.valtatia.merouter.router.LinkStatus;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class LinkToolTest {
    private static final BlockPos ROUTER = pos(0, 64, 0);
    private static final BlockPos DRIVE = pos(2, 65, 1);

    /**
     * Sets up one router at ROUTER with its auto-connect setting flipped before any tick. It
     * places a drive in range, an energy cell, and a drive at x 6 that the tool later reports as
     * out of range.
     */
    private static AbstractMeRouterBlockEntity network(TestWorld w) {
        w.network(false);
        AbstractMeRouterBlockEntity router = w.router(ROUTER, ModBlocks.ME_ROUTER.get());
        router.toggleAutoConnect();
        w.place(DRIVE, AEBlocks.DRIVE.get());
        w.place(pos(-2, 64, 2), AEBlocks.ENERGY_CELL.get());
        w.place(pos(6, 64, 0), AEBlocks.DRIVE.get());
        w.tick(30);
        return router;
    }

    @Test
    void sneakUseBindsToARouterAndToggleLinksDevices() {
        TestWorld w = new TestWorld();
        AbstractMeRouterBlockEntity router = network(w);
        ItemStack tool = new ItemStack(ModItems.ROUTER_LINK_TOOL.get());
        assertFalse(tool.hasFoil());
        // An unbound tool has no foil, and the second line of its tooltip tells how to bind it.
        assertEquals(List.of("Router Link Tool", "Not bound: sneak-use on a router"), TestWorld.tooltip(tool));
        // Sneak-using a device before binding is refused with a message instead of making a link.
        w.use(tool, DRIVE, true);
        assertEquals("The link tool is not bound to a router here", w.lastMessage());

        // Sneak-use on the router stores its position on the stack; from then on the stack shows
        // foil and the bound position in its tooltip.
        w.use(tool, ROUTER, true);
        assertEquals("Link tool bound to the router at 0, 64, 0", w.lastMessage());
        assertTrue(tool.hasFoil());
        assertEquals("Bound to router at 0, 64, 0", TestWorld.tooltip(tool).get(1));

        // With the tool bound, each sneak-use on the same device toggles it: the first use makes a
        // MANUAL link, the second removes it.
        w.use(tool, DRIVE, true);
        assertEquals("Linked", w.lastMessage());
        assertEquals(LinkStatus.MANUAL, router.getStatusSnapshot().get(DRIVE));
        w.use(tool, DRIVE, true);
        assertEquals("Unlinked", w.lastMessage());
        assertFalse(router.isLinked(DRIVE));

        // The drive at x 6 is refused as out of range, and the energy cell is refused as needing
        // no channel.
        w.use(tool, pos(6, 64, 0), true);
        assertEquals("Out of the router's range", w.lastMessage());
        w.use(tool, pos(-2, 64, 2), true);
        assertEquals("This device needs no channel", w.lastMessage());

        // Sneak-use in the air clears the binding instead of opening the picker.
        w.useInAir(tool, true);
        assertEquals("Link tool unbound", w.lastMessage());
        assertNull(RouterLinkToolItem.getBoundPos(tool));
    }

    @Test
    void aDeviceHeldByAnotherRouterIsTakenOver() {
        TestWorld w = new TestWorld();
        AbstractMeRouterBlockEntity router = network(w);
        AbstractMeRouterBlockEntity other = w.router(pos(3, 64, -1), ModBlocks.ME_ROUTER.get());
        w.cable(false, pos(1, 64, -1), pos(2, 64, -1));
        w.tick(120);
        assertTrue(other.isLinked(DRIVE));
        ItemStack tool = new ItemStack(ModItems.ROUTER_LINK_TOOL.get());
        // bindTo writes the binding directly, skipping the sneak-use step.
        RouterLinkToolItem.bindTo(tool, ROUTER, w.level);
        w.use(tool, DRIVE, true);
        assertEquals("Linked", w.lastMessage());
        assertTrue(router.isLinked(DRIVE));
        assertFalse(other.isLinked(DRIVE));
        assertEquals(LinkStatus.OTHER_ROUTER, other.getStatusSnapshot().get(DRIVE));
    }

    @Test
    void aMissingRouterOrAnotherDimensionIsReported() {
        TestWorld w = new TestWorld();
        network(w);
        ItemStack tool = new ItemStack(ModItems.ROUTER_LINK_TOOL.get());
        RouterLinkToolItem.bindTo(tool, ROUTER, w.level);
        Level nether = w.server.getLevel(Level.NETHER);
        // A drive placed at the same coordinates in the nether makes the use hit a device rather
        // than air.
        nether.setBlock(DRIVE, AEBlocks.DRIVE.get().defaultBlockState(), 3);
        w.player.setLevel(nether);
        w.use(tool, DRIVE, true);
        assertEquals("The link tool is not bound to a router here", w.lastMessage());
        w.player.setLevel(w.level);
        w.level.removeBlock(ROUTER, false);
        w.use(tool, DRIVE, true);
        assertEquals("The bound router is not there", w.lastMessage());
    }

    @Test
    void useInTheAirListsNearRoutersAndAClickBindsTheTool() {
        TestWorld w = new TestWorld();
        network(w);
        // With the player later at z 9.5, the dense router at z 12 is about 3 blocks away and the
        // ME router at z 0 about 9. The one at z 30 is about 20 away, beyond the 16 blocks the
        // assert message names, so it is left out of the list.
        w.router(pos(0, 64, 12), ModBlocks.DENSE_ME_ROUTER.get());
        w.router(pos(0, 64, 30), ModBlocks.ME_ROUTER.get());
        w.tick(2);
        w.player.setPos(0.5, 64, 9.5);
        ItemStack tool = new ItemStack(ModItems.ROUTER_LINK_TOOL.get());
        // A plain use in the air, without sneaking, opens the picker on the client.
        w.useInAir(tool, false);
        assertInstanceOf(RouterSelectScreen.class, Minecraft.getInstance().screen);
        List<String> texts = com.valtatia.merouter.TestWorld.texts();
        assertEquals(List.of("Select a router", "Dense ME Router", "0, 64, 12", "Offline", "ME Router", "0, 64, 0", "Online"),
                texts, "routers within 16 blocks, nearest first");

        // Clicking the ME Router entry closes the screen and binds the tool in the main hand to
        // ROUTER.
        com.valtatia.merouter.TestWorld.click("ME Router");
        assertNull(Minecraft.getInstance().screen);
        assertEquals(ROUTER, RouterLinkToolItem.getBoundPos(w.player.getItemInHand(InteractionHand.MAIN_HAND)));
    }

    @Test
    void theServerChecksABindRequest() {
        TestWorld w = new TestWorld();
        network(w);
        ItemStack tool = new ItemStack(ModItems.ROUTER_LINK_TOOL.get());
        w.player.setItemInHand(InteractionHand.MAIN_HAND, tool);
        // At z 20.5 the player is about 20 blocks from the router, so the request is answered with
        // the missing-router message.
        w.player.setPos(0.5, 64, 20.5);
        ModNetwork.sendToServer(new RouterBindPacket(ROUTER));
        assertEquals("The bound router is not there", w.lastMessage(), "too far away");
        w.player.setPos(0.5, 64, 2.5);
        w.level.unloadChunkAt(ROUTER);
        ModNetwork.sendToServer(new RouterBindPacket(ROUTER));
        assertNull(RouterLinkToolItem.getBoundPos(tool), "not loaded");
        w.level.loadChunkAt(ROUTER);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AEBlocks.DRIVE.get().asItem()));
        // Counting messages before the send shows that a packet sent without a tool in hand gets
        // no reply at all.
        int messages = w.player.getMessages().size();
        ModNetwork.sendToServer(new RouterBindPacket(ROUTER));
        assertEquals(messages, w.player.getMessages().size(), "no link tool in hand, no answer");
        w.player.setItemInHand(InteractionHand.MAIN_HAND, tool);
        ModNetwork.sendToServer(new RouterBindPacket(ROUTER));
        assertEquals(ROUTER, RouterLinkToolItem.getBoundPos(tool));
    }
}
