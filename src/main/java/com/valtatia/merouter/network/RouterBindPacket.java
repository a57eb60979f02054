/*
 * Lets a client confirm that the link tool in the player's main hand should target a given router;
 * only the router position is sent. The server handler reads the held item on the server side
 * itself. It rejects the request with a router_missing action-bar message if the position is
 * unloaded, farther than the search radius or not a router. Otherwise it calls
 * RouterLinkToolItem.bindTo and reports the bound coordinates.
 */
package com.valtatia.merouter.network;

import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.item.RouterLinkToolItem;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** C→S：把玩家主手上的链接工具绑定到指定路由器。 */
public record RouterBindPacket(BlockPos routerPos) implements CustomPacketPayload {

    public static final Type<RouterBindPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("merouter", "router_bind"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RouterBindPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeBlockPos(pkt.routerPos),
                    buf -> new RouterBindPacket(buf.readBlockPos()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * 玩家确认把 routerPos 设为链接工具的目标。
     *
     * <p>要求主手持链接工具，且路由器已加载、在 16 格内并确实是路由器方块实体。
     */
    public static void handle(RouterBindPacket pkt, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        ItemStack held = player.getMainHandItem();
        // When the main hand holds no link tool, the handler returns with no message at all; only
        // position failures produce the router_missing message.
        if (!(held.getItem() instanceof RouterLinkToolItem)) return;
        // For a player standing at 0,64,0, a router at 10,64,12 gives distSqr 100 + 144 = 244 and
        // passes the check below, while one at 12,64,12 gives 288 and is rejected.
        BlockPos pos = pkt.routerPos;
        // The || chain short-circuits, so getBlockEntity is only reached for loaded positions. The
        // limit is distSqr between block positions, the router list's SEARCH_RADIUS squared (256),
        // which is tighter than the 64-block limit of the other router packets.
        if (!player.level().isLoaded(pos)
                || player.blockPosition().distSqr(pos) > RouterListRequestPacket.SEARCH_RADIUS * RouterListRequestPacket.SEARCH_RADIUS
                || !(player.level().getBlockEntity(pos) instanceof AbstractMeRouterBlockEntity)) {
            player.displayClientMessage(Component.translatable("message.merouter.link_tool.router_missing"), true);
            return;
        }
        // The stack passed is the player's current main-hand stack, the same one checked above.
        RouterLinkToolItem.bindTo(held, pos, player.level());
        // The three coordinates fill the translation's arguments, so the message names the exact
        // router that was bound.
        player.displayClientMessage(
                Component.translatable("message.merouter.link_tool.bound",
                        pos.getX(), pos.getY(), pos.getZ()),
                true);
    }
}
