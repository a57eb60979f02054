// Stand-in for Minecraft: a tag holding a number.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    long getAsLong();

    default int getAsInt() { return (int) getAsLong(); }

}
