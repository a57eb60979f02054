// Stand-in for Minecraft: the server a game client runs for itself. The client joins at once: its level mirrors
// the server's overworld and its player is paired with a server player for payloads.
package net.minecraft.client.server;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class IntegratedServer extends MinecraftServer {
    private final Minecraft minecraft;
    private final ServerPlayer player;

    public IntegratedServer(Minecraft minecraft) {
        this.minecraft = minecraft;
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        overworld().setClientView(level);
        minecraft.setScreen(null);
        minecraft.level = level;
        minecraft.player = new LocalPlayer(level);
        this.player = addPlayer(overworld(), 0.5, 64, 0.5);
        NetworkRegistry.connect(player, minecraft.player);
    }

    /** The client's player as the server has it. */
    public ServerPlayer player() { return player; }

    /** A server tick, then a client tick. */
    public void tick() {
        tickServer();
        minecraft.tick();
    }
}
