// Stand-in for NeoForge: the registered payloads and the one connection between this JVM's client and server player.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.payload.AdvancedOpenScreenPayload;

public final class NetworkRegistry {
    /**
     * The version is stored but never compared, unlike NeoForge, which checks payload versions
     * when a client connects.
     */
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, String version) {
    }

    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new ConcurrentHashMap<>();

    @Nullable private static ServerPlayer serverPlayer;
    @Nullable private static Player clientPlayer;

    /** The game's container-close packet, carried as a payload in both directions. */
    public record ContainerClose(int containerId) implements CustomPacketPayload {
        public static final Type<ContainerClose> TYPE = new Type<>(ResourceLocation.withDefaultNamespace("container_close"));
        static final StreamCodec<RegistryFriendlyByteBuf, ContainerClose> CODEC =
                StreamCodec.of((buf, p) -> buf.writeVarInt(p.containerId), buf -> new ContainerClose(buf.readVarInt()));

        @Override
        public Type<ContainerClose> type() { return TYPE; }
    }

    static {
        // NeoForge's own payload for menus that carry extra data.
        register(true, AdvancedOpenScreenPayload.TYPE, AdvancedOpenScreenPayload.STREAM_CODEC,
                (payload, ctx) -> MenuScreens.open(payload), "1");
        register(true, ContainerClose.TYPE, ContainerClose.CODEC,
                (payload, ctx) -> ((LocalPlayer) ctx.player()).clientSideCloseContainer(), "1");
        register(false, ContainerClose.TYPE, ContainerClose.CODEC, (payload, ctx) -> {
            Player player = ctx.player();
            if (player.containerMenu != null && player.containerMenu.containerId == payload.containerId()) {
                ((ServerPlayer) player).doCloseContainer();
            }
        }, "1");
    }

    private NetworkRegistry() {}

    static <T extends CustomPacketPayload> void register(boolean toClient, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
        Map<ResourceLocation, Registration<?>> map = toClient ? TO_CLIENT : TO_SERVER;
        if (map.putIfAbsent(type.id(), new Registration<>(codec, handler, version)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
    }

    public static boolean isRegistered(boolean toClient, ResourceLocation id) {
        return (toClient ? TO_CLIENT : TO_SERVER).containsKey(id);
    }

    /** Joins the client's player to its player on the server. */
    public static void connect(ServerPlayer server, Player client) {
        serverPlayer = server;
        clientPlayer = client;
    }

    @Nullable
    public static Player clientPlayerOf(ServerPlayer player) {
        // Only the one player joined by connect has a client here, so payloads sent to any other
        // player are dropped, unlike NeoForge, where each player has a connection.
        return player == serverPlayer ? clientPlayer : null;
    }

    @Nullable
    public static ServerPlayer serverPlayer() { return serverPlayer; }

    /** Encodes the payload with its codec, decodes it on the other side and runs the handler there. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(boolean toClient, T payload, Player receiver) {
        Registration<T> reg = (Registration<T>) (toClient ? TO_CLIENT : TO_SERVER).get(payload.type().id());
        if (reg == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent "
                    + (toClient ? "to the client" : "to the server"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILTIN);
        ((StreamCodec<RegistryFriendlyByteBuf, T>) reg.codec()).encode(buf, payload);
        T decoded = ((StreamCodec<RegistryFriendlyByteBuf, T>) reg.codec()).decode(buf);
        if (buf.isReadable()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        // The handler runs at once, on the sender's thread and inside the send call, unlike
        // NeoForge, where the payload crosses the connection and is handled on the receiving side
        // later.
        reg.handler().handle(decoded, () -> receiver);
    }
}
