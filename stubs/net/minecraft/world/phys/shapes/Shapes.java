// Stand-in for Minecraft: shape constructors.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private Shapes() {}

    public static VoxelShape empty() { return new VoxelShape(List.of()); }

    public static VoxelShape block() { return box(0, 0, 0, 1, 1, 1); }

    /**
     * Reversed bounds are accepted here, while Minecraft's box throws for them.
     */
    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return new VoxelShape(List.of(new AABB(x0, y0, z0, x1, y1, z1)));
    }
}
