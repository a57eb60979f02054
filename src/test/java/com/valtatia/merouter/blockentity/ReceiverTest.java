/*
 * Exercises the receiver block entity in a running TestWorld: its built-in cable part and channel
 * capacity, its link through a router and the channels and power it then carries, its takeover of
 * an existing cable bus, and the survival of its side parts across a save and load. Each test
 * builds a fresh world and ticks it before asserting, because grid joining, linking and client
 * sync happen only as the server ticks.
 */
package com.valtatia.merouter.blockentity;

import static com.valtatia.merouter.TestWorld.pos;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.parts.IPartHost;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.parts.networking.EnergyAcceptorPart;

import com.valtatia.merouter.MERouterConfig;
import com.valtatia.merouter.TestWorld;
import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.part.DenseMeReceiverCablePart;
import com.valtatia.merouter.part.MeReceiverCablePart;
import com.valtatia.merouter.registry.ModBlocks;
import com.valtatia.merouter.registry.ModItems;
import com.valtatia.merouter.router.LinkStatus;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.Test;

class ReceiverTest {
    private static final BlockPos RECEIVER = pos(2, 64, 2);
    private static final BlockPos BEHIND = pos(3, 64, 2);

    /**
     * Reads the node a host exposes on its west face; for BEHIND at (3, 64, 2) that is the face
     * toward the receiver at (2, 64, 2).
     */
    private static IGridNode node(TestWorld w, BlockPos pos) {
        return ((IInWorldGridNodeHost) w.level.getBlockEntity(pos)).getGridNode(Direction.WEST);
    }

    @Test
    void aPlacedReceiverHoldsItsOwnCableAndTakesPartsOnItsSides() {
        TestWorld w = new TestWorld();
        w.network(false);
        // This cable at (1, 64, -1) touches the network's last cable at (0, 64, -1) and sits
        // directly north of the receiver at (1, 64, 0), which is how the receiver reaches the
        // grid.
        w.cable(false, pos(1, 64, -1));
        var receiver = (AbstractMeReceiverBlockEntity) w.place(pos(1, 64, 0), ModBlocks.ME_RECEIVER.get());
        // The dense receiver at (5, 64, 5) touches nothing; it is there only to compare part type
        // and channel capacity with the plain one.
        var dense = (AbstractMeReceiverBlockEntity) w.place(pos(5, 64, 5), ModBlocks.DENSE_ME_RECEIVER.get());
        w.tick(2);
        assertInstanceOf(MeReceiverCablePart.class, receiver.getPart(null));
        assertInstanceOf(DenseMeReceiverCablePart.class, dense.getPart(null));
        assertSame(node(w, pos(1, 64, -1)).getGrid(), receiver.getGridNode(Direction.UP).getGrid(),
                "the receiver's node joined the cable's network");
        assertEquals(8, receiver.getGridNode(Direction.UP).getMaxChannels());
        assertEquals(32, dense.getGridNode(Direction.UP).getMaxChannels());

        // A part on the UP side takes that face from the cable's node, so the grid is then read
        // through the DOWN face and the UP face is expected to give null.
        EnergyAcceptorPart side = receiver.addPart(AEItems.ENERGY_ACCEPTOR_PART.get(), Direction.UP, null);
        assertNotNull(side);
        assertSame(receiver.getGridNode(Direction.DOWN).getGrid(), side.getGridNode().getGrid());
        assertNull(receiver.getGridNode(Direction.UP), "the part covers that side of the cable");
        assertInstanceOf(MeReceiverCablePart.class, receiver.getPart(null), "only the receiver's cable is in the centre");
    }

