// Stand-in for Minecraft: a byte-array tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Equality compares array identity here; Minecraft's ByteArrayTag compares contents.
 */
public record ByteArrayTag(byte[] value) implements Tag {
    @Override public byte getId() { return TAG_BYTE_ARRAY; }

    @Override public Tag copy() { return new ByteArrayTag(value.clone()); }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value.length);
        out.write(value);
    }
}
