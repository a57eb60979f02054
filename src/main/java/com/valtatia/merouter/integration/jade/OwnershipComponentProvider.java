package com.valtatia.merouter.integration.jade;

import com.valtatia.merouter.attachment.IMeRouterOwnership;
import com.valtatia.merouter.attachment.ModAttachments;
import com.valtatia.merouter.blockentity.AbstractMeReceiverBlockEntity;
import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/**
 * Shows two ownership-related lines:
 * <ol>
 *   <li>For an owned receiver: how many channels its owner router is currently using for
 *       THIS receiver.</li>
 *   <li>For anything that IS owned (any block entity with the ownership attachment): the owner
 *       router's coordinates.</li>
 * </ol>
 */
public enum OwnershipComponentProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
    INSTANCE;

    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("merouter", "ownership");

    private static final String KEY_OWNER = "MeRouterOwner";
    private static final String KEY_RECEIVING = "MeRouterReceiving";

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
        BlockEntity be = accessor.getBlockEntity();
        // Registered for all block entities, so a missing one is skipped before the attachment
        // lookup.
        if (be == null) return;

        IMeRouterOwnership ownership = ModAttachments.getOwnership(be);
        // -1 means no count is known: not owned, no level, or no router block entity at the owner
        // position. Only values of 0 or more are sent.
        int receivingChannels = -1;
        if (ownership != null && ownership.isOwned() && ownership.getOwnerPos() != null) {
            BlockPos ownerPos = ownership.getOwnerPos();
            // The owner position is sent as a packed long whenever the block is owned, even if the
            // router there is gone.
            data.putLong(KEY_OWNER, ownerPos.asLong());

            // Ask the owner router, if its block entity is present, how many channels it uses here.
            if (be.getLevel() != null
                    && be.getLevel().getBlockEntity(ownerPos) instanceof AbstractMeRouterBlockEntity router) {
                // Counts only the channels the router uses for this block's own position.
                receivingChannels = router.getUsedChannelsFor(be.getBlockPos());
            }
        }

        // The channel count is only sent for receiver block entities.
        if (be instanceof AbstractMeReceiverBlockEntity && receivingChannels >= 0) {
            data.putInt(KEY_RECEIVING, receivingChannels);
        }
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        CompoundTag data = accessor.getServerData();

        // The two lines are independent, and the receiving count is listed before the owner.
        if (data.contains(KEY_RECEIVING)) {
            tooltip.add(Component.translatable("jade.merouter.receiving", data.getInt(KEY_RECEIVING)));
        }

        if (data.contains(KEY_OWNER)) {
            // BlockPos.of reverses asLong, so the coordinates shown match those written on the
            // server.
            BlockPos p = BlockPos.of(data.getLong(KEY_OWNER));
            tooltip.add(Component.translatable("jade.merouter.owner", p.getX(), p.getY(), p.getZ()));
        }
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }
}
