// Stand-in for Minecraft: a block's outline, kept as a list of boxes in block-local coordinates.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public record VoxelShape(List<AABB> boxes) {
    public boolean isEmpty() { return boxes.isEmpty(); }
}
