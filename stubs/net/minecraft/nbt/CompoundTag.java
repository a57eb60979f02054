// Stand-in for Minecraft: a map of named tags.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class CompoundTag implements Tag {
    /**
     * Insertion order is kept, so write and toString list entries in the order they were put;
     * Minecraft's CompoundTag uses a HashMap with no such order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return TAG_COMPOUND; }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public int size() { return tags.size(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    @Nullable
    public Tag put(String key, Tag tag) { return tags.put(key, tag); }

    public void putBoolean(String key, boolean v) { tags.put(key, ByteTag.valueOf(v)); }

    public void putInt(String key, int v) { tags.put(key, IntTag.valueOf(v)); }

    public void putLong(String key, long v) { tags.put(key, LongTag.valueOf(v)); }

    public void putString(String key, String v) { tags.put(key, StringTag.valueOf(v)); }

    public void putByteArray(String key, byte[] v) { tags.put(key, new ByteArrayTag(v)); }

    @Nullable
    public Tag get(String key) { return tags.get(key); }

    public byte getTagType(String key) {
        Tag t = tags.get(key);
        return t == null ? TAG_END : t.getId();
    }

    public boolean contains(String key) { return tags.containsKey(key); }

    public boolean contains(String key, int type) {
        byte id = getTagType(key);
        return id == type || type == TAG_ANY_NUMERIC && tags.get(key) instanceof NumericTag;
    }

    public void remove(String key) { tags.remove(key); }

    private long number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsLong() : 0L;
    }

    public boolean getBoolean(String key) { return number(key) != 0; }

    public int getInt(String key) { return (int) number(key); }

    public long getLong(String key) { return number(key); }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.value() : "";
    }

    public byte[] getByteArray(String key) {
        return tags.get(key) instanceof ByteArrayTag a ? a.value() : new byte[0];
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag a ? a.value() : new int[0];
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list stored under the key when its elements have the given type (or it is empty), else a new empty list. */
    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType)) {
            return l;
        }
        return new ListTag();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag out = new CompoundTag();
        tags.forEach((k, v) -> out.tags.put(k, v.copy()));
        return out;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public boolean equals(Object o) {
        // Array entries compare by identity here, so copies holding equal arrays are unequal,
        // unlike in Minecraft.
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() { return tags.hashCode(); }

    /**
     * Prints Java's map form with record names, not Minecraft's SNBT text.
     */
    @Override
    public String toString() { return tags.toString(); }
}
