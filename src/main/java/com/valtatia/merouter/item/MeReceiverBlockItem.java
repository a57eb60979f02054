package com.valtatia.merouter.item;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;

import com.valtatia.merouter.blockentity.AbstractMeReceiverBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Block item of the receivers. Used on an AE2 cable bus, the receiver replaces the bus in place and
 * takes its parts over; the bus's cable makes way for the receiver's own cable part and goes back
 * to the player.
 */
public class MeReceiverBlockItem extends BlockItem {

    /** The cable part the receiver puts in a bus's centre. */
    private final Supplier<? extends IPartItem<?>> cablePart;

    public MeReceiverBlockItem(Block block, Properties properties, Supplier<? extends IPartItem<?>> cablePart) {
        super(block, properties);
        this.cablePart = cablePart;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        BlockEntity be = level.getBlockEntity(pos);
        // Receivers themselves and plain blocks are placed as usual.
        if (!(be instanceof IPartHost host) || be instanceof AbstractMeReceiverBlockEntity) {
            return super.useOn(ctx);
        }
        if (level.isClientSide) return InteractionResult.SUCCESS;
        IPart oldCable = host.getPart(null);
        CompoundTag parts = be.saveWithoutMetadata(level.registryAccess());
        level.setBlock(pos, getBlock().defaultBlockState(), Block.UPDATE_ALL);
        if (!(level.getBlockEntity(pos) instanceof AbstractMeReceiverBlockEntity receiver)) return InteractionResult.FAIL;
        receiver.adoptParts(parts);
        Player player = ctx.getPlayer();
        // A bus that already held this receiver's cable part gives nothing back.
        if (oldCable != null && oldCable.getPartItem() != cablePart.get() && player != null) {
            ItemStack returned = new ItemStack(oldCable.getPartItem());
            if (!player.getInventory().add(returned)) Block.popResource(level, pos, returned);
        }
        if (player == null || !player.getAbilities().instabuild) ctx.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }
}
