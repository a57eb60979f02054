// Stand-in for Minecraft: what a player's game mode allows.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative mode: placing and using items does not use them up. */
    public boolean instabuild;
}
