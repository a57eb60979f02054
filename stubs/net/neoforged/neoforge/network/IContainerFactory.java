// Stand-in for NeoForge: builds a menu from the extra data the server sent with it.
package net.neoforged.neoforge.network;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

@FunctionalInterface
public interface IContainerFactory<T extends AbstractContainerMenu> {
    T create(int windowId, Inventory inv, @Nullable RegistryFriendlyByteBuf data);
}
