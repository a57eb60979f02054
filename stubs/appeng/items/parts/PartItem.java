// Stand-in for AE2: an item that makes a part and puts it into a cable bus when used on a block.
package appeng.items.parts;

import java.util.function.Function;

import appeng.api.implementations.parts.ICablePart;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.core.definitions.AEBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class PartItem<T extends IPart> extends Item implements IPartItem<T> {
    private final Class<T> partClass;
    private final Function<PartItem<T>, T> factory;

    public PartItem(Properties properties, Class<T> partClass, Function<PartItem<T>, T> factory) {
        super(properties);
        this.partClass = partClass;
        this.factory = factory;
    }

    @Override
    public Class<T> getPartClass() { return partClass; }

    @Override
    public T createPart() { return factory.apply(this); }

    /**
     * Cables go into a bus's centre, other parts onto the clicked face; a new cable bus is placed in front of the
     * face when the clicked block holds no parts.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        boolean cable = ICablePart.class.isAssignableFrom(partClass);
        Direction face = context.getClickedFace();
        BlockPos pos = context.getClickedPos();
        Direction side = cable ? null : face;
        IPartHost host = level.getBlockEntity(pos) instanceof IPartHost h ? h : null;
        if (host == null || !host.canAddPart(context.getItemInHand(), side)) {
            pos = pos.relative(face);
            side = cable ? null : face.getOpposite();
            if (!level.getBlockState(pos).isAir()) return InteractionResult.FAIL;
            if (level.isClientSide) return InteractionResult.SUCCESS;
            level.setBlock(pos, AEBlocks.CABLE_BUS.get().defaultBlockState(), Block.UPDATE_ALL);
            host = (IPartHost) level.getBlockEntity(pos);
        }
        if (level.isClientSide) return InteractionResult.SUCCESS;
        host.addPart(this, side, context.getPlayer());
        Player player = context.getPlayer();
        if (player == null || !player.getAbilities().instabuild) context.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }

    public ItemStack stack() { return new ItemStack(this); }
}
