// Stand-in for AE2: AE2's item data components.
package appeng.api.ids;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class AEComponents {
    /** The frequency that pairs two entangled singularities. */
    public static final DataComponentType<Long> ENTANGLED_SINGULARITY_ID = new DataComponentType<>(
            ResourceLocation.fromNamespaceAndPath("ae2", "entangled_singularity_id"),
            StreamCodec.of((buf, v) -> buf.writeLong(v), buf -> buf.readLong()));

    private AEComponents() {}
}
