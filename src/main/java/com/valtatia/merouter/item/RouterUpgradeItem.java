/*
 * Swaps one router block for another in place when used on the source-tier block, carrying the
 * router's settings through a temporary tag. The old block entity writes the tag before setBlock
 * replaces it, and the new one reads it afterwards. The block otherwise takes the target block's
 * default state.
 */
package com.valtatia.merouter.item;

import com.valtatia.merouter.block.AbstractMeRouterBlock;
import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Upgrades one router tier to the next, in place, carrying the router's upgrade settings over to
 * the new block entity. Right-click the lower-tier router with this item; the item is consumed
 * unless the player is in creative mode.
 */
public class RouterUpgradeItem extends Item {

    /**
     * Both suppliers are resolved on every use, not in the constructor.
     */
    private final Supplier<Block> from;
    private final Supplier<Block> to;

    public RouterUpgradeItem(Properties properties, Supplier<Block> from, Supplier<Block> to) {
        super(properties);
        this.from = from;
        this.to = to;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        BlockState state = level.getBlockState(pos);
        Player player = ctx.getPlayer();

        if (!state.is(from.get())) {
            // A router of another tier gets a message naming the expected source block, while
            // blocks that are not routers pass silently.
            if (player != null && !level.isClientSide && state.getBlock() instanceof AbstractMeRouterBlock) {
                player.displayClientMessage(Component.translatable(
                        "message.merouter.upgrade.wrong_tier", from.get().getName()), true);
            }
            return InteractionResult.PASS;
        }
        // The client stops here; the swap, sound, item use and message all happen on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        // Carry the runtime settings across: swap the block but restore the settings onto the new BE.
        var settings = new CompoundTag();
        // This must run before setBlock, which replaces the old block entity. If no router is
        // found here, the new router reads an empty tag.
        if (level.getBlockEntity(pos) instanceof AbstractMeRouterBlockEntity oldRouter) {
            oldRouter.writeUpgradeSettings(settings);
        }
        // UPDATE_ALL notifies neighbours and sends the change to clients.
        level.setBlock(pos, to.get().defaultBlockState(), Block.UPDATE_ALL);
        if (level.getBlockEntity(pos) instanceof AbstractMeRouterBlockEntity newRouter) {
            newRouter.readUpgradeSettings(settings);
        }

        level.playSound(null, pos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.6f, 1.2f);
        // With no player the item is always used up, while a creative player keeps it.
        if (player == null || !player.getAbilities().instabuild) {
            ctx.getItemInHand().shrink(1);
        }
        if (player != null) {
            player.displayClientMessage(Component.translatable(
                    "message.merouter.upgrade.done", to.get().getName()), true);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The hover text names both the required source block and the block it becomes.
        tooltip.add(Component.translatable("tooltip.merouter.upgrade.usage",
                from.get().getName(), to.get().getName()).withStyle(ChatFormatting.GRAY));
    }
}
