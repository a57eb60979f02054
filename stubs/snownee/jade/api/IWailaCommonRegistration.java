// Stand-in for Jade: where plug-ins register server data providers by block entity class.
package snownee.jade.api;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface IWailaCommonRegistration {
    void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> blockEntityClass);
}
