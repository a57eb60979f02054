/*
 * Sends a new scan range for one router from client to server, encoded as the router position
 * followed by the range as a VarInt. The handler makes the same checks as RouterActionPacket: a
 * ServerPlayer sender within 64 blocks (4096 squared) of the router block's centre, and a router
 * block entity at that position. It then passes the range to setRange. It replies with a
 * RouterStatusPacket so the client shows the value the router holds afterwards.
 */
package com.valtatia.merouter.network;

import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C→S 用户在终端上调了扫描半径后发一次。
 *
 * <p>服务端校验距离 ≤ 64 格 → 调 {@code router.setRange(range)}。
 */
public record RouterSetRangePacket(BlockPos routerPos, int range) implements CustomPacketPayload {

    public static final Type<RouterSetRangePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("merouter", "router_set_range"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RouterSetRangePacket> STREAM_CODEC =
            StreamCodec.of(RouterSetRangePacket::encode, RouterSetRangePacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, RouterSetRangePacket pkt) {
        buf.writeBlockPos(pkt.routerPos);
        // decode must read these two fields in the same order; a VarInt keeps small ranges to a
        // single byte.
        buf.writeVarInt(pkt.range);
    }

    private static RouterSetRangePacket decode(RegistryFriendlyByteBuf buf) {
        return new RouterSetRangePacket(buf.readBlockPos(), buf.readVarInt());
    }

    public static void handle(RouterSetRangePacket pkt, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        if (player.distanceToSqr(pkt.routerPos.getX() + 0.5, pkt.routerPos.getY() + 0.5, pkt.routerPos.getZ() + 0.5) > 64 * 64) {
            return;
        }
        BlockEntity be = player.level().getBlockEntity(pkt.routerPos);
        if (!(be instanceof AbstractMeRouterBlockEntity router)) return;
        // The received value goes to setRange as it arrived. The status reply sent next reports
        // the range the router actually holds after the call.
        router.setRange(pkt.range);
        // 推回最新状态，让客户端立刻更新
        ModNetwork.sendToPlayer(player, RouterStatusPacket.of(router));
    }
}
