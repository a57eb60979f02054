// Stand-in for Jade: writes server-side data for the thing a player looks at.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;

public interface IServerDataProvider<T> extends IJadeProvider {
    void appendServerData(CompoundTag data, T accessor);
}
