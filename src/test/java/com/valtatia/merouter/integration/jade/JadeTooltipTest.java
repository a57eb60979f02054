/*
 * Checks the Jade tooltip lines for routers, the devices they own and receivers. It first runs the
 * full registrar on a built test world, then feeds raw server data straight into the router
 * provider. The expected strings are the rendered text of each line, so changing a translation or
 * a format string breaks these asserts.
 */
package com.valtatia.merouter.integration.jade;

import static com.valtatia.merouter.TestWorld.pos;
import static org.junit.jupiter.api.Assertions.assertEquals;

import appeng.core.definitions.AEBlocks;

import com.valtatia.merouter.TestWorld;
import com.valtatia.merouter.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

import snownee.jade.impl.WailaRegistrar;

class JadeTooltipTest {
    /**
     * Runs every registered Jade provider for the block at pos, passing both the server-side and
     * the client-side level and player, and turns each tooltip line into its shown text.
     */
    private static List<String> lookAt(TestWorld w, BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        return WailaRegistrar.INSTANCE.tooltip(w.level, w.player, mc.level, mc.player, pos).stream()
                .map(TestWorld::shown).toList();
    }

    @Test
    void routersDevicesAndReceiversShowTheirLines() {
        TestWorld w = new TestWorld();
        w.network(false);
        w.router(pos(0, 64, 0), ModBlocks.ME_ROUTER.get());
        w.place(pos(2, 64, 1), AEBlocks.DRIVE.get());
        w.place(pos(-2, 64, 1), ModBlocks.ME_RECEIVER.get());
        w.place(pos(-3, 64, 1), AEBlocks.DRIVE.get());
        w.router(pos(0, 90, 0), ModBlocks.ME_ROUTER.get());
        w.tick(40);
        // Two channels are in use, matching the drive and the receiver that the next two asserts
        // show as linked to this router.
        assertEquals(List.of("Range: 7", "Channels: 2 / 8", "Online"), lookAt(w, pos(0, 64, 0)));
        assertEquals(List.of("Linked to router at 0, 64, 0"), lookAt(w, pos(2, 64, 1)));
        assertEquals(List.of("Receiving 1 channels", "Linked to router at 0, 64, 0", "Online"), lookAt(w, pos(-2, 64, 1)));
        assertEquals(List.of("Range: 7", "Channels: 0 / 0", "Offline"), lookAt(w, pos(0, 90, 0)));
        assertEquals(List.of(), lookAt(w, pos(-3, 64, 1)), "a device wired behind a receiver is owned by nobody");
    }

    @Test
    void aMaximumFromOneHundredThousandShowsAsInfinity() {
        // The list collects output across both passes, so the expected list holds both tooltips
        // back to back.
        List<String> lines = new ArrayList<>();
        // 99999 and 100000 sit on either side of the cut-off named by the test: the first prints
        // as a number, the second as the infinity sign.
        for (int max : new int[] {99999, 100000}) {
            CompoundTag data = new CompoundTag();
            data.putInt("Range", 17);
            data.putInt("UsedChannels", 3);
            data.putInt("MaxChannels", max);
            // The config predicate accepts every key, so no line is hidden by a setting, and the
            // accessor supplies nothing but the server data.
            RouterComponentProvider.INSTANCE.appendTooltip(line -> lines.add(line.getString()), new Accessor(data), key -> true);
        }
        assertEquals(List.of("Range: 17", "Channels: 3 / 99999", "Range: 17", "Channels: 3 / \u221e"), lines);
    }

    /**
     * A stub block accessor whose only real content is the server-data tag; level, player, state,
     * block and block entity are null and the position is the origin, so this test exercises only
     * what the provider builds from the tag.
     */
    private record Accessor(CompoundTag getServerData) implements snownee.jade.api.BlockAccessor {
        @Override public net.minecraft.world.level.Level getLevel() { return null; }
        @Override public net.minecraft.world.entity.player.Player getPlayer() { return null; }
        @Override public BlockPos getPosition() { return BlockPos.ZERO; }
        @Override public net.minecraft.world.level.block.state.BlockState getBlockState() { return null; }
        @Override public net.minecraft.world.level.block.Block getBlock() { return null; }
        @Override public net.minecraft.world.level.block.entity.BlockEntity getBlockEntity() { return null; }
    }
}
