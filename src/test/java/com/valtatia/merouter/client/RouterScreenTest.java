/*
 * Opens the router's screen in a world with two channel-using drives and a channel-free energy
 * cell, then reads and clicks it through TestWorld's text and draw helpers. The tests cover what
 * the screen lists, that its buttons change the server-side router, and that a player out of reach
 * has requests ignored and the menu closed.
 */
package com.valtatia.merouter.client;

import static com.valtatia.merouter.TestWorld.pos;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.core.definitions.AEBlocks;

import com.valtatia.merouter.TestWorld;
import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.client.screen.MeRouterScreen;
import com.valtatia.merouter.menu.MeRouterMenu;
import com.valtatia.merouter.network.ModNetwork;
import com.valtatia.merouter.network.RouterActionPacket;
import com.valtatia.merouter.network.RouterSetRangePacket;
import com.valtatia.merouter.registry.ModBlocks;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class RouterScreenTest {
    private static final BlockPos ROUTER = pos(0, 64, 0);
    private static final BlockPos NEAR = pos(1, 65, 1);
    private static final BlockPos FAR = pos(-2, 66, 2);

    private static AbstractMeRouterBlockEntity openScreen(TestWorld w) {
        w.network(false);
        AbstractMeRouterBlockEntity router = w.router(ROUTER, ModBlocks.ME_ROUTER.get());
        w.place(NEAR, AEBlocks.DRIVE.get());
        w.place(FAR, AEBlocks.DRIVE.get());
        w.place(pos(2, 62, -1), AEBlocks.ENERGY_CELL.get());
        w.tick(30);
        // The player stands at (0.5, 65, 2.5), next to the router, which is what lets the later
        // move to (100, 65, 100) count as too far.
        w.player.setPos(0.5, 65, 2.5);
        // An empty hand on the router opens its menu, and the client screen then exists for the
        // texts and clicks below.
        w.use(ItemStack.EMPTY, ROUTER, false);
        return router;
    }

    @Test
    void usingARouterOpensItsScreenFilledByStatus() {
        TestWorld w = new TestWorld();
        AbstractMeRouterBlockEntity router = openScreen(w);
        assertInstanceOf(MeRouterMenu.class, w.player.containerMenu);
        MeRouterScreen screen = assertInstanceOf(MeRouterScreen.class, Minecraft.getInstance().screen);
        assertEquals(ROUTER, screen.getMenu().getRouterPos());
        List<String> texts = TestWorld.texts();
        assertTrue(texts.contains("ME Router"), texts.toString());
        assertTrue(texts.contains("Range: 7  Channels: 2/8  Energy: 18.0 AE/t"), texts.toString());
        assertTrue(texts.contains("1, 65, 1") && texts.contains("-2, 66, 2"));
        assertEquals(2, texts.stream().filter("Linked"::equals).count());
        assertEquals(2, texts.stream().filter("Unlink"::equals).count());
        assertFalse(texts.contains("2, 62, -1"), "devices needing no channel are not listed");
        // After setRange(5) this reads 5/7, so only the first number follows the set range.
        assertTrue(texts.contains("7/7"));

        router.setRange(5);
        w.tick(21);
        assertTrue(TestWorld.texts().contains("5/7"), "the screen is kept current");
    }

    @Test
    void theScreensButtonsChangeTheRouter() {
        TestWorld w = new TestWorld();
        AbstractMeRouterBlockEntity router = openScreen(w);
        // One press of minus takes the range from 7 to 5 and one press of plus back to 7, a step
        // of 2 each way.
        TestWorld.click("-");
        assertEquals(5, router.getRange());
        assertTrue(TestWorld.texts().contains("5/7"));
        TestWorld.click("+");
        assertEquals(7, router.getRange());

        TestWorld.click("Unlink");
        w.tick(2);
        assertEquals(1, router.getConnectionCount());
        // After Disconnected is clicked only the unlinked device shows a Link button and none
        // shows Unlink.
        TestWorld.click("Disconnected");
        List<String> texts = TestWorld.texts();
        assertEquals(1, texts.stream().filter("Link"::equals).count());
        assertFalse(texts.contains("Unlink"));
        TestWorld.click("Link");
        w.tick(2);
        assertEquals(2, router.getConnectionCount());
        TestWorld.click("All");

        // The two icon buttons sit at the panel's top right: range display, then auto-connect left of it.
        var panel = (net.minecraft.client.gui.GuiGraphics.Fill) TestWorld.draw().get(0);
        // The first drawn element is read as the panel fill; the range toggle sits 8 + 14 pixels
        // in from its right edge and the auto-connect toggle 16 further left, each clicked 2 right
        // and 6 down from that corner.
        int right = panel.x1() - 8 - 14;
        Minecraft.getInstance().screen.mouseClicked(right + 2, panel.y0() + 6, 0);
        assertTrue(router.isShowRange());
        Minecraft.getInstance().screen.mouseClicked(right - 16 + 2, panel.y0() + 6, 0);
        // Auto-connect starts on, so one click turns it off.
        assertFalse(router.isAutoConnect());
    }

    @Test
    void aPlayerTooFarAwayIsRefused() {
        TestWorld w = new TestWorld();
        AbstractMeRouterBlockEntity router = openScreen(w);
        w.player.setPos(100, 65, 100);
        ModNetwork.sendToServer(new RouterActionPacket(ROUTER, RouterActionPacket.Action.TOGGLE_RANGE, null));
        ModNetwork.sendToServer(new RouterSetRangePacket(ROUTER, 3));
        // The router is unchanged even before a tick runs.
        assertFalse(router.isShowRange());
        assertEquals(7, router.getRange());
        w.tick(1);
        // The menu is gone only after one server tick.
        assertNull(w.player.containerMenu);
        assertNull(Minecraft.getInstance().screen, "the client's screen closes with the menu");
    }
}
