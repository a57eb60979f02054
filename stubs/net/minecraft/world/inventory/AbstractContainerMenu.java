// Stand-in for Minecraft: a menu shared by the server and the client while a screen is open.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    @Nullable private final MenuType<?> menuType;
    public final int containerId;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    /** Server side, every tick while open: sends what changed to the client. */
    public void broadcastChanges() {
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public void removed(Player player) {
    }
}
