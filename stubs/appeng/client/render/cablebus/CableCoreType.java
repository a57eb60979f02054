// Stand-in for AE2: the cable core drawn in the middle of a cable bus.
package appeng.client.render.cablebus;

import java.util.Locale;

import javax.annotation.Nullable;

import appeng.api.util.AECableType;
import appeng.api.util.AEColor;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;

public enum CableCoreType {
    GLASS,
    COVERED,
    DENSE;

    /** The core a cable type gets: glass for glass, covered for covered and smart, dense for the dense ones. */
    @Nullable
    public static CableCoreType fromCableType(AECableType cableType) {
        return switch (cableType) {
            case NONE -> null;
            case GLASS -> GLASS;
            case COVERED, SMART -> COVERED;
            case DENSE_COVERED, DENSE_SMART -> DENSE;
        };
    }

    /** {@code ae2:part/cable/core/<type>} on the blocks atlas; the stand-in's cores are tinted, not textured, by colour. */
    public Material getTexture(AEColor color) {
        return new Material(TextureAtlas.LOCATION_BLOCKS,
                ResourceLocation.fromNamespaceAndPath("ae2", "part/cable/core/" + name().toLowerCase(Locale.ROOT)));
    }
}
