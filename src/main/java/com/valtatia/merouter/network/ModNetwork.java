/*
 * Registers the mod's five custom payloads under the "merouter" namespace at protocol version "1",
 * and wraps NeoForge's PacketDistributor for sending them. Two payloads go server to client:
 * router status and the nearby-router list. Three go client to server: actions, link-tool binding
 * and range changes. Each registration pairs a payload type with its stream codec and with a
 * handler that is a static method on the payload class. register runs from the
 * RegisterPayloadHandlersEvent, so the set of payloads is fixed at that point.
 */
package com.valtatia.merouter.network;

import com.mojang.logging.LogUtils;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

/**
 * 自定义网络层接入点。
 *
 * <p>所有 payload 注册都从这里走。
 */
public final class ModNetwork {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Passed to versioned(), so client and server must register the same version string for these
     * payloads to match. Change it whenever any codec's wire layout changes.
     */
    private static final String PROTOCOL_VERSION = "1";

    private ModNetwork() {}

    /**
     * 注册入口，由 {@link RegisterPayloadHandlersEvent} 调用。
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // All five registrations below share this registrar, so every payload gets the same
        // namespace and protocol version.
        PayloadRegistrar registrar = event.registrar("merouter").versioned(PROTOCOL_VERSION);

        // S→C：推送状态
        registrar.playToClient(
                RouterStatusPacket.TYPE,
                RouterStatusPacket.STREAM_CODEC,
                (pkt, ctx) -> RouterStatusPacket.handle(pkt, ctx));

        // C→S：玩家操作（链接/解绑/显示范围等）
        registrar.playToServer(
                RouterActionPacket.TYPE,
                RouterActionPacket.STREAM_CODEC,
                (pkt, ctx) -> RouterActionPacket.handle(pkt, ctx));

        // S→C：附近路由器清单
        registrar.playToClient(
                RouterListPacket.TYPE,
                RouterListPacket.STREAM_CODEC,
                (pkt, ctx) -> RouterListPacket.handle(pkt, ctx));

        // C→S：把链接工具绑定到路由器。
        registrar.playToServer(
                RouterBindPacket.TYPE,
                RouterBindPacket.STREAM_CODEC,
                (pkt, ctx) -> RouterBindPacket.handle(pkt, ctx));

        // C→S：客户端调节扫描半径后上报。
        registrar.playToServer(
                RouterSetRangePacket.TYPE,
                RouterSetRangePacket.STREAM_CODEC,
                (pkt, ctx) -> RouterSetRangePacket.handle(pkt, ctx));

        LOGGER.debug("[merouter] payload handlers registered");
    }

    /** 服务端 → 客户端单发。 */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload packet) {
        // Both helpers send through one place: the packet handlers use sendToPlayer from server
        // code, and sendToServer is for client code.
        PacketDistributor.sendToPlayer(player, packet);
    }

    /** 客户端 → 服务端发送。 */
    public static void sendToServer(CustomPacketPayload packet) {
        PacketDistributor.sendToServer(packet);
    }
}
