package com.valtatia.merouter.block;

import appeng.blockentity.qnb.QuantumBridgeBlockEntity;

import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.item.RouterUpgradeItem;
import com.valtatia.merouter.menu.MeRouterMenu;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Shared block of the three router tiers. Holds the {@link #ONLINE} state the block entity keeps
 * up to date, opens the router menu, and takes an entangled singularity into the quantum slot of
 * the tiers that have one.
 */
public abstract class AbstractMeRouterBlock extends Block implements EntityBlock {

    /** Set by the block entity while any of its nodes is online. */
    public static final BooleanProperty ONLINE = BooleanProperty.create("online");

    protected AbstractMeRouterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(ONLINE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ONLINE);
    }

    /** Channel count shown in the item tooltip. */
    protected abstract Component tooltipChannels();

    /** Range shown in the item tooltip. */
    protected abstract int tooltipRange();

    /** The block entity type this tier creates; only it gets the server ticker. */
    protected abstract BlockEntityType<? extends AbstractMeRouterBlockEntity> ownBlockEntityType();

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.merouter.router.channels", tooltipChannels())
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.merouter.router.range", tooltipRange())
                .withStyle(ChatFormatting.GRAY));
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide || type != ownBlockEntityType()) return null;
        return (BlockEntityTicker<T>) (BlockEntityTicker<AbstractMeRouterBlockEntity>) AbstractMeRouterBlockEntity::serverTick;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof AbstractMeRouterBlockEntity)) return InteractionResult.PASS;
        if (player instanceof ServerPlayer serverPlayer) {
            // The client menu reads the router position back from the extra data.
            serverPlayer.openMenu(new SimpleMenuProvider((id, inventory, p) -> new MeRouterMenu(id, inventory, pos),
                    getName()), buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // An upgrade is used on the router by a plain right-click, so it must not open the menu.
        if (stack.getItem() instanceof RouterUpgradeItem) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        if (!QuantumBridgeBlockEntity.isValidEntangledSingularity(stack)
                || !(level.getBlockEntity(pos) instanceof AbstractMeRouterBlockEntity router)
                || !router.isQuantumBridgeCapable()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // One singularity goes in; the one it replaces goes back to the player.
            ItemStack previous = router.insertQuantumSingularity(stack.split(1));
            if (!previous.isEmpty() && !player.getInventory().add(previous)) {
                Block.popResource(level, pos, previous);
            }
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The installed singularity drops when the router goes, including when an upgrade replaces it.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof AbstractMeRouterBlockEntity router) {
            ItemStack singularity = router.extractQuantumSingularity();
            if (!singularity.isEmpty()) Block.popResource(level, pos, singularity);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
