// Stand-in for Minecraft: the client's copy of a level, kept up to date by the server's block updates.
package net.minecraft.client.multiplayer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level implements ServerLevel.BlockUpdateListener {
    private final Connection connection = new Connection();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** On the client this only asks for the block to be drawn again; the stand-in draws on demand. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** A block change from the server, with the block entity's data when it sent some. */
    @Override
    public void blockUpdated(BlockPos pos, BlockState state, @Nullable ClientboundBlockEntityDataPacket blockEntityData) {
        setBlock(pos, state, 0);
        BlockEntity be = getBlockEntity(pos);
        if (be != null && blockEntityData != null) be.onDataPacket(connection, blockEntityData, registryAccess());
    }
}
