/*
 * Registers the mod's Jade providers in two halves that have to match. The common registration
 * attaches server data providers to block entity classes, and the client registration attaches
 * tooltip components to block classes. Each tooltip only reads keys that its server half wrote, so
 * a line appears only when both halves cover the hovered block.
 */
package com.valtatia.merouter.integration.jade;

import com.valtatia.merouter.block.AbstractMeRouterBlock;
import com.valtatia.merouter.block.DenseMeReceiverBlock;
import com.valtatia.merouter.block.MeReceiverBlock;
import com.valtatia.merouter.blockentity.AbstractMeReceiverBlockEntity;
import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/**
 * Jade ({@code snownee.jade}) integration.
 *
 * <p>Each provider implements the data/tooltip split: {@code appendServerData} reads the block entity
 * on the server and writes a synced {@link net.minecraft.nbt.CompoundTag}; {@code appendTooltip} reads
 * that tag back on the client.
 */
@WailaPlugin
public class MeRouterJadePlugin implements IWailaPlugin {

    @Override
    public void register(IWailaCommonRegistration registration) {
        registration.registerBlockDataProvider(RouterComponentProvider.INSTANCE, AbstractMeRouterBlockEntity.class);
        // Registered against the base BlockEntity class here and against Block on the client, so
        // ownership is checked for every hovered block, and blocks that are not owned write no
        // keys.
        registration.registerBlockDataProvider(OwnershipComponentProvider.INSTANCE, BlockEntity.class);
        registration.registerBlockDataProvider(NetworkStatusProvider.INSTANCE, AbstractMeRouterBlockEntity.class);
        // The same instance is registered for both routers and receivers, so they share one online
        // flag.
        registration.registerBlockDataProvider(NetworkStatusProvider.INSTANCE, AbstractMeReceiverBlockEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(RouterComponentProvider.INSTANCE, AbstractMeRouterBlock.class);
        registration.registerBlockComponent(OwnershipComponentProvider.INSTANCE, Block.class);
        registration.registerBlockComponent(NetworkStatusProvider.INSTANCE, AbstractMeRouterBlock.class);
        // Receivers are matched by their two concrete block classes on the client, while their
        // data side uses the shared receiver block entity base.
        registration.registerBlockComponent(NetworkStatusProvider.INSTANCE, MeReceiverBlock.class);
        registration.registerBlockComponent(NetworkStatusProvider.INSTANCE, DenseMeReceiverBlock.class);
    }
}
