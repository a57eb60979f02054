// Stand-in for Minecraft: block access as the renderer sees it.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
