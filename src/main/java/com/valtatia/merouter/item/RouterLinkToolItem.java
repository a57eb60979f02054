/*
 * Keeps the bound router's position and dimension in the stack's custom data and drives linking
 * from them. A shift-use on a block goes through useOn: a router is written as the binding, and a
 * device host is toggled in the bound router, but only when the binding's dimension matches the
 * level and the router block entity still exists. A use in the air goes through use: shift with a
 * binding clears both keys, and a plain main-hand use with no binding has the server send the
 * router list. The glint and hover text follow whether a position is stored.
 */
package com.valtatia.merouter.item;

import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;
import com.valtatia.merouter.network.RouterListRequestPacket;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Shift-use on a router binds the tool to it; shift-use on a device host then toggles a manual link
 * in the bound router. Shift-use in the air unbinds; plain use while unbound sends the router list.
 */
public class RouterLinkToolItem extends Item {

    /**
     * bind writes both keys together and unbind removes both, but getBoundPos reads only the
     * position key. A stack with a position and no dimension therefore shows as bound while
     * failing isBoundTo.
     */
    private static final String TAG_POS = "RouterPos";
    private static final String TAG_DIM = "RouterDim";

    public RouterLinkToolItem(Properties properties) {
        super(properties);
    }

    @Nullable
    public static BlockPos getBoundPos(ItemStack stack) {
        CompoundTag tag = customData(stack);
        if (tag != null && tag.contains(TAG_POS)) {
            // An unreadable stored position becomes null here, the same as having no key at all.
            return NbtUtils.readBlockPos(tag, TAG_POS).orElse(null);
        }
        return null;
    }

    // Shared null-safe read of the stack's custom-data tag copy, returning null when none is set.
    @Nullable
    private static CompoundTag customData(ItemStack stack) {
        var custom = stack.get(DataComponents.CUSTOM_DATA);
        return custom == null ? null : custom.copyTag();
    }

    @Nullable
    public static ResourceKey<Level> getBoundDimension(ItemStack stack) {
        CompoundTag tag = customData(stack);
        if (tag != null && tag.contains(TAG_DIM)) {
            // tryParse returns null for a malformed id, so a damaged dimension string reads as
            // unbound instead of throwing.
            ResourceLocation loc = ResourceLocation.tryParse(tag.getString(TAG_DIM));
            return loc == null ? null : ResourceKey.create(Registries.DIMENSION, loc);
        }
        return null;
    }

    public static boolean isBoundTo(ItemStack stack, Level level) {
        ResourceKey<Level> dim = getBoundDimension(stack);
        // A tool bound in one dimension reports false in every other dimension, even if a router
        // sits at the same coordinates there.
        return getBoundPos(stack) != null && dim != null && dim.equals(level.dimension());
    }

    public static void bindTo(ItemStack stack, BlockPos pos, Level level) {
        bind(stack, pos, level);
    }

    private static void bind(ItemStack stack, BlockPos pos, Level level) {
        // CustomData.update edits a copy of the existing tag and stores it back, so any other keys
        // survive a rebind.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.put(TAG_POS, NbtUtils.writeBlockPos(pos));
            tag.putString(TAG_DIM, level.dimension().location().toString());
        });
    }

    private static void unbind(ItemStack stack) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom == null) return;
        CompoundTag tag = custom.copyTag();
        tag.remove(TAG_POS);
        tag.remove(TAG_DIM);
        // When nothing else is left, the whole component is dropped so the stack carries no custom
        // data instead of an empty tag.
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Player player = ctx.getPlayer();
        // Non-shift clicks, and clicks with no player, pass so the game can fall back to use().
        if (player == null || !player.isShiftKeyDown()) return InteractionResult.PASS;

        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        ItemStack stack = ctx.getItemInHand();
        BlockEntity be = level.getBlockEntity(pos);

        // The router check runs first, so shift-clicking a router always rebinds the tool.
        if (be instanceof AbstractMeRouterBlockEntity) {
            if (!level.isClientSide) {
                bind(stack, pos, level);
                player.displayClientMessage(Component.translatable("message.merouter.link_tool.bound",
                        pos.getX(), pos.getY(), pos.getZ()), true);
            }
            // sidedSuccess gives SUCCESS on the client so the hand swings, and CONSUME on the
            // server, where the binding was written.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Shift-right-click a device host to toggle that pairing in the bound router's manual
        // link list.
        if (AbstractMeRouterBlockEntity.hostAt(level, pos) != null) {
            if (!level.isClientSide) {
                BlockPos routerPos = getBoundPos(stack);
                // Covers both a missing binding and one made in another dimension, since isBoundTo
                // also compares dimensions.
                if (routerPos == null || !isBoundTo(stack, level)) {
                    player.displayClientMessage(Component.translatable(
                            "message.merouter.link_tool.not_bound"), true);
                    return InteractionResult.SUCCESS;
                }
                if (!(level.getBlockEntity(routerPos) instanceof AbstractMeRouterBlockEntity router)) {
                    player.displayClientMessage(Component.translatable(
                            "message.merouter.link_tool.router_missing"), true);
                    return InteractionResult.SUCCESS;
                }
                // toggleManualLink supplies the status message shown on the action bar.
                player.displayClientMessage(router.toggleManualLink(pos), true);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        return InteractionResult.PASS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Shift-use with any stored position unbinds. Shift-use with no binding matches neither
        // branch and passes.
        if (player.isShiftKeyDown() && getBoundPos(stack) != null) {
            if (!level.isClientSide) {
                unbind(stack);
                player.displayClientMessage(Component.translatable("message.merouter.link_tool.unbound"), true);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        // Only the main hand requests the list. The packet is sent only from the server side,
        // while the client still reports success.
        if (!player.isShiftKeyDown() && getBoundPos(stack) == null && hand == InteractionHand.MAIN_HAND) {
            if (player instanceof ServerPlayer sp) {
                RouterListRequestPacket.sendRouterList(sp);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return getBoundPos(stack) != null;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        BlockPos pos = getBoundPos(stack);
        if (pos != null) {
            tooltip.add(Component.translatable("tooltip.merouter.link_tool.bound", pos.getX(), pos.getY(), pos.getZ())
                    .withStyle(ChatFormatting.AQUA));
        } else {
            tooltip.add(Component.translatable("tooltip.merouter.link_tool.not_bound").withStyle(ChatFormatting.GRAY));
        }
    }
}
