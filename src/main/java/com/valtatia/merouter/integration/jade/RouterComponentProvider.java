/*
 * Puts a router's range, used channels and channel limit into Jade's synced tag on the server, and
 * turns them into two tooltip lines on the client.
 */
package com.valtatia.merouter.integration.jade;

import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/**
 * Shows a router's configured range and live channel usage (used / max) on hover.
 */
public enum RouterComponentProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
    INSTANCE;

    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("merouter", "router");

    private static final String KEY_RANGE = "Range";
    private static final String KEY_USED = "UsedChannels";
    private static final String KEY_MAX = "MaxChannels";

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
        // Other block entities add nothing, which is how the tooltip side recognises a block that
        // is not a router.
        if (accessor.getBlockEntity() instanceof AbstractMeRouterBlockEntity router) {
            data.putInt(KEY_RANGE, router.getRange());
            data.putInt(KEY_USED, router.getUsedChannels());
            // The limit comes from getAvailableChannels and is stored as the maximum shown beside
            // the used count.
            data.putInt(KEY_MAX, router.getAvailableChannels());
        }
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        CompoundTag data = accessor.getServerData();
        if (!data.contains(KEY_RANGE)) return;

        int max = data.getInt(KEY_MAX);
        // Limits of 100000 or more show the infinity sign instead of digits. For example, 3 used
        // of 32 passes 3 and "32" to the lang key, while 3 of 100000 passes 3 and the sign.
        String maxStr = max >= 100000 ? "\u221e" : Integer.toString(max);
        tooltip.add(Component.translatable("jade.merouter.range", data.getInt(KEY_RANGE)));
        tooltip.add(Component.translatable("jade.merouter.channels", data.getInt(KEY_USED), maxStr));
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }
}
