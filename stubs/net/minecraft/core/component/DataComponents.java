// Stand-in for Minecraft: the vanilla item data components the mod uses.
package net.minecraft.core.component;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>(
            ResourceLocation.withDefaultNamespace("custom_data"),
            StreamCodec.of((buf, data) -> buf.writeNbt(data.copyTag()), buf -> CustomData.of(buf.readNbt())));

    private DataComponents() {}
}
