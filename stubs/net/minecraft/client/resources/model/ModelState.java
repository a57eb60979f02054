// Stand-in for Minecraft: the rotation a model is baked with; the stand-in's models carry none.
package net.minecraft.client.resources.model;

public interface ModelState {
}
