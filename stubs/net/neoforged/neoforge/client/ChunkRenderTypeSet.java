// Stand-in for NeoForge: a set of chunk render layers, in the order given.
package net.neoforged.neoforge.client;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    private final List<RenderType> types;

    private ChunkRenderTypeSet(Collection<RenderType> types) {
        // Duplicates are dropped and the given order is kept, whereas NeoForge's set iterates its
        // layers in chunk layer order.
        this.types = List.copyOf(new LinkedHashSet<>(types));
    }

    public static ChunkRenderTypeSet of(RenderType... types) {
        return new ChunkRenderTypeSet(List.of(types));
    }

    public static ChunkRenderTypeSet of(Collection<RenderType> types) {
        return new ChunkRenderTypeSet(types);
    }

    /** Every chunk layer. */
    public static ChunkRenderTypeSet all() {
        return new ChunkRenderTypeSet(RenderType.chunkBufferLayers());
    }

    public boolean isEmpty() { return types.isEmpty(); }

    public boolean contains(RenderType type) { return types.contains(type); }

    public List<RenderType> asList() { return types; }

    @Override
    public Iterator<RenderType> iterator() { return types.iterator(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkRenderTypeSet other && types.equals(other.types);
    }

    @Override
    public int hashCode() { return types.hashCode(); }

    @Override
    public String toString() { return types.toString(); }
}
