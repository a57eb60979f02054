// Stand-in for NeoForge: the side a payload arrived on.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving side's player: the server's player for server-bound payloads, the client's for client-bound. */
    Player player();
}
