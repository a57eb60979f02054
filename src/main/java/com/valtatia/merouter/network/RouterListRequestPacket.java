/*
 * Builds and sends the nearby-router list on the server. It is a non-instantiable helper rather
 * than a payload. It collects routers from RouterRegistry within SEARCH_RADIUS of the player's
 * block position, turns each into a RouterListPacket.Entry, sorts them nearest first and sends
 * them all in one RouterListPacket. SEARCH_RADIUS is also the binding distance used by
 * RouterBindPacket.
 */
package com.valtatia.merouter.network;

import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.router.RouterRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * 服务端把玩家坐标周围 16 格内的所有路由器清单用
 * {@link RouterRegistry} 打包发回玩家。
 */
public final class RouterListRequestPacket {

    /** 扫描半径（方块）。 */
    public static final double SEARCH_RADIUS = 16.0D;

    private RouterListRequestPacket() {}

    /**
     * 服务端处理：从 RouterRegistry 取附近路由器 → 算 item → 一次性打包成
     * {@link RouterListPacket} 发回。
     */
    public static void sendRouterList(ServerPlayer player) {
        List<RouterListPacket.Entry> entries = new ArrayList<>();
        for (AbstractMeRouterBlockEntity router
                : RouterRegistry.routersNear(player.level(), player.blockPosition(), SEARCH_RADIUS)) {
            BlockPos pos = router.getBlockPos();
            // The router block's own item serves as the entry's icon, next to its name, range,
            // connection count and online flag.
            entries.add(new RouterListPacket.Entry(
                    pos,
                    router.getBlockState().getBlock().getName(),
                    router.getRange(),
                    router.getConnectionCount(),
                    router.isNetworkOnline(),
                    new ItemStack(router.getBlockState().getBlock())));
        }
        // 就近排序。
        BlockPos origin = player.blockPosition();
        // Squared distance grows with true distance, so sorting by it gives the same order without
        // square roots. Ties keep registry order because List.sort is stable.
        entries.sort(Comparator.comparingDouble(e -> e.pos().distSqr(origin)));
        ModNetwork.sendToPlayer(player, new RouterListPacket(entries));
    }
}
