/*
 * Carries one player action on a router from client to server, encoded as the router position, the
 * action ordinal and a target position. The server handler first checks three things: the sender
 * is a ServerPlayer, it is within 64 blocks of the router block's centre, and a router block
 * entity sits at that position. It then applies the action and answers every accepted action with
 * a fresh RouterStatusPacket. REFRESH changes nothing and only triggers that reply.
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
 * C→S 玩家操作：链接 / 解绑一个目标、切换扫描范围显示。
 */
public record RouterActionPacket(BlockPos routerPos, Action action, BlockPos target)
        implements CustomPacketPayload {

    /**
     * Actions travel as ordinals, so reordering or inserting constants changes what packets from a
     * differently built client mean; append new actions at the end.
     */
    public enum Action {
        UNLINK,
        LINK,
        TOGGLE_RANGE,
        REFRESH,
        /** 翻转路由器「自动连接」开关。 */
        TOGGLE_AUTO_CONNECT;

        static Action byOrdinal(int i) {
            Action[] v = values();
            // Out-of-range ordinals, such as 7 or -1 from a malformed packet, decode as REFRESH,
            // which the handler treats as a no-op that only resends status.
            return i >= 0 && i < v.length ? v[i] : REFRESH;
        }
    }

    public static final Type<RouterActionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("merouter", "router_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RouterActionPacket> STREAM_CODEC =
            StreamCodec.of(RouterActionPacket::encode, RouterActionPacket::decode);

    public RouterActionPacket(BlockPos routerPos, Action action, BlockPos target) {
        this.routerPos = routerPos;
        this.action = action;
        // A null target becomes BlockPos.ZERO because encode writes the target unconditionally and
        // writeBlockPos would fail on null. Actions such as TOGGLE_RANGE have no real target.
        this.target = target == null ? BlockPos.ZERO : target;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, RouterActionPacket pkt) {
        buf.writeBlockPos(pkt.routerPos);
        buf.writeVarInt(pkt.action.ordinal());
        buf.writeBlockPos(pkt.target);
    }

    private static RouterActionPacket decode(RegistryFriendlyByteBuf buf) {
        return new RouterActionPacket(buf.readBlockPos(), Action.byOrdinal(buf.readVarInt()), buf.readBlockPos());
    }

    public static void handle(RouterActionPacket pkt, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // 距离校验：只允许玩家在路由器 64 格内操作。
        if (player.distanceToSqr(pkt.routerPos.getX() + 0.5, pkt.routerPos.getY() + 0.5, pkt.routerPos.getZ() + 0.5) > 64 * 64) {
            return;
        }
        BlockEntity be = player.level().getBlockEntity(pkt.routerPos);
        if (!(be instanceof AbstractMeRouterBlockEntity router)) return;
        switch (pkt.action) {
            case UNLINK -> router.unlink(pkt.target);
            // LINK is the only action whose result is reported to the player: linkManual returns a
            // Component, and the true flag shows it on the action bar.
            case LINK -> player.displayClientMessage(router.linkManual(pkt.target), true);
            case TOGGLE_RANGE -> router.toggleShowRange();
            case TOGGLE_AUTO_CONNECT -> router.toggleAutoConnect();
            default -> { /* REFRESH：只重新发送状态 */ }
        }
        // Sent after the switch, so the client sees the router's state after the action has been
        // applied.
        ModNetwork.sendToPlayer(player, RouterStatusPacket.of(router));
    }
}
