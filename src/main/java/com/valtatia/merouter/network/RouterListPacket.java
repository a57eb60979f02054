/*
 * Server-to-client payload that lists nearby routers for the link tool's picker. encode writes the
 * entry count, then six fields per entry in a fixed order. decode reads them back in that same
 * order into a new list. handle passes the packet to the client handler only in a client
 * environment.
 */
package com.valtatia.merouter.network;

import com.valtatia.merouter.client.ClientPacketHandlers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** S→C: the routers near the player, for the link tool's router picker. */
public record RouterListPacket(List<Entry> entries) implements CustomPacketPayload {

    /** One router: where it is, its name, range, link count, online state and its item as icon. */
    public record Entry(BlockPos pos, Component name, int range, int connectionCount, boolean online, ItemStack icon) {
    }

    /**
     * The payload id merouter:router_list must match on both sides for the payload to be
     * recognised.
     */
    public static final Type<RouterListPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("merouter", "router_list"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RouterListPacket> STREAM_CODEC =
            StreamCodec.of(RouterListPacket::encode, RouterListPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, RouterListPacket pkt) {
        // The count goes first, so decode knows how many entries to read and can size the list; an
        // empty list writes only 0.
        buf.writeVarInt(pkt.entries.size());
        for (Entry e : pkt.entries) {
            buf.writeBlockPos(e.pos());
            ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, e.name());
            buf.writeVarInt(e.range());
            buf.writeVarInt(e.connectionCount());
            buf.writeBoolean(e.online());
            // The optional stack codec also carries an empty stack, so an entry may have no icon.
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, e.icon());
        }
    }

    private static RouterListPacket decode(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<Entry> entries = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Java evaluates constructor arguments left to right, so the reads follow the write
            // order in encode; reordering Entry's fields means changing both methods together.
            entries.add(new Entry(buf.readBlockPos(), ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buf),
                    buf.readVarInt(), buf.readVarInt(), buf.readBoolean(), ItemStack.OPTIONAL_STREAM_CODEC.decode(buf)));
        }
        return new RouterListPacket(entries);
    }

    /** Client only, like {@link RouterStatusPacket#handle}: opens the picker. */
    public static void handle(RouterListPacket pkt, IPayloadContext ctx) {
        // In a dedicated-server environment the check is false, so the client handler class is
        // never reached there.
        if (FMLEnvironment.dist.isClient()) {
            ClientPacketHandlers.handleRouterList(pkt);
        }
    }
}
