package com.valtatia.merouter.menu;

import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.network.ModNetwork;
import com.valtatia.merouter.network.RouterStatusPacket;
import com.valtatia.merouter.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class MeRouterMenu extends AbstractContainerMenu {

    /** How often the server re-syncs the router's channel status to the client. */
    private static final int RESEND_INTERVAL_TICKS = 20; // once per second

    private final BlockPos routerPos;
    private final Player player;
    /**
     * Starts at 0 so the first broadcastChanges call sends the status at once; after that every
     * 20th call sends it.
     */
    private int resendCooldown = 0;
    /** Whether the router at {@link #routerPos} supports quantum-bridge wireless, read once when the menu is created. */
    private final boolean quantumBridgeCapable;

    // Client-side constructor — reads the router position from the network buffer
    public MeRouterMenu(int containerId, Inventory inv, RegistryFriendlyByteBuf extra) {
        // Must read the same position the server wrote when it opened the menu.
        this(containerId, inv, extra.readBlockPos());
    }

    // Used directly on the server and by the buffer constructor on the client
    public MeRouterMenu(int containerId, Inventory inv, BlockPos routerPos) {
        super(ModMenus.ME_ROUTER.get(), containerId);
        this.routerPos = routerPos;
        this.player = inv.player;
        // False when no router block entity is at the position on this side; the value is never
        // refreshed afterwards.
        this.quantumBridgeCapable =
            inv.player.level().getBlockEntity(routerPos) instanceof AbstractMeRouterBlockEntity router
                && router.isQuantumBridgeCapable();
    }

    public boolean isQuantumBridgeCapable() {
        return quantumBridgeCapable;
    }

    public BlockPos getRouterPos() {
        return routerPos;
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // Server-side only: periodically resend the router's channel status to the client.
        if (player instanceof ServerPlayer sp && --resendCooldown <= 0) {
            resendCooldown = RESEND_INTERVAL_TICKS;
            BlockEntity be = sp.level().getBlockEntity(routerPos);
            // The cooldown was already reset, so a missing router is rechecked only once per
            // interval, not every call.
            if (be instanceof AbstractMeRouterBlockEntity router) {
                ModNetwork.sendToPlayer(sp, RouterStatusPacket.of(router));
            }
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY; // no player inventory
    }

    @Override
    public boolean stillValid(Player player) {
        BlockEntity be = player.level().getBlockEntity(routerPos);
        // 64.0 is a squared distance: the player must stay within 8 blocks of the block's centre.
        return be instanceof AbstractMeRouterBlockEntity
            && player.distanceToSqr(routerPos.getX() + 0.5, routerPos.getY() + 0.5, routerPos.getZ() + 0.5) <= 64.0;
    }
}
