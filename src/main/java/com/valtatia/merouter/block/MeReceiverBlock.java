/*
 * Receiver block that leaves nearly all behaviour to its block entity's cable bus. Each shape,
 * neighbour, use, redstone, light and recolour call looks up the receiver entity at the position
 * and forwards to it. When no receiver entity is there, the call falls back to the plain block's
 * behaviour, to zero, or to false. Subclasses swap the block entity through ownBlockEntityType and
 * newBlockEntity, and getTicker hands the server ticker only to that type.
 */
package com.valtatia.merouter.block;

import appeng.api.util.AEColor;

import com.valtatia.merouter.blockentity.AbstractMeReceiverBlockEntity;
import com.valtatia.merouter.blockentity.MeReceiverBlockEntity;
import com.valtatia.merouter.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * ME Receiver block. Its block entity holds an AE2 cable bus; shape, use, neighbour, redstone,
 * light and colour calls are passed to it.
 */
public class MeReceiverBlock extends Block implements EntityBlock {

    public MeReceiverBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The block entity type this block creates; only it gets the server ticker. */
    protected BlockEntityType<? extends AbstractMeReceiverBlockEntity> ownBlockEntityType() {
        // Overridden by the dense block so that getTicker matches the dense entity type instead.
        return ModBlockEntities.ME_RECEIVER.get();
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MeReceiverBlockEntity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker, and neither does any other type asking; this is also what
        // keeps the unchecked cast below correct.
        if (level.isClientSide || type != ownBlockEntityType()) return null;
        return (BlockEntityTicker<T>) (BlockEntityTicker<AbstractMeReceiverBlockEntity>) AbstractMeReceiverBlockEntity::serverTick;
    }

    @Nullable
    private static AbstractMeReceiverBlockEntity receiver(BlockGetter level, BlockPos pos) {
        // Returns null for an empty position or an entity of another kind, so each caller checks
        // before forwarding.
        return level.getBlockEntity(pos) instanceof AbstractMeReceiverBlockEntity be ? be : null;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        AbstractMeReceiverBlockEntity be = receiver(level, pos);
        // The outline comes from the bus parts when the entity exists, otherwise from the plain
        // block's default shape.
        return be == null ? super.getShape(state, level, pos, context) : be.getCableBusShape();
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        AbstractMeReceiverBlockEntity be = receiver(level, pos);
        // The collision context is passed on, so the bus can pick a shape for the entity that is
        // asking.
        return be == null ? super.getCollisionShape(state, level, pos, context) : be.getCollisionShape(context);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
            boolean movedByPiston) {
        AbstractMeReceiverBlockEntity be = receiver(level, pos);
        // Only the neighbour's position is forwarded; the bus decides what changed there.
        if (be != null) be.onCableBusNeighborChanged(level, pos, neighborPos);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
            BlockPos pos, BlockPos neighborPos) {
        AbstractMeReceiverBlockEntity be = receiver(level, pos);
        if (be != null) be.onUpdateShape(level, pos, direction);
        // The state is always returned unchanged, because shape updates only notify the bus and
        // never alter the block state.
        return state;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        AbstractMeReceiverBlockEntity be = receiver(level, pos);
        // True from the entity means the bus handled the item; otherwise the default interaction,
        // such as placing a block against it, goes on.
        if (be != null && be.useItemOn(stack, player, hand, hit.getLocation())) {
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        AbstractMeReceiverBlockEntity be = receiver(level, pos);
        return be != null && be.useWithoutItem(player, hit.getLocation())
                ? InteractionResult.sidedSuccess(level.isClientSide) : InteractionResult.PASS;
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Always claims to be a signal source so that neighbours ask getSignal; the real strength,
        // often 0, comes from the bus.
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        AbstractMeReceiverBlockEntity be = receiver(level, pos);
        // The level passes the direction pointing from the asking neighbour toward this block, so
        // its opposite names the receiver's own side facing that neighbour.
        return be == null ? 0 : be.isProvidingWeakPower(direction.getOpposite());
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        AbstractMeReceiverBlockEntity be = receiver(level, pos);
        // Strong power uses the same side flip as weak power.
        return be == null ? 0 : be.isProvidingStrongPower(direction.getOpposite());
    }

    @Override
    public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, @Nullable Direction direction) {
        AbstractMeReceiverBlockEntity be = receiver(level, pos);
        // A null direction names no side, so the answer is false without asking the bus.
        return be != null && direction != null && be.canConnectRedstone(direction.getOpposite());
    }

    @Override
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        AbstractMeReceiverBlockEntity be = receiver(level, pos);
        // Light level comes from the bus parts and is 0 without a receiver entity.
        return be == null ? 0 : be.getLightValue();
    }

    /** Recolours the cable on the given side, as AE2's colouring tools do for a cable bus. */
    public boolean recolorBlock(BlockGetter level, BlockPos pos, Direction side, AEColor color, @Nullable Player who) {
        AbstractMeReceiverBlockEntity be = receiver(level, pos);
        // Returns false when no receiver is at the position, so the colouring tool treats the
        // click as not handled.
        return be != null && be.recolourBlock(side, color, who);
    }
}
