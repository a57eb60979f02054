// Stand-in for Minecraft: a double tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record DoubleTag(double value) implements NumericTag {
    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

    @Override public byte getId() { return TAG_DOUBLE; }

    @Override public Tag copy() { return this; }

    @Override public long getAsLong() { return (long) Math.floor(value); }

    @Override public double getAsDouble() { return value; }

    @Override public void write(DataOutput out) throws IOException { out.writeDouble(value); }
}
