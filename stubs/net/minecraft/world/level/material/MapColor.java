// Stand-in for Minecraft: the colour a block shows on maps.
package net.minecraft.world.level.material;

/**
 * Colours have no id in this stub, unlike Minecraft's MapColor.
 */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor COLOR_LIGHT_BLUE = new MapColor(0x6699D8);
    public static final MapColor COLOR_BLUE = new MapColor(0x334CB2);
    public static final MapColor COLOR_PURPLE = new MapColor(0x7F3FB2);
    public static final MapColor COLOR_CYAN = new MapColor(0x4C7F99);

    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