    @Test
    void aRouterLinksAReceiverAndTheDevicesBehindItGetChannels() {
        TestWorld w = new TestWorld();
        w.network(false);
        AbstractMeRouterBlockEntity router = w.router(pos(0, 64, 0), ModBlocks.ME_ROUTER.get());
        var receiver = (AbstractMeReceiverBlockEntity) w.place(RECEIVER, ModBlocks.ME_RECEIVER.get());
        w.place(BEHIND, AEBlocks.DRIVE.get());
        w.place(pos(3, 65, 2), AEBlocks.DRIVE.get());
        // Forty ticks give the router time to find and link the receiver and to assign channels
        // before any status is read.
        w.tick(40);
        assertEquals(LinkStatus.LINKED, router.getStatusSnapshot().get(RECEIVER));
        assertEquals(LinkStatus.WIRED, router.getStatusSnapshot().get(BEHIND), "reached through the receiver");
        assertTrue(node(w, BEHIND).isOnline(), "the drive behind the receiver has its channel");
        // The count of 2 matches the two drives placed at BEHIND and at (3, 65, 2).
        assertEquals(2, router.getUsedChannelsFor(RECEIVER));
        assertTrue(receiver.isWirelessLinked());
        assertTrue(receiver.isNetworkOnline());
        // The receiver is looked up again in the client's level, so these checks see only what
        // reached the client through sync.
        var client = (AbstractMeReceiverBlockEntity) Minecraft.getInstance().level.getBlockEntity(RECEIVER);
        assertTrue(client.isWirelessLinked(), "synced through the update tag");
        assertTrue(client.getModelData().get(AbstractMeReceiverBlockEntity.NETWORK_ONLINE));
        // Expected idle draw is the base energy plus the per-channel energy times the 2 channels
        // in use; both come from MERouterConfig, so the check holds for any configured values.
        double draw = MERouterConfig.ME_RECEIVER_BASE_ENERGY.get() + 2 * MERouterConfig.ME_RECEIVER_ENERGY_PER_CHANNEL.get();
        assertEquals(draw, ((appeng.me.GridNode) receiver.getGridNode(Direction.UP)).getIdlePowerUsage(), 1e-9);

        router.unlink(RECEIVER);
        w.tick(12);
        assertFalse(receiver.isWirelessLinked());
        assertFalse(client.isWirelessLinked());
    }

    @Test
    void theReceiverItemTakesOverACableBusAndItsParts() {
        TestWorld w = new TestWorld();
        // Starts from a plain smart cable bus with an energy acceptor on its UP side, so the
        // receiver item must replace a host that already holds a centre cable and a side part.
        w.cable(false, RECEIVER);
        ((IPartHost) w.level.getBlockEntity(RECEIVER)).addPart(AEItems.ENERGY_ACCEPTOR_PART.get(), Direction.UP, null);
        w.tick(2);
        w.use(new ItemStack(ModItems.DENSE_ME_RECEIVER.get()), RECEIVER, false);
        w.tick(2);
        var receiver = assertInstanceOf(DenseMeReceiverBlockEntity.class, w.level.getBlockEntity(RECEIVER));
        assertInstanceOf(DenseMeReceiverCablePart.class, receiver.getPart(null));
        assertInstanceOf(EnergyAcceptorPart.class, receiver.getPart(Direction.UP));
        // A non-null node shows the carried-over side part is live on the new host.
        assertNotNull(receiver.getPart(Direction.UP).getGridNode());
        assertTrue(w.player.getInventory().items.stream().anyMatch(s -> s.is(AEItems.SMART_CABLE.asItem())),
                "the bus's cable goes back to the player");
    }

    @Test
    void aReceiversPartsSurviveSaveAndLoad() {
        TestWorld w = new TestWorld();
        var receiver = (AbstractMeReceiverBlockEntity) w.place(RECEIVER, ModBlocks.ME_RECEIVER.get());
        w.tick(1);
        receiver.addPart(AEItems.ENERGY_ACCEPTOR_PART.get(), Direction.NORTH, null);
        // The entity is saved with full metadata, its chunk unloaded, and an entity built from
        // that tag put in its place before the chunk loads again, so the parts seen afterwards
        // must come from the saved data.
        CompoundTag saved = receiver.saveWithFullMetadata(w.level.registryAccess());
        w.level.unloadChunkAt(RECEIVER);
        w.level.setBlockEntity(BlockEntity.loadStatic(RECEIVER, w.level.getBlockState(RECEIVER), saved, w.level.registryAccess()));
        w.level.loadChunkAt(RECEIVER);
        w.tick(1);
        var loaded = (AbstractMeReceiverBlockEntity) w.level.getBlockEntity(RECEIVER);
        assertInstanceOf(MeReceiverCablePart.class, loaded.getPart(null));
        assertInstanceOf(EnergyAcceptorPart.class, loaded.getPart(Direction.NORTH));
        assertNotNull(loaded.getPart(Direction.NORTH).getGridNode());
        // Sharing one grid shows the loaded side part is connected through the receiver's cable
        // rather than left on a grid of its own.
        assertSame(loaded.getPart(null).getGridNode().getGrid(), loaded.getPart(Direction.NORTH).getGridNode().getGrid());
    }
}
