package com.valtatia.merouter;

import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;

import com.valtatia.merouter.blockentity.AbstractMeRouterBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
}
