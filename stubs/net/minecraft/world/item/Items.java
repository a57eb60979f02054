// Stand-in for Minecraft: the vanilla items the stand-in host needs.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace("air"),
            new Item(new Item.Properties()));

    private Items() {}
}
