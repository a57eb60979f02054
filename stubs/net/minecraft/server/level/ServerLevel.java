// Stand-in for Minecraft: the server's level; block changes and block entity packets go to the attached client view.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    /** Where block updates are sent: the connected client's level, if a client is running. */
    @Nullable private BlockUpdateListener clientView;

    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension, false);
    }

    public void setClientView(@Nullable BlockUpdateListener clientView) {
        this.clientView = clientView;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (clientView == null) return;
        BlockEntity be = getBlockEntity(pos);
        Packet<?> packet = be == null ? null : be.getUpdatePacket();
        clientView.blockUpdated(pos, newState, packet instanceof ClientboundBlockEntityDataPacket data ? data : null);
    }

    /** The receiving end of block updates. */
    public interface BlockUpdateListener {
        void blockUpdated(BlockPos pos, BlockState state, @Nullable ClientboundBlockEntityDataPacket blockEntityData);
    }
}
