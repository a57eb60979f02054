// Stand-in for Minecraft: how an item model is placed in hand, in the GUI, and so on; the stand-in keeps none.
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms();

    protected ItemTransforms() {
    }
}
