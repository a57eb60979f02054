package com.valtatia.merouter.integration.jade;

import com.valtatia.merouter.blockentity.AbstractMeReceiverBlockEntity;
import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/** Shows an "online" / "offline" line for any router or receiver device; the tooltip text is an
 * online or offline lang key chosen from {@code online}. */
public enum NetworkStatusProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
    INSTANCE;

    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("merouter", "network_status");

    private static final String KEY_ONLINE = "MeRouterOnline";

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
        // Routers are tested before receivers. A block entity that is neither writes no key.
        if (accessor.getBlockEntity() instanceof AbstractMeRouterBlockEntity router) {
            data.putBoolean(KEY_ONLINE, router.isNetworkOnline());
        } else if (accessor.getBlockEntity() instanceof AbstractMeReceiverBlockEntity receiver) {
            data.putBoolean(KEY_ONLINE, receiver.isNetworkOnline());
        }
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        CompoundTag data = accessor.getServerData();
        // A missing key means the block entity was neither a router nor a receiver, so no line is
        // shown rather than "offline".
        if (!data.contains(KEY_ONLINE)) return;
        // Only the flag is synced; the lang key is picked here so the line is translated on the client.
        boolean online = data.getBoolean(KEY_ONLINE);
        tooltip.add(Component.translatable(online
                ? "jade.merouter.device_online" : "jade.merouter.device_offline"));
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }

    @Override
    public int getDefaultPriority() {
        // Fixed ordering value for this line among Jade tooltip lines. The other providers here
        // keep the interface default.
        return 9900;
    }
}
