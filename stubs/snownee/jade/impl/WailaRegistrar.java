// Stand-in for Jade: keeps what the plug-ins registered and builds the tooltip for a looked-at block:
// the server providers fill one data tag from the server's block entity, then the client providers add lines.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;

public final class WailaRegistrar implements IWailaCommonRegistration, IWailaClientRegistration {
    public static final WailaRegistrar INSTANCE = new WailaRegistrar();

    private record ServerEntry(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> target) {}

    private record ClientEntry(IBlockComponentProvider provider, Class<? extends Block> target) {}

    private final List<ServerEntry> serverProviders = new ArrayList<>();
    private final List<ClientEntry> clientProviders = new ArrayList<>();

    private WailaRegistrar() {}

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> target) {
        serverProviders.add(new ServerEntry(provider, target));
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> target) {
        clientProviders.add(new ClientEntry(provider, target));
    }

    public int serverProviderCount() { return serverProviders.size(); }

    public int clientProviderCount() { return clientProviders.size(); }

    /** The lines a player on the client sees for the block at pos; each provider runs once for a matching class. */
    public List<Component> tooltip(Level serverLevel, Player serverPlayer, Level clientLevel, Player clientPlayer, BlockPos pos) {
        CompoundTag data = new CompoundTag();
        // Server providers read the server's level directly, and the client side gets a copy of
        // their tag, unlike Jade, which requests the data over the network.
        BlockAccessor server = accessor(serverLevel, serverPlayer, pos, data);
        List<IServerDataProvider<BlockAccessor>> ranServer = new ArrayList<>();
        for (ServerEntry e : serverProviders) {
            if (server.getBlockEntity() != null && e.target.isInstance(server.getBlockEntity())
                    && !ranServer.contains(e.provider)) {
                ranServer.add(e.provider);
                e.provider.appendServerData(data, server);
            }
        }
        BlockAccessor client = accessor(clientLevel, clientPlayer, pos, data.copy());
        List<IBlockComponentProvider> matching = new ArrayList<>();
        for (ClientEntry e : clientProviders) {
            if (e.target.isInstance(client.getBlock()) && !matching.contains(e.provider)) matching.add(e.provider);
        }
        matching.sort(Comparator.comparingInt(IBlockComponentProvider::getDefaultPriority));
        List<Component> lines = new ArrayList<>();
        // Every config key reads as on, unlike Jade, where the player's settings can switch a
        // provider off.
        for (IBlockComponentProvider provider : matching) provider.appendTooltip(lines::add, client, key -> true);
        return lines;
    }

    private static BlockAccessor accessor(Level level, Player player, BlockPos pos, CompoundTag data) {
        return new BlockAccessor() {
            @Override public Level getLevel() { return level; }
            @Override public Player getPlayer() { return player; }
            @Override public BlockPos getPosition() { return pos; }
            @Override public BlockState getBlockState() { return level.getBlockState(pos); }
            @Override public Block getBlock() { return getBlockState().getBlock(); }
            @Override @Nullable public BlockEntity getBlockEntity() { return level.getBlockEntity(pos); }
            @Override public CompoundTag getServerData() { return data; }
        };
    }
}
