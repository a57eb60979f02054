// Stand-in for Minecraft: the item that places a block.
package net.minecraft.world.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    /** Called when the item is registered, so that {@link Item#byBlock} finds it. */
    public void registerBlocks() {
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }

    @Override
    public String getDescriptionId() { return block.getDescriptionId(); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    /** Sets the block where the context points, fires the place event and uses up one item. */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockState state = getPlacementState(context);
        if (state == null) return InteractionResult.FAIL;
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (!placeBlock(context, state)) return InteractionResult.FAIL;
        Player player = context.getPlayer();
        // Minecraft calls setPlacedBy on both sides, with the state read back from the level, and
        // plays the place sound; this stub calls it on the server only, with the placement state,
        // and plays no sound.
        if (!level.isClientSide) {
            block.setPlacedBy(level, pos, state, player, context.getItemInHand());
            NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos));
        }
        if (player == null || !player.getAbilities().instabuild) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Nullable
    protected BlockState getPlacementState(BlockPlaceContext context) {
        return block.getStateForPlacement(context);
    }

    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        // Minecraft places with UPDATE_ALL_IMMEDIATE; this stub uses UPDATE_ALL.
        return context.getLevel().setBlock(context.getClickedPos(), state, Block.UPDATE_ALL);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        block.appendHoverText(stack, context, tooltip, flag);
    }
}
