// Stand-in for NeoForge: sends payloads between this JVM's client and its server player.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** To a player's client; dropped when that player has no client connected here. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player client = NetworkRegistry.clientPlayerOf(player);
        if (client == null) return;
        NetworkRegistry.deliver(true, payload, client);
        for (CustomPacketPayload p : payloads) NetworkRegistry.deliver(true, p, client);
    }

    /** From the client to its player on the server. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer server = NetworkRegistry.serverPlayer();
        if (server == null) throw new IllegalStateException("Cannot send serverbound payloads while not connected to a server");
        NetworkRegistry.deliver(false, payload, server);
        for (CustomPacketPayload p : payloads) NetworkRegistry.deliver(false, p, server);
    }
}
