// Stand-in for Minecraft: an int tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntTag(int value) implements NumericTag {
    public static IntTag valueOf(int value) { return new IntTag(value); }

    @Override public byte getId() { return TAG_INT; }

    @Override public Tag copy() { return this; }

    @Override public long getAsLong() { return value; }

    @Override public void write(DataOutput out) throws IOException { out.writeInt(value); }
}
