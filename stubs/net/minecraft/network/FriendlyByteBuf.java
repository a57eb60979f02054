// Stand-in for Minecraft: a byte buffer with the game's encodings (var-ints, packed positions, strings, tags).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

public class FriendlyByteBuf {
    protected final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public ByteBuf unwrap() { return source; }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        source.writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(source.readLong());
    }

    /** Seven bits per byte, low bits first; the top bit marks that more bytes follow. */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /**
     * Reads a string of any length; the game's readUtf caps strings at 32767 characters and throws
     * past that.
     */
    public String readUtf() {
        byte[] bytes = new byte[readVarInt()];
        source.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Writes only the compound's entries and end byte, without the leading type byte the game
     * writes; a null tag throws here instead of being sent as an end tag.
     */
    public FriendlyByteBuf writeNbt(CompoundTag tag) {
        try {
            tag.write(new ByteBufOutputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public CompoundTag readNbt() {
        try {
            return (CompoundTag) NbtIo.read(new ByteBufInputStream(source), Tag.TAG_COMPOUND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }

    public boolean readBoolean() { return source.readBoolean(); }

    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }

    public byte readByte() { return source.readByte(); }

    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }

    public int readInt() { return source.readInt(); }

    public FriendlyByteBuf writeLong(long v) { source.writeLong(v); return this; }

    public long readLong() { return source.readLong(); }

    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }

    public double readDouble() { return source.readDouble(); }

    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }

    public float readFloat() { return source.readFloat(); }

    public int readableBytes() { return source.readableBytes(); }

    public boolean isReadable() { return source.isReadable(); }

    public FriendlyByteBuf capacity(int newCapacity) { source.capacity(newCapacity); return this; }

    public byte[] array() { return source.array(); }
}
