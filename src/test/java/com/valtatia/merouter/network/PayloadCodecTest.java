/*
 * Round-trips the status and router-list packets through their stream codecs and checks that each
 * field comes back. The cases include negative positions, a large channel maximum, a singularity
 * carrying a negative id component, and an entry whose icon is an empty stack. Names are compared
 * by their resolved text, so the translation keys must resolve in the test environment.
 */
package com.valtatia.merouter.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import appeng.api.ids.AEComponents;
import appeng.core.definitions.AEItems;

import com.valtatia.merouter.registry.ModItems;
import com.valtatia.merouter.router.LinkStatus;
import com.valtatia.merouter.router.QuantumLinkStatus;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    /**
     * Encodes into a fresh buffer backed by the built-in registry access and decodes it back. It
     * fails if any byte is left unread, which catches a field that is written but not read.
     */
    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILTIN);
        codec.encode(buf, value);
        T out = codec.decode(buf);
        assertFalse(buf.isReadable(), "every byte written is read back");
        return out;
    }

    @Test
    void theListCarryingPayloadsComeBackWhole() {
        ItemStack singularity = AEItems.QUANTUM_ENTANGLED_SINGULARITY.stack();
        // A negative id checks that the long component keeps its sign through the item stack
        // codec.
        singularity.set(AEComponents.ENTANGLED_SINGULARITY_ID, -42L);
        // By position, 9 is range, 11 maxRange, 37.5 energyRate, 2 connectionCount, 100000
        // maxChannels and 3 usedChannels, as the asserts below read them back; the two booleans
        // are not asserted.
        RouterStatusPacket status = roundTrip(RouterStatusPacket.STREAM_CODEC, new RouterStatusPacket(new BlockPos(-5, 70, 300),
                9, 11, 37.5, true, false, 2, 100000, 3, QuantumLinkStatus.NOT_FOUND, singularity, List.of(
                        new RouterStatusPacket.Entry(new BlockPos(1, 2, 3), Component.translatable("block.merouter.me_router"),
                                LinkStatus.MULTIBLOCK_MEMBER, new ItemStack(ModItems.ME_ROUTER.get())),
                        new RouterStatusPacket.Entry(new BlockPos(-1, -2, -3), Component.literal("?"), LinkStatus.LINKED,
                                ItemStack.EMPTY))));
        assertEquals(new BlockPos(-5, 70, 300), status.routerPos());
        assertEquals(List.of(9, 11, 2, 100000, 3), List.of(status.range(), status.maxRange(), status.connectionCount(),
                status.maxChannels(), status.usedChannels()));
        assertEquals(37.5, status.energyRate());
        assertEquals(QuantumLinkStatus.NOT_FOUND, status.quantumStatus());
        assertEquals(-42L, status.quantumItem().get(AEComponents.ENTANGLED_SINGULARITY_ID));
        assertEquals("ME Router", status.entries().get(0).name().getString());
        assertEquals(LinkStatus.MULTIBLOCK_MEMBER, status.entries().get(0).status());
        assertEquals(ModItems.ME_ROUTER.get(), status.entries().get(0).icon().getItem());
        // Only the second entry's position is checked, with every coordinate negative; its literal
        // name and empty icon are not asserted.
        assertEquals(new BlockPos(-1, -2, -3), status.entries().get(1).pos());

        // The same entry object is sent twice, so the decoded list must hold two entries read one
        // after the other.
        RouterListPacket.Entry entry = new RouterListPacket.Entry(new BlockPos(4, 5, 6),
                Component.translatable("block.merouter.dense_me_router"), 11, 7, true, new ItemStack(ModItems.DENSE_ME_ROUTER.get()));
        RouterListPacket list = roundTrip(RouterListPacket.STREAM_CODEC, new RouterListPacket(List.of(entry, entry)));
        assertEquals(2, list.entries().size());
        assertEquals(entry.pos(), list.entries().get(1).pos());
        assertEquals("Dense ME Router", list.entries().get(1).name().getString());
        // Range 11 and connection count 7 are checked on the second entry; the boolean is not
        // asserted.
        assertEquals(List.of(11, 7), List.of(list.entries().get(1).range(), list.entries().get(1).connectionCount()));
        assertEquals(ModItems.DENSE_ME_ROUTER.get(), list.entries().get(1).icon().getItem());
    }
}
