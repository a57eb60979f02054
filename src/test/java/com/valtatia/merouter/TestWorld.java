package com.valtatia.merouter;

import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;

import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;

import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A fresh server with its client, and shorthands for building ME networks in it. */
public final class TestWorld {
    public final IntegratedServer server = new IntegratedServer(Minecraft.getInstance());
    public final ServerLevel level = server.overworld();
    public final ServerPlayer player = server.player();

    public static BlockPos pos(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    public BlockEntity place(BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        return level.getBlockEntity(pos);
    }

    /** A cable bus with a smart (or dense smart) cable in each position. */
    public void cable(boolean dense, BlockPos... positions) {
        for (BlockPos p : positions) {
            IPartItem<?> item = dense ? AEItems.SMART_DENSE_CABLE.get() : AEItems.SMART_CABLE.get();
            ((IPartHost) place(p, AEBlocks.CABLE_BUS.get())).addPart(item, null, null);
        }
    }

    /** A controller and a creative energy cell at z = -10, with a cable along x = 0 up to (0, 64, -1). */
    public void network(boolean dense) {
        place(pos(0, 64, -10), AEBlocks.CONTROLLER.get());
        place(pos(-1, 64, -10), AEBlocks.CREATIVE_ENERGY_CELL.get());
        for (int z = -9; z <= -1; z++) cable(dense, pos(0, 64, z));
    }

    public AbstractMeRouterBlockEntity router(BlockPos pos, Block block) {
        return (AbstractMeRouterBlockEntity) place(pos, block);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    public static BlockHitResult hit(BlockPos pos, Direction face) {
        return new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
    }

    /** The player holds the stack and uses it on the block (sneaking or not). */
    public InteractionResult use(ItemStack stack, BlockPos pos, boolean sneak) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.setShiftKeyDown(sneak);
        return player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND, hit(pos, Direction.UP));
    }

    /** The player holds the stack and uses it in the air. */
    public InteractionResult useInAir(ItemStack stack, boolean sneak) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.setShiftKeyDown(sneak);
        return player.gameMode.useItem(player, level, stack, InteractionHand.MAIN_HAND);
    }

    private static final Pattern RAW_KEY =
            Pattern.compile("\\b(gui|message|tooltip|jade|block|item|itemGroup)\\.[a-z0-9_]+\\.[a-z0-9_.]+");

    /** A text as a player reads it; fails when a translation key shows instead of its text. */
    public static String shown(Component text) {
        String s = text.getString();
        if (RAW_KEY.matcher(s).find()) throw new AssertionError("untranslated: " + s);
        return s;
    }

    public String lastMessage() {
        return shown(player.getMessages().get(player.getMessages().size() - 1));
    }

    public static List<String> tooltip(ItemStack stack) {
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).stream().map(TestWorld::shown).toList();
    }

    /** What the client's open screen draws, with the mouse away from everything. */
    public static List<GuiGraphics.Drawn> draw() {
        GuiGraphics g = new GuiGraphics();
        Minecraft.getInstance().screen.render(g, -1, -1, 0);
        return g.drawn();
    }

    public static List<String> texts() {
        return draw().stream().filter(d -> d instanceof GuiGraphics.Text).map(d -> shown(Component.literal(((GuiGraphics.Text) d).text())))
                .toList();
    }

    /** Clicks the open screen on the first text drawn exactly so. */
    public static void click(String label) {
        GuiGraphics.Text t = draw().stream().filter(d -> d instanceof GuiGraphics.Text x && x.text().equals(label))
                .map(d -> (GuiGraphics.Text) d).findFirst().orElseThrow(() -> new AssertionError("no " + label + " drawn"));
        Minecraft.getInstance().screen.mouseClicked(t.x() + 1, t.y() + 1, 0);
    }
}
