// Stand-in for Minecraft: how an item model swaps itself by the stack; the stand-in has no swaps.
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
    public static final ItemOverrides EMPTY = new ItemOverrides();

    protected ItemOverrides() {
    }
}
