// Stand-in for Minecraft: the client's own player; closing its menu tells the server.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    @Override
    public void closeContainer() {
        if (containerMenu != null) PacketDistributor.sendToServer(new NetworkRegistry.ContainerClose(containerMenu.containerId));
        super.closeContainer();
    }

    /** The server closed the menu: drop it and its screen. */
    public void clientSideCloseContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
