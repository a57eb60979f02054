// Stand-in for NeoForge: the geometry loaders registered through ModelEvent.RegisterGeometryLoaders, by id.
package net.neoforged.neoforge.client.model.geometry;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public final class GeometryLoaderManager {
    private static final Map<ResourceLocation, IGeometryLoader<?>> LOADERS = new LinkedHashMap<>();

    private GeometryLoaderManager() {}

    /** A loader id can be taken once. */
    public static void register(ResourceLocation id, IGeometryLoader<?> loader) {
        if (LOADERS.putIfAbsent(id, loader) != null) {
            throw new IllegalStateException("Geometry loader already registered: " + id);
        }
    }

    /** The loader a model's "loader" field names, or null. */
    @Nullable
    public static IGeometryLoader<?> get(ResourceLocation id) {
        return LOADERS.get(id);
    }
}
